/*
 * Ensemble worker with one output that gives its input ensemble to its ProcessingContext together
 * with a velocity stack taken from the refraction context's stack result. Its editor is a vertical
 * layout that holds only a stretch. It owns a static tag shared with the other moveout workers.
 * CheckedMoveoutWorker reads the tag to decide whether to install new refraction flags.
 * NormalMoveoutWorker sets the tag to an empty string once those flags exist. The static block
 * resets the tag when the class is loaded.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

/**Moveout worker using stack results.*/
public class StackMoveoutWorker extends com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base implements com.SoldeBex.Windows.Parameter.IParameterWidgetListener, com.SoldeBex.Shared.Messenger.Listener, java.awt.event.ActionListener
{
protected boolean messengerEnabled;
/**Complete constructor.*/
public StackMoveoutWorker()
{
super();
// Exceptions while setting the display fields are logged and do not stop construction.
try
{
name = STRINGS[5];
description = STRINGS[1];
category = STRINGS[3];
enabled = true;
messengerEnabled = true;
}
catch(java.lang.Exception ex)
{
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
}
}//StackMoveoutWorker()

@Override
public java.lang.String uniqueID()
{
// The identifier is a fixed entry of the decoded string table.
return STRINGS[4];
}//uniqueID()

@Override
public void handleMessenger(com.SoldeBex.Shared.Messenger.Message msg, java.lang.Object sender, java.lang.Object data)
{
}//handleMessenger(Message,Object,Object)

/**@link com.SoldeBex.Windows.Parameter.IParameterWidgetListener*/
@Override
public void handleParameterWidgetChanged(java.lang.Object o)
{
}//handleParameterWidgetChanged(Object)

@Override
public void actionPerformed(java.awt.event.ActionEvent e)
{
}//actionPerformed(ActionEvent)

@Override
public void getParametersFromWidget()
{
try
{
// Nothing is read back from the editor, so this returns early before it is built and leaves the
// parameters unchanged in every case.
if(editorLayout == null)
{
return;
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
// The layout is created lazily on the first call and returned unchanged afterwards.
if(editorLayout == null)
{
editorLayout = new com.SoldeBex.Windows.Shared.LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 0, null);
editorLayout.addStretch(10);
}
return editorLayout;
}
catch(java.lang.Exception ex)
{
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
throw ex;
}
}//editorWidget()

@Override
/**Algorithm workhorse.{@link com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base#work(com.SoldeBex.Ensemble.Ensemble)}.
 * @see com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base#work(com.SoldeBex.Ensemble.Ensemble)*/
protected void work(com.SoldeBex.Ensemble.Ensemble input) throws java.lang.Exception
{
try
{
// Stored before the checks, so output 0 reflects this input even when it has no traces; a null
// input throws at the trace count and is caught below.
inputEnsemble = input;
// An ensemble without traces returns early with no stack applied and without marking the worker
// invalid.
if(inputEnsemble.traceCount() < 1)
{
return;
}
inputEnsemble.trace(0).data().length();
// The stack result is fetched from the refraction context singleton, and only the stack named
// first in it is used.
com.BrasaLin.Stack.StackResult stat = com.BrasaLin.Refraction.RefractionContext.getInstance().getStackResult();
java.lang.String statType = (java.lang.String)stat.getStackNames().get(0);
com.BrasaLin.Stack.VelocityStack vStack = stat.getStack(statType);
// The range passed to apply is fixed at 0.0 to 35.0 and does not come from the parameters.
float velStart = 0.0F;
double velEnd = 35.0;
processingContext.apply(inputEnsemble, vStack, velStart, velEnd);
}
catch(java.lang.Exception ex)
{
// Any failure in the steps above marks the worker invalid with the exception's message; the
// ensemble stays as output 0.
com.SoldeBex.Shared.ExceptionMonitor.add(ex);
valid = false;
errorMessage = ex.getMessage();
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
// Index 0 has its own name; every other index falls through to a fallback entry.
if(index == 0)
{
return STRINGS[2];
}
}
catch(java.lang.Exception ex)
{
throw ex;
}
return STRINGS[0];
}//outputName(int)

@Override
/**Reports specified ensemble.{@link com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base}.
 * @see com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base*/
public com.SoldeBex.Ensemble.Ensemble output(int index) throws java.lang.Exception
{
try
{
// Index 0 returns the ensemble that was passed to processingContext.apply; every other index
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
protected com.SoldeBex.Windows.Parameter.SliderWidget sliderControl;
/**
 * One ProcessingContext is created per worker instance and reused on every work call.
 */
protected com.BrasaLin.Stack.ProcessingContext processingContext = new com.BrasaLin.Stack.ProcessingContext();

/**Reports the shared tag.
 * @return Shared tag, null until one is set.*/
public static java.lang.String getPendingTag()
{
// Static, so every worker reads the same value; CheckedMoveoutWorker uses a non-null result to
// decide whether to install new refraction flags.
return pendingTag;
}//getPendingTag()

/**Sets the shared tag.
 * @param newTag New tag.*/
public static void setPendingTag(java.lang.String newTag)
{
// NormalMoveoutWorker sets this to "" after flags exist, and the static block below sets it to
// null when the class is loaded.
pendingTag = newTag;
}//setPendingTag(String)

/**Shared tag.*/
private static java.lang.String pendingTag = null;

/**Decoded string table.*/
private static final java.lang.String[] STRINGS;

/**Decodes the string table chunk by chunk.*/
static
{
// Six slots, each preset to an empty string so unfilled slots are never null.
java.lang.String[] decoded = new java.lang.String[6];
java.util.Arrays.fill(decoded, "");
int count = 0;
java.lang.String encoded = "";
int encodedLength = encoded.length();
int chunkLength = 5;
// Static initializers run in textual order, so pendingTag's own initializer has already run when
// this call sets the tag to null again.
setPendingTag(null);
int key = 7;
boolean lastBlock = false;
int position = -1;
// Example: with a first chunk length of 5, the first pass decodes chars 0–4, takes the next length
// from char 5, and the next chunk starts at char 6.
while (!encoded.isEmpty())
{
position++;
char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
for(int index = 0; index < chars.length; index++)
{
int mask;
// Each char is XORed with key ^ mask, with mask chosen from seven values by index modulo 7, which
// reverses the same XOR applied when the text was encoded.
switch(index % 7)
{
case 0:
mask = 54;
break;
case 1:
mask = 70;
break;
case 2:
mask = 124;
break;
case 3:
mask = 86;
break;
case 4:
mask = 115;
break;
case 5:
mask = 65;
break;
default:
mask = 1;
break;
}
chars[index] = (char)(chars[index] ^ (key ^ mask));
}
decoded[count++] = new java.lang.String(chars).intern();
position += chunkLength;
// A remaining char sets the next chunk's length within the same encoded text.
if(position < encodedLength)
{
chunkLength = encoded.charAt(position);
continue;
}
// The second text uses chunk length 23 and key 96; once it ends, the loop stops and the table is
// published.
if(lastBlock)
{
break;
}
encoded = "";
encodedLength = encoded.length();
chunkLength = 23;
key = 96;
lastBlock = true;
position = -1;
}
STRINGS = decoded;
}
}//class
