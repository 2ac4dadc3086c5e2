/*
 * Keeps a final reference to the DelayTimeConfig it was built with and hands that same object back
 * through getModel.
 */
package com.BrasaLin.Refraction.DelayTime;

/**
 * What the delay-time position corrections of an ensemble run against: the project's delay-time layers, whose offset
 * windows give each trace its layer.
 */
public class ConnectionConfig
{
    protected final DelayTimeConfig model;

    public ConnectionConfig(DelayTimeConfig model)
    {
        this.model = model;
    }

    public DelayTimeConfig getModel()
    {
        return model;
    }
}
