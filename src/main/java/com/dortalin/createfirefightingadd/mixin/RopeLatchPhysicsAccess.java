/*
 * Exposes the rope physics object's handle field for reading and replacing, so other code can see
 * or swap which RopeHandle drives a rope.
 */
package com.dortalin.createfirefightingadd.mixin;

import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject", remap = false)
public interface RopeLatchPhysicsAccess {
    @Accessor("handle")
    RopeHandle firefighting$getHandle();

    @Accessor("handle")
    void firefighting$setHandle(RopeHandle handle);
}
