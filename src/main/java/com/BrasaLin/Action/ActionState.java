/*
 * Worker sets an action Running, then Finished, Failed or Cancelled.
 */
package com.BrasaLin.Action;

/**
 * The run state of a BaseAction in an action plan.
 */
public enum ActionState
{
    Pending,
    Running,
    Finished,
    Failed,
    Cancelled
}
