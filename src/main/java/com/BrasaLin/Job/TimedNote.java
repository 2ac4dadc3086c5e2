package com.BrasaLin.Job;

/**
 * Message posted by or interesting event inside job
 */
public class TimedNote {

    /**
     * Default message object
     *
     * @param strText Per-message text
     * @param lngDate Message date/time
     */
    public TimedNote(String strText, long lngDate) {
        text = strText;
        time = lngDate;
    }
    public String text = "";
    public long time = 0;
}
