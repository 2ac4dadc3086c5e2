/*
 * Checks that applying mutes through the shared refraction context zeroes the samples of every
 * trace flagged muted and leaves the other traces as they were.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

class RefractionContextMuteTest
{
    @Test
    void mutedTracesAddNothingWhileOthersKeepTheirSamples() throws Exception
    {
        Ensemble ensemble = new Ensemble();
        EnsembleTrace kept = ensemble.addTrace();
        kept.data().insertArray(new float[] { 1f, -2f, 3f }, 3);
        EnsembleTrace muted = ensemble.addTrace();
        muted.data().insertArray(new float[] { 4f, 5f, -6f }, 3);
        muted.muted = true;

        // The context is a single shared instance, so this call goes through the same object other
        // tests use; only the muted flag on each trace decides what is cleared.
        RefractionContext.getInstance().applyMutes(ensemble);

        assertArrayEquals(new float[] { 1f, -2f, 3f }, kept.data().cloneData());
        assertArrayEquals(new float[] { 0f, 0f, 0f }, muted.data().cloneData());
    }
}
