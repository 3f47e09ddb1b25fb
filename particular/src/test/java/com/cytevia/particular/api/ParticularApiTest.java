/*
 * Checks the cascade filter rules. With no filter a position is allowed. Filters are asked in the
 * order they were added until one refuses, and none after it is asked.
 */
package com.cytevia.particular.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class ParticularApiTest {

    @Test
    void noFilterAllowsAndTheFirstRefusingFilterVetoes() {
        BlockPos origin = new BlockPos(0, 64, 0);
        assertTrue(ParticularApi.allowsCascade(null, origin));

        ParticularApi.addCascadeFilter((level, pos) -> true);
        assertTrue(ParticularApi.allowsCascade(null, origin));

        // Filters added earlier stay registered, so this one joins the always-true filter and
        // refuses only the origin.
        ParticularApi.addCascadeFilter((level, pos) -> !pos.equals(origin));
        AtomicBoolean askedAfterVeto = new AtomicBoolean();
        ParticularApi.addCascadeFilter((level, pos) -> {
            askedAfterVeto.set(true);
            return true;
        });
        assertFalse(ParticularApi.allowsCascade(null, origin));
        assertFalse(askedAfterVeto.get());
        // One block below the origin, every filter passes.
        assertTrue(ParticularApi.allowsCascade(null, origin.below()));
    }
}
