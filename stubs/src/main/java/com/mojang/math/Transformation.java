// Stand-in for Mojang's Transformation (the host): a model transform; only its rotation is kept.
package com.mojang.math;

import org.joml.Quaternionf;

public record Transformation(Quaternionf leftRotation) {
    public Quaternionf getLeftRotation() { return new Quaternionf(leftRotation); }
}
