// Stand-in for Simulated's ClientRopePoint (the host): one point of a client strand, at its last two synced positions.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import org.joml.Vector3d;

public class ClientRopePoint {
    final Vector3d previous = new Vector3d();
    final Vector3d current = new Vector3d();

    /** The position between the last two syncs, written into out. */
    public Vector3d renderPos(float partialTick, Vector3d out) { return previous.lerp(current, partialTick, out); }
}
