package com.BrasaLin.Action;

/**
 * Data shared by the actions of one action plan while they run.
 */
public class ActionContext
{
}
