// Stand-in for NeoForge's TriState (the host).
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE;

}
