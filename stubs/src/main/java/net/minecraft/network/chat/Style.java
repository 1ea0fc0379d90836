// Stand-in for Minecraft's Style (the host): an immutable chat style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public ClickEvent getClickEvent() { return clickEvent; }
    public Style withColor(ChatFormatting format) { return new Style(format == null ? null : format.getColor(), bold, italic, underlined, clickEvent); }
    public Style withBold(Boolean value) { return new Style(color, value, italic, underlined, clickEvent); }
    public Style withItalic(Boolean value) { return new Style(color, bold, value, underlined, clickEvent); }
    public Style withUnderlined(Boolean value) { return new Style(color, bold, italic, value, clickEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, italic, underlined, event); }
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            // These leave the style unchanged, since this record has no such fields; Minecraft's
            // Style sets those flags.
            case OBFUSCATED, STRIKETHROUGH -> this;
            default -> withColor(format);
        };
    }
    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return style;
    }
}
