// Stand-in for Create's INamedIconOptions (the host): an option of a scroll option behaviour, with its icon and name.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import com.simibubi.create.foundation.gui.AllIcons;

public interface INamedIconOptions {
    AllIcons getIcon();

    String getTranslationKey();
}
