/*
 * Reports whether a shader pack is active through IrisApi, returning false without calling it
 * unless an "iris" or "oculus" mod is loaded.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.platform.Services;

import net.irisshaders.iris.api.v0.IrisApi;

public class IrisCompat {

    public static boolean isShaderPackInUse() {
        if (!Services.PLATFORM.isModLoaded("iris") && !Services.PLATFORM.isModLoaded("oculus")) {
            return false;
        }
        return IrisApi.getInstance().isShaderPackInUse();
    }
}
