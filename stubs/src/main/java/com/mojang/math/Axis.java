// Stand-in for Mojang's Axis: rotations about a fixed axis.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis YP = angle -> new Quaternionf().rotationY(angle);

    Quaternionf rotation(float radians);
}
