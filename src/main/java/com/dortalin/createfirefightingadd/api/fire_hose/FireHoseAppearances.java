/*
 * Keeps a static, insertion-ordered map from appearance id to Entry, seeded with the default and
 * black looks when the class loads. Every lookup goes through get, which falls back to the DEFAULT
 * entry. As a result, endpointModel, isBlack and selectForConnection all treat an unknown id as
 * the default look. register can add looks later, and it also replaces an existing one with the
 * same id.
 */
package com.dortalin.createfirefightingadd.api.fire_hose;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of hose looks, keyed by id. Unknown ids fall back to the default look, so a saved id of
 * a removed appearance still renders.
 */
public final class FireHoseAppearances {
    /**
     * A null hoseTexture draws only the endpoint head.
     */
    public record Entry(ResourceLocation id, @Nullable ResourceLocation hoseTexture, ResourceLocation endpointTexture,
                        FireHoseEndpointModel endpointModel, boolean black) {}

    public static final ResourceLocation DEFAULT = CreateFireFightingAdd.path("default");
    public static final ResourceLocation BLACK = CreateFireFightingAdd.path("black");
    private static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();

    static {
        register(new Entry(DEFAULT, CreateFireFightingAdd.path("textures/block/fire_hose.png"),
                CreateFireFightingAdd.path("textures/block/fire_hose_endpoint.png"), FireHoseEndpointModel.STANDARD, false));
        register(new Entry(BLACK, CreateFireFightingAdd.path("textures/block/fire_hose_black.png"),
                CreateFireFightingAdd.path("textures/block/fire_hose_endpoint.png"), FireHoseEndpointModel.STANDARD, true));
    }

    public static void register(Entry entry) {
        // A second entry with an existing id replaces the first, while the id keeps its original
        // place in the iteration order.
        ENTRIES.put(entry.id(), entry);
    }

    public static Entry get(ResourceLocation id) {
        // The fallback needs DEFAULT to stay registered; if it were replaced under another id or
        // removed, an unknown id would return null here.
        return ENTRIES.getOrDefault(id, ENTRIES.get(DEFAULT));
    }

    public static FireHoseEndpointModel endpointModel(ResourceLocation id) {
        return get(id).endpointModel();
    }

    public static boolean isBlack(ResourceLocation id) {
        return get(id).black();
    }

    /**
     * Both ends of a new connection share one look: the initiator's, unless it has the default look
     * and the target has another.
     */
    public static ResourceLocation selectForConnection(ResourceLocation initiator, ResourceLocation target) {
        // Both ids are resolved through get first, so an unknown initiator counts as default.
        // Examples: initiator unknown and target black gives black; initiator black and target
        // default gives black; both unknown gives default.
        return get(initiator).id().equals(DEFAULT) ? get(target).id() : get(initiator).id();
    }

    private FireHoseAppearances() {}
}
