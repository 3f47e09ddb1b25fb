// Stand-in for Iris's IrisProgram: the shader program a pipeline is drawn with.
package net.irisshaders.iris.api.v0;

public enum IrisProgram {
    /**
     * Only one value here; Iris's IrisProgram has many more.
     */
    SKY_TEXTURED
}
