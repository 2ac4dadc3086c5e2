/*
 * Ensemble worker with one output that applies normal moveout, in place, to its input ensemble
 * through Tools_Ensemble, using two doubles read from its parameters. Its editor holds a delay
 * slider and a threshold slider. Any slider change copies both slider values into the parameters
 * and broadcasts a change notice. After the moveout, work checks whether the refraction context
 * has flags, which CheckedMoveoutWorker installs, and if so sets StackMoveoutWorker's static tag
 * to an empty string. That non-null tag is what lets a later CheckedMoveoutWorker.work call
 * install flags again.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

/**Normal moveout worker.*/
public class NormalMoveoutWorker extends com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base implements com.SoldeBex.Windows.Parameter.IParameterWidgetListener
{
/**Complete constructor.*/
public NormalMoveoutWorker()
{
super();
// Exceptions while setting the display fields are logged and do not stop construction.
try
{
name = STRINGS[4];
description = STRINGS[10];
category = STRINGS[13];
enabled = true;
}
catch(java.lang.Exception ex)
{
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
}
}//NormalMoveoutWorker()

@Override
public java.lang.String uniqueID()
{
// The identifier is a fixed entry of the decoded string table.
return STRINGS[0];
}//uniqueID()

/**@link com.SoldeBex.Windows.Parameter.IParameterWidgetListener*/
@Override
public void handleParameterWidgetChanged(java.lang.Object o)
{
try
{
// Both sliders use this worker as listener, so a change in either one re-reads both slider values,
// not just the one that moved.
getParametersFromWidget();
broadcast(this, STRINGS[9]);
}
catch(java.lang.Exception ex)
{
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
}
}//handleParameterWidgetChanged(Object)

@Override
public void getParametersFromWidget()
{
try
{
// The sliders are created together with the layout in editorWidget, so before that call this
// returns without touching the parameters.
if(editorLayout == null)
{
return;
}
parameters.double_put(STRINGS[4], delaySlider.getDoubleValue());
parameters.double_put(STRINGS[5], thresholdSlider.getDoubleValue());
}
catch(java.lang.Exception ex)
{
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
}
}//getParametersFromWidget()

@Override
public boolean hasEditorWidget()
{
return true;
}//hasEditorWidget()

/**Retrieves and/or creates editor.
 * @return Editing widget.
 * @throws Exception If trouble occurs while creating editor.*/
@Override
public javax.swing.JComponent editorWidget() throws java.lang.Exception
{
try
{
// Built once and then reused; each slider starts from its stored parameter, with 2000.0 passed as
// the default for both.
if(editorLayout == null)
{
editorLayout = new com.SoldeBex.Windows.Shared.LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 0, null);
double delay = parameters.double_get(STRINGS[4], 2000.0);
double threshold = parameters.double_get(STRINGS[5], 2000.0);
// The delay slider is given the bounds 100.0 and 30000.0 and the threshold slider 0.0 and 10000.0;
// passing this as listener routes their changes to handleParameterWidgetChanged.
delaySlider = new com.SoldeBex.Windows.Parameter.SliderWidget(this, null, STRINGS[3], 0, delay, 100.0, 30000.0);
thresholdSlider = new com.SoldeBex.Windows.Parameter.SliderWidget(this, null, STRINGS[11], 0, threshold, 0.0, 10000.0);
// Only the delay slider has its range unlocked; the threshold slider keeps its default setting.
delaySlider.setRangeLocked(false);
com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(delaySlider, -1, null, true);
com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
editorLayout.addComponent(delaySlider, 0);
editorLayout.addComponent(thresholdSlider, 0);
editorLayout.addStretch(10);
}
return editorLayout;
}
catch(java.lang.Exception ex)
{
// The error is logged and rethrown so the caller knows the editor could not be built.
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
throw ex;
}
}//editorWidget()

@Override
/**Algorithm workhorse.{@link com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base#work(com.SoldeBex.Ensemble.Ensemble)}.
 * @see com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base#work(com.SoldeBex.Ensemble.Ensemble)*/
protected void work(com.SoldeBex.Ensemble.Ensemble input) throws java.lang.Exception
{
StackMoveoutWorker.getPendingTag();
try
{
// Stored before any check, so output 0 holds this input even when validation or the moveout fails.
inputEnsemble = input;
double lowFreq = parameters.double_get(STRINGS[6], 0.0);
double highFreq = parameters.double_get(STRINGS[12], 2000.0);
// A first value within 0.001 of zero, for example 0.0005 or the 0.0 default, marks the worker
// invalid and returns at once, which also skips the tag step at the end of work.
if(java.lang.Math.abs(lowFreq) < 0.001)
{
valid = false;
errorMessage = STRINGS[8];
return;
}
//Apply the normal moveout.
boolean trcsApplied = com.SoldeBex.Ensemble.Tools_Ensemble.applyNormalMoveout(inputEnsemble, lowFreq, highFreq);
// A false result is recorded as invalid with a fixed message; the ensemble stays available as
// output either way.
if(!trcsApplied)
{
valid = false;
errorMessage = STRINGS[1];
}
}
catch(java.lang.Exception ex)
{
// Unlike the early return above, an exception still lets the tag step below run.
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
valid = false;
errorMessage = ex.getMessage();
}
try
{
// Example: after CheckedMoveoutWorker has set the flags, this sets the tag to "", which is
// non-null, so the next CheckedMoveoutWorker.work call installs a new flags array.
if(com.BrasaLin.Refraction.RefractionContext.getFlags() != null)
{
StackMoveoutWorker.setPendingTag("");
}
}
catch(java.lang.Exception ex)
{
// Failures in the tag step propagate to the caller without logging.
throw ex;
}
}//work(Ensemble)

@Override
/**Reports number of outputs this worker has.{@link com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base}.
 * @see com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base*/
public int outputCount()
{
return 1;
}//outputCount()

@Override
/**Reviews whether or specified ensemble is valid and available.{@link com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base}.
 * @see com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base*/
public boolean outputValid(int index) throws java.lang.Exception
{
try
{
// Any index but 0 is invalid; index 0 is valid as soon as a non-null ensemble has been stored.
if(index != 0)
{
return false;
}
return inputEnsemble != null;
}
catch(java.lang.Exception ex)
{
throw ex;
}
}//outputValid(int)

@Override
/**Reviews name of specified ensemble.{@link com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base}.
 * @see com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base*/
public java.lang.String outputName(int index) throws java.lang.Exception
{
try
{
// Only index 0 gets the output name; every other index gets one shared fallback entry.
if(index == 0)
{
return STRINGS[2];
}
}
catch(java.lang.Exception ex)
{
throw ex;
}
return STRINGS[7];
}//outputName(int)

@Override
/**Reports specified ensemble.{@link com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base}.
 * @see com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base*/
public com.SoldeBex.Ensemble.Ensemble output(int index) throws java.lang.Exception
{
try
{
// Only index 0 returns an ensemble, the same object that the moveout altered; every other index
// returns null.
if(index == 0)
{
return inputEnsemble;
}
return null;
}
catch(java.lang.Exception ex)
{
throw ex;
}
}//output(int)

@Override
public void reloadEditorWidgetFromParams()
{
}//reloadEditorWidgetFromParams()

/**Worker's selected ensemble.*/
protected com.SoldeBex.Ensemble.Ensemble inputEnsemble = null;
protected float[] floatBuffer = null;
/**Layout widget of the worker's editor.*/
protected com.SoldeBex.Windows.Shared.LinearLayoutWidget editorLayout;
/**Parameter sliders.*/
protected com.SoldeBex.Windows.Parameter.SliderWidget delaySlider, thresholdSlider;

/**Decoded string table.*/
private static final java.lang.String[] STRINGS;

/**Decodes the string table chunk by chunk.*/
static
{
// Fourteen slots, each preset to an empty string so unfilled slots are never null.
java.lang.String[] decoded = new java.lang.String[14];
java.util.Arrays.fill(decoded, "");
int count = 0;
java.lang.String encoded = "";
int encodedLength = encoded.length();
int chunkLength = 29;
int key = 85;
boolean lastBlock = false;
int position = -1;
// Example: with a first chunk length of 29, the first pass decodes chars 0–28, reads the next
// length from char 29, and the next pass starts at char 30.
while (!encoded.isEmpty())
{
position++;
char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
for(int index = 0; index < chars.length; index++)
{
int mask;
// The mask cycles through seven values by the char's index within the chunk; each char is XORed
// with key ^ mask, which reverses the same XOR.
switch(index % 7)
{
case 0:
mask = 82;
break;
case 1:
mask = 30;
break;
case 2:
mask = 116;
break;
case 3:
mask = 26;
break;
case 4:
mask = 109;
break;
case 5:
mask = 15;
break;
default:
mask = 12;
break;
}
chars[index] = (char)(chars[index] ^ (key ^ mask));
}
decoded[count++] = new java.lang.String(chars).intern();
position += chunkLength;
// A remaining char gives the next chunk's length in the same encoded text.
if(position < encodedLength)
{
chunkLength = encoded.charAt(position);
continue;
}
// The second text is read with chunk length 4 and key 26; when it ends, the loop breaks instead of
// loading another text.
if(lastBlock)
{
break;
}
encoded = "";
encodedLength = encoded.length();
chunkLength = 4;
key = 26;
lastBlock = true;
position = -1;
}
STRINGS = decoded;
}
}//class
