// Stand-in for Minecraft's BlockEntityType (the host): a kind of block entity.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
}
