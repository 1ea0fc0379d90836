/*
 * Names the two ways a hose endpoint head is drawn and serializes them in lowercase, as "standard"
 * and "custom", for use as block state property values.
 */
package com.dortalin.createfirefightingadd.api.fire_hose;

import net.minecraft.util.StringRepresentable;

/**
 * How a hose endpoint head is drawn: STANDARD heads come from the block model, CUSTOM heads are
 * drawn by the renderer with the appearance's endpoint texture.
 */
public enum FireHoseEndpointModel implements StringRepresentable {
    STANDARD,
    CUSTOM;

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps the serialized names the same under any default locale.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
