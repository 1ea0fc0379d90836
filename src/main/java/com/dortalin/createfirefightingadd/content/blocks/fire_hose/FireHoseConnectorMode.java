/*
 * Three connector modes, each paired with a Create icon and a translation key built from its own
 * constant name, so Create's scroll-value option UI can show each mode and cycle through them.
 */
package com.dortalin.createfirefightingadd.content.blocks.fire_hose;

import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.INamedIconOptions;

/**
 * What a connector does on a pulse that finds nothing to remove. The first mode is the default.
 */
public enum FireHoseConnectorMode implements INamedIconOptions {
    IDLE(AllIcons.I_PAUSE),
    CACHED(AllIcons.I_REFRESH),
    FREE(AllIcons.I_TARGET);

    private final AllIcons icon;

    FireHoseConnectorMode(AllIcons icon) {
        this.icon = icon;
    }

    @Override
    public AllIcons getIcon() {
        return icon;
    }

    @Override
    public String getTranslationKey() {
        // Locale.ROOT keeps the key the same under any default locale, e.g. CACHED always gives
        // createfirefightingadd.fire_hose_connector.mode.cached.
        return "createfirefightingadd.fire_hose_connector.mode." + name().toLowerCase(java.util.Locale.ROOT);
    }
}
