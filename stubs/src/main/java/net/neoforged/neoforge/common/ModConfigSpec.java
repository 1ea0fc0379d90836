// Stand-in for NeoForge's ModConfigSpec (the host): a config made of named values with defaults and ranges. The
// stand-in keeps the values in memory (no file); set() changes a value as editing the file would.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();

        /**
         * The comment text is dropped here, while NeoForge writes it above the value in the config
         * file.
         */
        public Builder comment(String... comment) { return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { path.removeLast(); return this; }

        private <T, V extends ConfigValue<T>> V add(V value) { values.add(value); return value; }
        private String name(String name) { return path.isEmpty() ? name : String.join(".", path) + "." + name; }

        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(name(name), defaultValue, v -> true)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(name(name), defaultValue, v -> v >= min && v <= max));
        }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(name(name), defaultValue, v -> v >= min && v <= max));
        }
        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<T> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.value = defaultValue;
        }

        /**
         * This returns the default before any load, unlike NeoForge, which throws if the config
         * has not been loaded yet.
         */
        @Override public T get() { return value; }
        /** A value out of range is corrected to the default, as NeoForge does when it loads the file. */
        public void set(T newValue) { value = valid.test(newValue) ? newValue : defaultValue; }
        /**
         * Nothing is written here, whereas NeoForge saves the value to the config file.
         */
        public void save() {}
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean defaultValue, Predicate<Boolean> valid) { super(path, defaultValue, valid); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double defaultValue, Predicate<Double> valid) { super(path, defaultValue, valid); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer defaultValue, Predicate<Integer> valid) { super(path, defaultValue, valid); }
    }
}
