// Stand-in for Minecraft's Language (the host): en_us translations read from every assets/<mod>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Language {
    private static Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) { this.entries = entries; }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    private static Map<String, String> load() {
        // Only these four of Minecraft's own strings exist here; any other vanilla key comes back
        // as the key itself.
        Map<String, String> entries = new HashMap<>();
        // The host's own strings that mods reuse.
        entries.put("gui.done", "Done");
        entries.put("gui.yes", "Yes");
        entries.put("gui.no", "No");
        entries.put("gui.cancel", "Cancel");
        try {
            for (String mod : modIds()) {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + mod + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        // Values are kept as written; Minecraft rewrites %d and %f style
                        // placeholders to %s when it loads a lang file.
                        json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }

    private static Iterable<String> modIds() throws IOException {
        java.util.Set<String> ids = new java.util.LinkedHashSet<>();
        Enumeration<URL> tomls = Language.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (var in = tomls.nextElement().openStream()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    String trimmed = line.trim();
                    if (trimmed.startsWith("modId")) ids.add(trimmed.substring(trimmed.indexOf('"') + 1, trimmed.lastIndexOf('"')));
                }
            }
        }
        return ids;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
}
