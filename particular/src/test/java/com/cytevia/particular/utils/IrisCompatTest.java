/*
 * Checks that IrisCompat reports a shader pack only while the loader says the iris mod is loaded,
 * and then follows IrisApi's flag; it ends by marking iris unloaded so later tests see it absent.
 */
package com.cytevia.particular.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytevia.particular.TestGame;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;

import org.junit.jupiter.api.Test;

class IrisCompatTest {

    @Test
    void asksIrisOnlyWhenItIsLoaded() {
        TestGame.desert();
        IrisApi.getInstance().setShaderPackInUse(true);
        assertFalse(IrisCompat.isShaderPackInUse());

        FabricLoader.getInstance().setModLoaded("iris", true);
        assertTrue(IrisCompat.isShaderPackInUse());
        IrisApi.getInstance().setShaderPackInUse(false);
        assertFalse(IrisCompat.isShaderPackInUse());
        FabricLoader.getInstance().setModLoaded("iris", false);
    }
}
