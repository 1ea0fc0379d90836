// Stand-in for Simulated's RopeAttachmentPoint (the host): the two ends of a rope strand.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

public enum RopeAttachmentPoint { START, END }
