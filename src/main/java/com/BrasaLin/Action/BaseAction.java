/*
 * Abstract base for a unit of work that subclasses perform in run2 with a progress monitor. Public
 * fields hold its run state, progress and messages, most exposed through getter and setter pairs
 * that store values unchecked. Parameters live in a ParameterTree: saveXml writes it as a child
 * element of a session element, and loadXml clears it, reads it back and then calls the onLoaded
 * hook. A class-wide key is set during class initialisation, and the constructor and the other
 * action classes read it through getGlobalKey.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.IAction_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.lang.ref.WeakReference;

import org.w3c.dom.Element;

/**
 * The BaseAction class represents a single unit of work.
 * It tracks progress, status messages and failure state, and stores its parameters as XML.
 */
public abstract class BaseAction implements IAction_Base
{
    public String title = strings[1];
    public ActionState state = ActionState.Pending;
    /**
     * The setter stores any value as given, unlike ActionProgress.setPercentDone, which clamps to
     * 0..100.
     */
    public double percentDone = 0;
    public boolean failed = false;
    public String failureReason = "";
    public String finishMessage = "";
    public String statusMessage = "";
    public double subTaskPercentDone = 0;
    public String subTaskStatusMessage = "";
    public int chunkSize = 128;
    /**
     * Cleared and refilled by loadXml and serialised by saveXml.
     */
    public ParameterTree parameters = new ParameterTree();
    public boolean cancelled = false;
    /**
     * Held weakly, so the action does not keep its Worker alive.
     */
    public WeakReference<Worker> owner = null;
    /**
     * Read directly by ActionManager.anyComplete.
     */
    public boolean complete = false;
    public boolean stopRequested = false;
    public boolean started = false;
    public boolean valid = true;
    public ActionContext context = null;
    public String name = "";
    public boolean showTimer = false;
    public boolean retain = false;
    public boolean allowStart = true;

    private static final String[] strings;

    // decodes the class's string table
    static
    {
        // Fills the strings table that supplies the default title and the XML tag names.
        // Arrays.fill puts an empty string in every slot first, so any slot the loop does not
        // reach is still non-null.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Runs during class initialisation, before any instance exists, so getGlobalKey returns
        // non-null from then on unless setGlobalKey(null) is called later.
        setGlobalKey("");
        char chunkLength = '\n';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        while (!packed.isEmpty())
        {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0: mask = 62; break;
                    case 1: mask = 46; break;
                    case 2: mask = 126; break;
                    case 3: mask = 16; break;
                    case 4: mask = 58; break;
                    case 5: mask = 21; break;
                    default: mask = 83; break;
                }
                // Each character is XORed with a value picked by its position modulo 7.
                chars[index] = (char) (chars[index] ^ (105 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // The character after each chunk gives the next chunk's length, and the increment at
            // the top of the loop skips it. The loop stops once the offset reaches the end of the
            // packed text.
            if ((offset += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }

    /**
     * Plain accessors with no validation or range checks.
     */
    public boolean getFailed() { return this.failed; }
    public void setFailed(boolean value) { this.failed = value; }

    public double getPercentDone() { return this.percentDone; }
    public void setPercentDone(double value) { this.percentDone = value; }

    public String getStatusMessage() { return this.statusMessage; }
    public void setStatusMessage(String value) { this.statusMessage = value; }

    public String getFailureReason() { return this.failureReason; }
    public void setFailureReason(String value) { this.failureReason = value; }

    public String getFinishMessage() { return this.finishMessage; }
    public void setFinishMessage(String value) { this.finishMessage = value; }

    public double getSubTaskPercentDone() { return this.subTaskPercentDone; }
    public void setSubTaskPercentDone(double value) { this.subTaskPercentDone = value; }

    public String getSubTaskStatusMessage() { return this.subTaskStatusMessage; }
    public void setSubTaskStatusMessage(String value) { this.subTaskStatusMessage = value; }

    /**
     * Constructor.
     */
    public BaseAction()
    {
        if (getGlobalKey() == null)
            RefractionContext.setFlags(new int[3]);
    }

    /**
     * Performs the work of this action.
     */
    public abstract boolean run2(IProgressMonitor monitor);

    /**
     * Stores parameters represented in an XML format.
     */
    public void saveXml(Element sessionElement) throws Exception
    {
        // Any failure is logged and rethrown, so callers still see it.
        try
        {
            // create a sub-element that will hold our data
            Element paramElemen = sessionElement.getOwnerDocument().createElement(strings[2]);

            // write parameters to this session
            this.parameters.writeToNode(paramElemen, false, false);

            // add this sub-element to the session
            sessionElement.appendChild(paramElemen);
        }
        catch (Exception ex)
        {
            // Logged before rethrowing so the failure is recorded even if the caller swallows it.
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Loads parameters represented in an XML format.
     */
    public void loadXml(Element sessionElement) throws Exception
    {
        try
        {
            // clean-up
            this.parameters.clear();

            // look for the parameter sub-node
            Element paramElemen = Tools_XML.getChildWithTagName(sessionElement, strings[0], false);

            // interpret this sub-node
            try
            {
                // A missing parameter element leaves the tree empty instead of failing the load.
                if (paramElemen != null)
                    this.parameters.readFromNode(paramElemen);
            }
            catch(Exception ex)
            {
                // Passes to the outer handler, which logs once and rethrows.
                throw ex;
            }

            // post-load processing ...
            this.onLoaded();
        }
        catch (Exception ex)
        {
            // onLoaded is skipped when reading fails, because the exception leaves the try block
            // before reaching it.
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Post load processing.
     */
    protected void onLoaded()
    {
    }

    /**
     * Static, so one value is shared by every action in the process.
     */
    private static String globalKey;

    /**
     * A plain static write with no synchronisation.
     */
    public static void setGlobalKey(String value) { globalKey = value; }
    public static String getGlobalKey() {
        return globalKey;
    }
}
