// Stand-in for Create's AllKeys (the host): Create's key bindings.
package com.simibubi.create;

import net.minecraft.client.KeyMapping;

public enum AllKeys {
    ROTATE_MENU("toolmenu");

    private final KeyMapping keybind;

    AllKeys(String name) { keybind = new KeyMapping("create.keyinfo." + name, 0, "Create"); }

    public boolean isPressed() { return keybind.isDown(); }
}
