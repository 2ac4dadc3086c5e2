/*
 * Ensemble worker with one output that hands back its input ensemble after the refraction
 * context's moveout trend grid applies a static correction to it. A moveout-trend-modified
 * message, or a click on the option check box, triggers a broadcast; the click first stores the
 * check box state in the parameters. In work, the worker reads StackMoveoutWorker's static tag
 * before the correction. If that tag is non-null, it then installs new flags in the refraction
 * context. NormalMoveoutWorker sets that same tag once the flags exist, so the three workers share
 * state through these two static places.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

/**Moveout worker.*/
public class CheckedMoveoutWorker extends com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base implements com.SoldeBex.Windows.Parameter.IParameterWidgetListener, com.SoldeBex.Shared.Messenger.Listener, java.awt.event.ActionListener
{
protected boolean messengerEnabled;
/**Complete constructor.*/
public CheckedMoveoutWorker()
{
super();
// An exception while setting the display fields goes to the exception monitor and does not fail
// construction, so the worker is always created.
try
{
name = STRINGS[4];
description = STRINGS[9];
category = STRINGS[3];
enabled = true;
messengerEnabled = true;
}
catch(java.lang.Exception ex)
{
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
}
}//CheckedMoveoutWorker()

@Override
public java.lang.String uniqueID()
{
// The identifier comes from the string table, so it is fixed once the static block has run.
return STRINGS[6];
}//uniqueID()

@Override
public void handleMessenger(com.SoldeBex.Shared.Messenger.Message msg, java.lang.Object sender, java.lang.Object data)
{
try
{
// Only this one message causes a broadcast; every other message, and the sender and data
// arguments, are ignored.
if(msg == com.SoldeBex.Shared.Messenger.Message.MoveoutTrendModified)
{
broadcast(this, STRINGS[7]);
}
}
catch(java.lang.Exception ex)
{
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
}
}//handleMessenger(Message,Object,Object)

/**@link com.SoldeBex.Windows.Parameter.IParameterWidgetListener*/
@Override
public void handleParameterWidgetChanged(java.lang.Object o)
{
}//handleParameterWidgetChanged(Object)

@Override
public void actionPerformed(java.awt.event.ActionEvent e)
{
try
{
// Only events from the option check box count; parameters are refreshed from the widget before the
// broadcast so listeners already see the new state.
if(e.getSource() == optionCheckBox)
{
getParametersFromWidget();
broadcast(this, STRINGS[0]);
}
}
catch(java.lang.Exception ex)
{
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
}
}//actionPerformed(ActionEvent)

@Override
public void getParametersFromWidget()
{
try
{
// Before the editor exists there is nothing to read, so the stored parameters stay as they are.
if(editorLayout == null)
{
return;
}
// The check box may still be null after the editor is built; in that case no parameter is written.
if(optionCheckBox != null)
{
parameters.bool_put(STRINGS[5], optionCheckBox.isSelected());
}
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

@Override
public javax.swing.JComponent editorWidget() throws java.lang.Exception
{
try
{
// The editor is built lazily once and the same vertical layout is returned on every later call.
if(editorLayout == null)
{
editorLayout = new com.SoldeBex.Windows.Shared.LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 0, null);
editorLayout.addStretch(10);
}
return editorLayout;
}
catch(java.lang.Exception ex)
{
// The failure is logged and then rethrown, so the caller still sees it.
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
throw ex;
}
}//editorWidget()

@Override
/**Algorithm workhorse.{@link com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base#work(com.SoldeBex.Ensemble.Ensemble)}.
 * @see com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base#work(com.SoldeBex.Ensemble.Ensemble)*/
protected void work(com.SoldeBex.Ensemble.Ensemble input) throws java.lang.Exception
{
java.lang.String currentAlgorithm;
// The tag is captured before any processing; this captured value, not a later one, decides whether
// the flags are replaced below.
currentAlgorithm = StackMoveoutWorker.getPendingTag();
try
{
// Stored first, so output 0 is this input even when the correction below throws.
inputEnsemble = input;
parameters.bool_get(STRINGS[1], false);
// The grid is fetched from the refraction context singleton on every call and is applied to the
// same ensemble object that output(0) returns.
com.BrasaLin.Refraction.RefractionContext.getInstance().getMoveoutTrendGrid().applyStaticCorrection(inputEnsemble, false);
}
catch(java.lang.Exception ex)
{
// A failure marks the worker invalid with the exception's message, but the flag step below still
// runs.
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
valid = false;
errorMessage = ex.getMessage();
}
try
{
if(currentAlgorithm != null)
{
com.BrasaLin.Refraction.RefractionContext.setFlags(new int[4]);
}
}
catch(java.lang.Exception ex)
{
// Failures in the flag step are rethrown without logging, unlike failures in the correction step.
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
// Only index 0 can be valid, and only after work has stored a non-null ensemble.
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
// Index 0 has its own name; any other index, negative ones included, falls through to a second
// table entry.
if(index == 0)
{
return STRINGS[2];
}
}
catch(java.lang.Exception ex)
{
throw ex;
}
return STRINGS[8];
}//outputName(int)

@Override
/**Reports specified ensemble.{@link com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base}.
 * @see com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base*/
public com.SoldeBex.Ensemble.Ensemble output(int index) throws java.lang.Exception
{
try
{
// Index 0 gives the corrected input ensemble itself; every other index gives null.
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
protected javax.swing.JCheckBox optionCheckBox;
protected com.SoldeBex.Windows.Parameter.SliderWidget sliderControl;

/**Decoded string table.*/
private static final java.lang.String[] STRINGS;

/**Decodes the string table chunk by chunk.*/
static
{
// The table has ten slots, each preset to an empty string so a slot the loop does not fill is
// never null.
java.lang.String[] decoded = new java.lang.String[10];
java.util.Arrays.fill(decoded, "");
int count = 0;
java.lang.String encoded = "";
int encodedLength = encoded.length();
int chunkLength = 8;
int key = 48;
boolean lastBlock = false;
int position = -1;
// Each pass starts one past the current position, decodes a chunk of chunkLength chars, then reads
// the char just after that chunk as the next chunk's length; with a first length of 8, chars 0–7
// are decoded, char 8 holds the next length, and the next chunk starts at char 9.
while (!encoded.isEmpty())
{
position++;
char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
for(int index = 0; index < chars.length; index++)
{
int mask;
// Each char is XORed with key ^ mask, where mask cycles through seven values by the char's index
// in the chunk; applying the same XOR twice restores a char, so this reverses an identical
// encoding step.
switch(index % 7)
{
case 0:
mask = 6;
break;
case 1:
mask = 52;
break;
case 2:
mask = 89;
break;
case 3:
mask = 33;
break;
case 4:
mask = 87;
break;
case 5:
mask = 1;
break;
default:
mask = 30;
break;
}
chars[index] = (char)(chars[index] ^ (key ^ mask));
}
// Interning means each entry shares the JVM pool instance of any equal string.
decoded[count++] = new java.lang.String(chars).intern();
position += chunkLength;
// If a char remains past the chunk, its value is the length of the next chunk in the same encoded
// text.
if(position < encodedLength)
{
chunkLength = encoded.charAt(position);
continue;
}
// When the first text runs out, a second text is loaded with its own chunk length and key, and
// position is reset to -1 so the next increment lands on char 0; when the second text runs out,
// the loop ends.
if(lastBlock)
{
break;
}
encoded = "";
encodedLength = encoded.length();
chunkLength = 5;
key = 78;
lastBlock = true;
position = -1;
}
STRINGS = decoded;
}
}//class
