// Stand-in for Create's SafeBlockEntityRenderer (the host): skips block entities with no level or whose block is gone.
package com.simibubi.create.foundation.blockEntity.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.CachedRenderBBBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public abstract class SafeBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    @Override
    public final void render(T be, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (isInvalid(be)) return;
        renderSafe(be, partialTicks, pose, buffers, light, overlay);
    }

    protected abstract void renderSafe(T be, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    public boolean isInvalid(T be) { return !be.hasLevel() || be.getBlockState().getBlock() == Blocks.AIR; }

    @Override
    public AABB getRenderBoundingBox(T be) {
        return be instanceof CachedRenderBBBlockEntity cached ? cached.getRenderBoundingBox() : BlockEntityRenderer.super.getRenderBoundingBox(be);
    }
}
