package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Strings;

import javax.swing.DefaultListModel;

/**
 * Base class for other jobs
 */
public abstract class JobBase {

    protected long startMillis = System.currentTimeMillis();
    /**
     * Whether job is cancelled
     */
    protected boolean cancelled = false;
    /**
     * Job parameters in parameter tree
     */
    protected ParameterTree parameters = new ParameterTree();
    /**
     * Job label
     */
    protected String label = null;
    /**
     * Job score
     */
    protected double score = 0.0;
    /**
     * Job messages
     */
    protected DefaultListModel<String> messages = new DefaultListModel<>();
    /**
     * Job result
     */
    protected Object result = null;
    /**
     * 5 human-readable parameter slot labels
     */
    protected String[] slotLabels = new String[5];

    /**
     * Resets timer (for elapsed job duration)
     */
    public void resetTimer() {
        this.startMillis = System.currentTimeMillis();
    }

    /**
     * Gets number of seconds elapsed since timer was set
     *
     * @return Elapsed seconds
     */
    public long getElapsedSeconds() {
        return (System.currentTimeMillis() - startMillis) / 1000L;
    }

    /**
     * Job title for use in various UI functions
     *
     * @return Title
     */
    abstract public String getTitle();

    /**
     * Job score
     *
     * @return Score
     */
    public synchronized double getScore() {
        return score;
    }

    /**
     * List of job messages, newest first, each prefixed with the elapsed time
     * since the timer was set
     *
     * @return Messages
     */
    public DefaultListModel<String> getMessages() {
        return messages;
    }

    /**
     * Adds a message to the model
     *
     * @param inMsg Message text; the elapsed time is prepended
     */
    public void addMessage(String inMsg) {
        try {
            if (inMsg == null) {
                return;
                // nothing to post
            }
            if (inMsg.length() < 1) {
                // nothing to post
                return;
            }
            int durationSeconds = (int)getElapsedSeconds();
            String strTime = Tools_Strings.runTimeMessage(durationSeconds);
            String msg = strTime + separator + inMsg;
            messages.add(0, msg);
            // Trim model down to 500 messages max
            int maxMsgs = 500;
            while (messages.size() > maxMsgs) {
                messages.remove(messages.size() - 1);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns non-null human-readable slot label corresponding to one of the 5
     * parameter slots; or a single space if no such defined
     *
     * @param slotNum Slot index
     * @return Slot label
     */
    public synchronized String getSlotLabel(int slotNum) {
        try {
            if ((slotNum < 0) || (slotNum >= slotLabels.length)) {
                return " ";
            }
            String result = slotLabels[slotNum];
            if (result == null) {
                return " ";
            }
            return result;
        } catch (Exception ex) {
            return " ";
        }
    }

    /**
     * Job execution
     *
     * @throws Exception when job cannot be run
     */
    public abstract void run() throws Exception;

    /**
     * Asks job to stop running
     */
    public abstract void stop();

    /**
     * Set job label
     *
     * @param value Label
     */
    public void setLabel(String value) {
        label = value;
    }

    /**
     * Job label
     *
     * @return Label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Whether job is cancelled
     *
     * @return Whether job is cancelled
     */
    public boolean getCancelled() {
        return cancelled;
    }

    /**
     * Set if job is cancelled
     *
     * @param value Whether job is cancelled
     */
    public void setCancelled(boolean value) {
        cancelled = value;
    }

    /**
     * Job parameters
     *
     * @return Parameters;
     *
     */
    public ParameterTree getParameters() {
        return parameters;
    }

    /**
     * Set job parameters from parameters
     *
     * @param value Parameters
     */
    public void setParameters(ParameterTree value) {
        parameters = value;
    }

    /**
     * Get generic job result
     *
     * @return Result
     */
    public Object getResult() {
        return result;
    }

    /**
     * Set generic job result
     *
     * @param value Result
     */
    public void setResult(Object value) {
        result = value;
    }
    private static Exception passThrough(Exception e) {
        return e;
    }

    private static final String separator;
    static
    {
        String fn = "";
        char[] chars = fn.toCharArray();
        int cipher = 67;
        for (int i = 0, len = chars.length; i < len; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 28;
                    break;
                case 4:
                    mask = 17;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 21;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (cipher ^ mask));
        }
        fn = new String(chars);
        separator = fn.intern();
    }

}
