// Stand-in for Minecraft's BlockModelRotation (the host): a blockstate model rotation by x and y in 90 degree steps.
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

import org.joml.Quaternionf;

public record BlockModelRotation(int x, int y) {
    /**
     * Any angle is kept after wrapping, where Minecraft's enum allows only multiples of 90.
     */
    public static BlockModelRotation by(int x, int y) { return new BlockModelRotation(Math.floorMod(x, 360), Math.floorMod(y, 360)); }

    public Transformation getRotation() {
        return new Transformation(new Quaternionf().rotateYXZ((float) Math.toRadians(-y), (float) Math.toRadians(-x), 0));
    }
}
