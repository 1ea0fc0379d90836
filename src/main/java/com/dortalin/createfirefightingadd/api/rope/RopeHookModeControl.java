/*
 * Lets a holder read its hook mode and try to change it; setMode reports the outcome.
 */
package com.dortalin.createfirefightingadd.api.rope;

public interface RopeHookModeControl {
    RopeHookMode getMode();

    boolean setMode(RopeHookMode mode);
}
