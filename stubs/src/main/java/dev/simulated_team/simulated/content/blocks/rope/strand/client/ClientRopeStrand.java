// Stand-in for Simulated's ClientRopeStrand (the host): the client's copy of a strand, its points and the world
// positions of its two attachments.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import java.util.UUID;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.phys.Vec3;

public class ClientRopeStrand {
    private final UUID uuid;
    private final ObjectArrayList<ClientRopePoint> points = new ObjectArrayList<>();
    public Vec3 startAttachment;
    public Vec3 endAttachment;
    long syncedAt = Long.MIN_VALUE;

    public ClientRopeStrand(UUID uuid) { this.uuid = uuid; }

    public ObjectArrayList<ClientRopePoint> getPoints() { return points; }
}
