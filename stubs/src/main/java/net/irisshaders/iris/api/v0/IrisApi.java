// Stand-in for Iris's IrisApi. Iris is a renderer and is not rebuilt: this one remembers which
// program each pipeline was assigned and whether a shader pack is in use, which a run sets.
package net.irisshaders.iris.api.v0;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private final Map<RenderPipeline, IrisProgram> programs = new HashMap<>();
    private boolean shaderPackInUse;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    /** Stand-in: a shader pack is switched on or off. */
    public void setShaderPackInUse(boolean shaderPackInUse) {
        this.shaderPackInUse = shaderPackInUse;
    }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        programs.put(pipeline, program);
    }

    /** Stand-in: the program a pipeline was assigned, or null. */
    public IrisProgram getProgram(RenderPipeline pipeline) {
        return programs.get(pipeline);
    }
}
