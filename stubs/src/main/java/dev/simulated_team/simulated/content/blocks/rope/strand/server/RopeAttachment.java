// Stand-in for Simulated's RopeAttachment (the host): the rope holder block an end is tied to, and the sub-level it
// sits in (null: the world).
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.UUID;

import net.minecraft.core.BlockPos;

public record RopeAttachment(BlockPos blockAttachment, UUID subLevelID) {}
