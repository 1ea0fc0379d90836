// Stand-in for Create's CopycatBlockEntity (the host): holds a copycat's material (the copycat base when none) and the
// item it consumed; both are saved and sent to the client, and the material goes to the model as model data.
package com.simibubi.create.content.decoration.copycat;

import java.util.List;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CopycatBlockEntity extends SmartBlockEntity {
    private BlockState material = AllBlocks.COPYCAT_BASE.getDefaultState();
    private ItemStack consumedItem = ItemStack.EMPTY;

    public CopycatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    public BlockState getMaterial() { return material; }
    public boolean hasCustomMaterial() { return !AllBlocks.COPYCAT_BASE.has(material); }
    public void setMaterial(BlockState value) {
        material = value;
        if (level != null && !level.isClientSide) notifyUpdate();
    }
    public ItemStack getConsumedItem() { return consumedItem; }
    public void setConsumedItem(ItemStack stack) {
        consumedItem = stack.copyWithCount(1);
        setChanged();
    }

    /** NeoForge: what the block's model is handed for this position. */
    public ModelData getModelData() { return ModelData.builder().with(CopycatModel.MATERIAL_PROPERTY, material).build(); }

    @Override protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Only the item id is saved, so components are lost on reload, while Create saves the
        // whole stack.
        if (!consumedItem.isEmpty()) tag.putString("Item", BuiltInRegistries.ITEM.getKey(consumedItem.getItem()).toString());
        CompoundTag state = new CompoundTag();
        // Only the block id is saved, so read gives back its default state, while Create saves the
        // full block state with its properties.
        state.putString("Name", BuiltInRegistries.BLOCK.getKey(material.getBlock()).toString());
        tag.put("Material", state);
    }

    @Override protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        consumedItem = tag.contains("Item") ? new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("Item")))) : ItemStack.EMPTY;
        material = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getCompound("Material").getString("Name"))).defaultBlockState();
    }
}
