/*
 * Runs the actions of one ActionManager in order on its own thread, giving each the same
 * ActionProgress and setting its state from the result. Other threads may call requestStop or
 * requestCancel at any time. The volatile flags are checked before each action, and a cancel also
 * reaches the running action through current. The table model reads the actions live for the
 * progress window, and finished plus the manager's listeners signal the end.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;

import javax.swing.table.AbstractTableModel;

/**
 * Thread that runs the actions of an action plan (ActionManager) one after the other, reporting through an
 * ActionProgress and a table of the actions' states for the progress window.
 */
public class Worker extends Thread
{
    /**
     * Which table column shows the title, the message and the state; any other column shows the
     * percentage.
     */
    public int primaryColumn = 0;
    public int secondaryColumn = 1;
    public int mediumColumn = 2;
    public int narrowColumn = 3;

    protected ActionManager actionManager = null;
    protected ActionProgress progress = new ActionProgress();
    protected volatile BaseAction current = null;
    protected volatile boolean stopRequested = false;
    protected volatile boolean cancelRequested = false;
    protected volatile boolean finished = false;

    protected AbstractTableModel tableModel = new AbstractTableModel()
    {
        private final String[] names = { "Action", "Message", "State", "%" };

        // No manager yet means an empty table.
        @Override public int getRowCount() { return actionManager == null ? 0 : actionManager.getActionCount(); }
        @Override public int getColumnCount() { return names.length; }
        @Override public String getColumnName(int column) { return names[column]; }

        @Override
        public Object getValueAt(int row, int column)
        {
            BaseAction action = actionManager.getAction(row);
            if (column == primaryColumn) return action.title;
            // Failed actions show their reason, finished ones their finish message, and others
            // their status message.
            if (column == secondaryColumn) return action.failed ? action.failureReason : (action.state == ActionState.Finished ? action.finishMessage : action.statusMessage);
            if (column == mediumColumn) return action.state;
            // Shown with one decimal.
            return String.format("%.1f", action.percentDone);
        }
    };

    public void setActionManager(ActionManager value) { this.actionManager = value; this.progress.setTableChanged(true); }
    public ActionManager getActionManager() { return this.actionManager; }
    public ActionProgress getProgress() { return this.progress; }
    public AbstractTableModel getTableModel() { return this.tableModel; }
    public boolean isFinished() { return this.finished; }

    /**
     * Uses Thread.start, so a worker runs its plan only once.
     */
    public void startWorker() { this.start(); }

    /**
     * Stops the plan after the action that runs now.
     */
    public void requestStop()
    {
        this.stopRequested = true;
    }

    /**
     * Cancels the action that runs now (it checks its cancelled flag) and the rest of the plan.
     */
    public void requestCancel()
    {
        this.cancelRequested = true;
        // Read once into a local, so the null check and the write see the same action.
        BaseAction action = this.current;
        if (action != null) action.cancelled = true;
    }

    @Override
    public void run()
    {
        try
        {
            for (int i = 0; this.actionManager != null && i < this.actionManager.getActionCount(); i++)
            {
                BaseAction action = this.actionManager.getAction(i);
                // After a stop or a cancel the remaining actions are skipped; only a cancel marks
                // them Cancelled, while a stop leaves them as they were.
                if (this.stopRequested || this.cancelRequested)
                {
                    if (this.cancelRequested) action.state = ActionState.Cancelled;
                    continue;
                }
                this.runAction(action);
                // an action that asks for it stops the plan when it fails
                if (action.stopRequested && action.state != ActionState.Finished) this.stopRequested = true;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        finally
        {
            // Runs even after an exception, so waiters always see the end.
            this.current = null;
            this.progress.setTableChanged(true);
            this.finished = true;
            if (this.actionManager != null) this.actionManager.notifyListeners();
        }
    }

    protected void runAction(BaseAction action)
    {
        this.current = action;
        // Weak, so the action does not keep the worker alive.
        action.owner = new WeakReference<>(this);
        action.started = true;
        // A cancel requested before this action started reaches it at once.
        action.cancelled = this.cancelRequested;
        action.state = ActionState.Running;
        this.progress.resetTick();
        this.progress.setPercentDone(0);
        this.progress.setMessage(ActionProgress.LEVEL_STATUS, action.title);
        this.progress.setMessage(ActionProgress.LEVEL_NONE, this.progress.getElapsedAndMemory());
        this.progress.setTableChanged(true);

        boolean ok;
        try
        {
            ok = action.run2(this.progress);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            // String.valueOf turns a null message into the text null.
            action.failureReason = String.valueOf(ex.getMessage());
            ok = false;
        }

        // Cancellation wins over failure: an action cancelled during its run is Cancelled even if
        // it also failed.
        if (action.cancelled)
            action.state = ActionState.Cancelled;
        else if (!ok || action.failed)
        {
            // failed is set even when only run2 returned false, so the table shows the failure
            // reason.
            action.failed = true;
            action.state = ActionState.Failed;
        }
        else
        {
            action.percentDone = 100.0;
            action.state = ActionState.Finished;
        }
        this.progress.setMessage(ActionProgress.LEVEL_NONE, this.progress.getElapsedAndMemory());
        this.progress.setTableChanged(true);
    }
}
