// Stand-in for NeoForge's ModelData (the host): values a block entity hands its block's model, by property.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = builder().build();
    private final Map<ModelProperty<?>, Object> values;

    private ModelData(Map<ModelProperty<?>, Object> values) { this.values = values; }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) values.get(property); }
    public boolean has(ModelProperty<?> property) { return values.containsKey(property); }
    public static Builder builder() { return new Builder(new HashMap<>()); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values;

        private Builder(Map<ModelProperty<?>, Object> values) { this.values = values; }

        /**
         * Stores any value, unlike NeoForge, which first checks it against the property's test and
         * throws on failure.
         */
        public <T> Builder with(ModelProperty<T> property, T value) { values.put(property, value); return this; }
        public ModelData build() { return new ModelData(Map.copyOf(values)); }
    }
}
