// Stand-in for Flywheel's PartialModel (the host): a model that is no block state's, known by id. Every partial model
// is baked as a standalone model with the others and takes its baked model once baking completes.
package dev.engine_room.flywheel.lib.model.baked;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    private static final Map<ResourceLocation, PartialModel> ALL = new ConcurrentHashMap<>();
    private static ModelManager baked;
    private final ResourceLocation modelLocation;
    private BakedModel bakedModel;

    private PartialModel(ResourceLocation modelLocation) { this.modelLocation = modelLocation; }

    public static PartialModel of(ResourceLocation modelLocation) {
        return ALL.computeIfAbsent(modelLocation, id -> {
            PartialModel partial = new PartialModel(id);
            if (baked != null) partial.bakedModel = baked.getModel(ModelResourceLocation.standalone(id));
            return partial;
        });
    }

    public ResourceLocation modelLocation() { return modelLocation; }
    public BakedModel get() { return bakedModel; }

    /** Flywheel's handlers: the ids it adds to the bake, and the hand-out once baking completes. */
    public static Collection<ModelResourceLocation> locations() { return List.copyOf(ALL.keySet()).stream().map(ModelResourceLocation::standalone).toList(); }
    public static void populate(ModelManager models) {
        baked = models;
        ALL.values().forEach(partial -> partial.bakedModel = models.getModel(ModelResourceLocation.standalone(partial.modelLocation)));
    }
}
