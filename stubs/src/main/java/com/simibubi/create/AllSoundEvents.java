// Stand-in for Create's AllSoundEvents (the host): Create's sounds the mod plays.
package com.simibubi.create;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class AllSoundEvents {
    public static final SoundEntry CRANKING = new SoundEntry("cranking"), DENY = new SoundEntry("deny");

    public static class SoundEntry {
        private final SoundEvent event;

        SoundEntry(String name) { event = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", name)); }

        public SoundEvent getMainEvent() { return event; }
        /** Client side: heard only there. */
        public void playAt(Level level, Vec3i pos, float volume, float pitch, boolean fade) {
            level.playLocalSound(new BlockPos(pos), event, SoundSource.BLOCKS, volume, pitch, fade);
        }
        /** Server side: sent to the players near. */
        public void playOnServer(Level level, Vec3i pos, float volume, float pitch) {
            level.playSound(null, new BlockPos(pos), event, SoundSource.BLOCKS, volume, pitch);
        }
    }
}
