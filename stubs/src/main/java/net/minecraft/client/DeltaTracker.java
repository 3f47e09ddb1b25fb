// Stand-in for Minecraft's DeltaTracker: how far the frame lies between two game ticks.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }

    /** Stand-in: the renderer sets where this frame lies between ticks. */
    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }
}
