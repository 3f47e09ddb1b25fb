/*
 * Wraps the Iris shader API: assigns a render pipeline to Iris's textured-sky program, and reports
 * whether a shader pack is active, returning false without calling Iris when the "iris" mod isn't
 * loaded.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.platform.Services;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.api.v0.IrisProgram;

public class IrisCompat {

    public static void assignSkyPipeline(RenderPipeline pipeline) {
        IrisApi.getInstance().assignPipeline(pipeline, IrisProgram.SKY_TEXTURED);
    }

    public static boolean isShaderPackInUse() {
        if(Services.PLATFORM.isModLoaded("iris")){
            return IrisApi.getInstance().isShaderPackInUse();
        }else return false;
    }
}
