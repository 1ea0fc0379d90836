// Stand-in for Create's AllIcons (the host): the icons of Create's GUI atlas, by name.
package com.simibubi.create.foundation.gui;

public class AllIcons {
    public static final AllIcons I_PAUSE = new AllIcons("pause"), I_REFRESH = new AllIcons("refresh"), I_TARGET = new AllIcons("target");

    private final String name;

    /**
     * An icon here holds only a name. Create's icons are placed by their coordinates in the GUI
     * atlas.
     */
    public AllIcons(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
