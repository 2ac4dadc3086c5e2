package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

/**
 * Progress monitor that tracks percent done, elapsed time and status messages.
 * Description and status messages have defined levels of progressive detail.
 */
public class ActionProgress implements IProgressMonitor
{
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_STATUS = 1;
    public static final int LEVEL_DESCRIPTION = 2;
    public static final int LEVEL_DETAIL = 3;
    public static final int LEVEL_TRACE = 4;

    protected long startTime = System.currentTimeMillis();
    protected long lastTickTime = System.currentTimeMillis();

    protected boolean busy = false;

    protected class MessageEntry
    {
        public boolean present = true;
        public String text = "";
    }
    protected ArrayList<MessageEntry> messages = new ArrayList<>();

    protected boolean tableChanged = false;
    protected double percentDone = 0.0; protected boolean percentChanged = false;
    protected double subTaskPercent = 0; protected boolean subTaskChanged = false;

    /**
     * Constructor.
     */
    public ActionProgress()
    {
        String key = BaseAction.getGlobalKey();
        try
        {
            for (int i = 0; i <= 7; i++)
            {
                this.messages.add(new MessageEntry());

                if (key == null)
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public synchronized long getStartTime() { return this.startTime; }
    public synchronized String getElapsedAndMemory()
    {
        try
        {
            long dt = System.currentTimeMillis() - this.getStartTime();
            String etaString = Tools_Strings.runTimeMessage((int)dt / 1000);
            return String.format(strings[1], etaString, (int)(Runtime.getRuntime().freeMemory() / 1000000L));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return ex.getMessage();
        }
    }

    public synchronized long getLastTickTime() { return this.lastTickTime; }
    public synchronized void resetTick() { this.lastTickTime = System.currentTimeMillis(); }

    public synchronized String getEtaMessage()
    {
        try
        {
            String sb = " ";
            double percentDone = this.percentDone;
            if (percentDone < 0.1)
                return sb;

            double dt = System.currentTimeMillis() - this.getLastTickTime();

            // extrapolate the remaining time from the elapsed time and the fraction done
            double percentLeft = (100.0 - percentDone);
            double dt2 = dt * (percentLeft / percentDone);

            if (dt >= 5000)
            {
                String etaString = Tools_Strings.runTimeMessage((int)dt2 / 1000);
                sb = etaString + strings[0];
            }
            return sb;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return ex.getMessage();
        }
    }

    public synchronized boolean isBusy() { return this.busy; }
    public synchronized void setBusy(boolean value) { this.busy = value; }

    public synchronized void setMessage(int level, String message)
    {
        try
        {
            if (message == null) message = "";
            this.messages.get(level).present = true;
            this.messages.get(level).text = message;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public synchronized boolean hasMessage(int level)
    {
        try { return this.messages.get(level).present; }
        catch (Exception ex) { ExceptionMonitor.add(ex); return false; }
    }

    public synchronized String takeMessage(int level)
    {
        try
        {
            this.messages.get(level).present = false;
            return this.messages.get(level).text;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); return ""; }
    }

    public synchronized boolean isTableChanged() { return this.tableChanged; }
    public synchronized void setTableChanged(boolean value) { this.tableChanged = value; }

    public synchronized boolean isPercentChanged() { return this.percentChanged; }
    public synchronized double consumePercentDone()
    {
        this.percentChanged = false;
        return this.percentDone;
    }

    public synchronized boolean isSubTaskChanged() { return this.subTaskChanged; }
    public synchronized double consumeSubTaskPercentDone()
    {
        this.subTaskChanged = false;
        return this.subTaskPercent;
    }

    @Override
    public synchronized void setPercentDone(double value)
    {
        this.percentDone = Math.max(value, 0);
        this.percentDone = Math.min(this.percentDone, 100);
        this.percentChanged = true;
    }

    public synchronized void setSubTaskPercentDone(double value)
    {
        this.subTaskPercent = Math.max(value, 0);
        this.subTaskPercent = Math.min(this.subTaskPercent, 100);
        this.subTaskChanged = true;
    }

    @Override
    public synchronized void setDescription(String message)
    {
        try
        {
            this.setMessage(LEVEL_DESCRIPTION, message);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public synchronized void setMessage_Level1(String message)
    {
        try
        {
            this.setMessage(LEVEL_DESCRIPTION, message);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public synchronized void setMessage_Level2(String message)
    {
        try
        {
            this.setMessage(LEVEL_DETAIL, message);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public synchronized void setMessage_Level3(String message)
    {
        try
        {
            this.setMessage(LEVEL_TRACE, message);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public synchronized void updateTimeAndMemory()
    {
    }

    // decodes the class's string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000e';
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
                    case 0: mask = 10; break;
                    case 1: mask = 5; break;
                    case 2: mask = 99; break;
                    case 3: mask = 49; break;
                    case 4: mask = 30; break;
                    case 5: mask = 56; break;
                    default: mask = 48; break;
                }
                chars[index] = (char) (chars[index] ^ (92 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }
    private static final String[] strings;
}
