/*
 * Builds the rotation that orients a coupling model from two direction vectors, by Gram-Schmidt
 * orthonormalisation.
 */
package com.dortalin.createfirefightingadd.content.kinetics.coupling;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/** Joint frames shared by the coupling renderers. */
public final class CouplingJointKinematics {
    private CouplingJointKinematics() {}

    /**
     * Rotation taking model +Y to y (normalised), +X to x made orthogonal to y, and +Z to X × Y.
     * The caller keeps x off the y axis.
     */
    public static Quaterniond frame(Vector3d x, Vector3d y) {
        Vector3d up = new Vector3d(y).normalize();
        // Subtracts x's component along up; an x parallel to y would leave a zero vector, and
        // normalising it yields NaN.
        Vector3d right = new Vector3d(x).fma(-x.dot(up), up).normalize();
        // right × up gives a right-handed basis (X × Y = Z), so the three columns form a proper
        // rotation that setFromNormalized can read.
        Vector3d forward = new Vector3d(right).cross(up);
        return new Quaterniond().setFromNormalized(new Matrix3d(right, up, forward));
    }
}
