// Stand-in for Create's SimpleRegistry (the host): values registered per key, such as a behaviour per block.
package com.simibubi.create.api.registry;

import java.util.IdentityHashMap;
import java.util.Map;

public class SimpleRegistry<K, V> {
    private final Map<K, V> values = new IdentityHashMap<>();

    public static <K, V> SimpleRegistry<K, V> create() { return new SimpleRegistry<>(); }

    public void register(K key, V value) {
        if (values.putIfAbsent(key, value) != null) throw new IllegalArgumentException("Already registered: " + key);
    }

    public V get(K key) { return values.get(key); }
}
