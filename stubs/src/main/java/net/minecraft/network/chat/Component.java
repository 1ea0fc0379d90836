// Stand-in for Minecraft's Component (the host): chat text, literal or translated through the language file.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent empty() { return literal(""); }

    Style getStyle();
    List<Component> getSiblings();
    /** This part's own text, without siblings. */
    String ownText();
    default String getString() {
        StringBuilder text = new StringBuilder(ownText());
        for (Component sibling : getSiblings()) text.append(sibling.getString());
        return text.toString();
    }
    default MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }
    MutableComponent plainCopy();
}
