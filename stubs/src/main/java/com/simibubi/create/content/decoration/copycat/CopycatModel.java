// Stand-in for Create's CopycatModel (the host): wraps a copycat block's own model. Its model data carries the material
// (the copycat base when none), and its quads are those the subclass crops from the material's model.
package com.simibubi.create.content.decoration.copycat;

import java.util.List;

import com.simibubi.create.AllBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public abstract class CopycatModel implements BakedModel {
    public static final ModelProperty<BlockState> MATERIAL_PROPERTY = new ModelProperty<>();
    private static final ModelProperty<ModelData> WRAPPED_DATA_PROPERTY = new ModelProperty<>();
    protected final BakedModel originalModel;

    public CopycatModel(BakedModel originalModel) { this.originalModel = originalModel; }

    /**
     * Unlike Create, this stub gathers no occlusion data, so getQuads never drops a face that a
     * neighbouring block hides.
     */
    @Override public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData blockEntityData) {
        BlockState material = getMaterial(blockEntityData);
        return ModelData.builder().with(MATERIAL_PROPERTY, material)
                .with(WRAPPED_DATA_PROPERTY, getModelOf(material).getModelData(level, pos, material, ModelData.EMPTY)).build();
    }

    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return getQuads(state, side, random, ModelData.EMPTY, null);
    }

    /** A layer the material does not draw in gets the block's own quads. */
    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        BlockState material = getMaterial(data);
        ModelData wrapped = data.has(WRAPPED_DATA_PROPERTY) ? data.get(WRAPPED_DATA_PROPERTY) : ModelData.EMPTY;
        if (renderType != null && !getModelOf(material).getRenderTypes(material, random, wrapped).contains(renderType))
            return originalModel.getQuads(state, side, random, data, renderType);
        return getCroppedQuads(state, side, random, material, wrapped, renderType);
    }

    protected abstract List<BakedQuad> getCroppedQuads(BlockState state, Direction side, RandomSource random, BlockState material, ModelData wrappedData, RenderType renderType);

    public static BlockState getMaterial(ModelData data) {
        BlockState material = data == null ? null : data.get(MATERIAL_PROPERTY);
        return material == null ? AllBlocks.COPYCAT_BASE.getDefaultState() : material;
    }

    public static BakedModel getModelOf(BlockState state) { return Minecraft.getInstance().getBlockRenderer().getBlockModel(state); }
}
