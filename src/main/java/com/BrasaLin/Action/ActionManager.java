/*
 * Holds an ordered list of actions and a list of weakly held listeners that are told about
 * changes. Actions are added and read by index. Listeners hear about changes only when a caller
 * invokes notifyListeners, because adding or clearing actions does not fire it. Most methods catch
 * any exception, report it to ExceptionMonitor and carry on with a neutral result.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActionManager
{
    /**
     * Receives change notifications from an ActionManager.
     */
    public interface ManagerListener { public void onChanged(ActionManager sender); }

    protected ArrayList<BaseAction> actions = new ArrayList<>();
    /**
     * Weak references let a listener be garbage-collected without being removed, so collected
     * entries stay in the list and are skipped during notification.
     */
    protected ArrayList<WeakReference<ManagerListener>> listeners = new ArrayList<>();

    /**
     * Constructor.
     */
    public ActionManager()
    {
    }

    public void clearActions() { try { this.actions.clear(); } catch (Exception ex) { ExceptionMonitor.add(ex); } }
    public void addAction(BaseAction action) { try { if (action != null) this.actions.add(action); } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    public int getActionCount() { return this.actions.size(); }
    /**
     * An out-of-range index is logged and yields null rather than throwing.
     */
    public BaseAction getAction(int index) { try { return this.actions.get(index); } catch (Exception ex) { ExceptionMonitor.add(ex); return null; } }

    public void addListener(ManagerListener handler) { try { if (handler == null) return; this.listeners.add(new WeakReference<>(handler)); } catch (Exception ex) { ExceptionMonitor.add(ex); } }
    public void clearListeners() { try { this.listeners.clear(); } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    public void notifyListeners()
    {
        String key = BaseAction.getGlobalKey();
        // Each live listener gets this manager as sender; an exception from one is rethrown to the
        // outer handler, so listeners after it are not called.
        try { for (WeakReference<ManagerListener> listener : this.listeners) { try { if (key == null) break; ManagerListener target = listener.get(); if (target != null) target.onChanged(this); } catch (Exception ex) { throw ex; } } }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public boolean anyComplete()
    {
        String key = BaseAction.getGlobalKey();
        try
        {
            for (BaseAction action : this.actions)
            {
                try
                {
                    boolean value = action.complete;

                    // Returns true at the first action whose complete flag is set, so an empty
                    // list or one with none complete falls through to false.
                    if (key == null) return value;
                    else if (value) return true;
                }
                catch (Exception ex)
                {
                    // The outer handler logs the exception and the method then returns false.
                    throw ex;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return false;
    }
}
