package com.BrasaLin.Math;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * The refraction contexts that the grid builders of this package work in.
 */
public class AvoProject
{
    protected static final RefractionContext[] contexts = new RefractionContext[0];

    /**
     * @return the contexts, never null
     */
    public static RefractionContext[] getRefractionContexts()
    {
        return contexts;
    }
}
