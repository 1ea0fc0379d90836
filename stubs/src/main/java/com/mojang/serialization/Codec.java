// Stand-in for Mojang's DataFixerUpper Codec (the host): reads and writes a value as JSON (the real one works over any
// DynamicOps and reports failures as DataResult; here a failure throws).
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    Codec<String> STRING = of(JsonElement::getAsString, JsonPrimitive::new);

    A decode(JsonElement json);
    JsonElement encode(A value);

    static <A> Codec<A> of(Function<JsonElement, A> decoder, Function<A, JsonElement> encoder) {
        return new Codec<>() {
            @Override public A decode(JsonElement json) { return decoder.apply(json); }
            @Override public JsonElement encode(A value) { return encoder.apply(value); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(json -> to.apply(decode(json)), value -> encode(from.apply(value)));
    }

    /** The value as one named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override public A decode(com.google.gson.JsonObject map) {
                if (!map.has(name)) throw new IllegalArgumentException("No key " + name + " in " + map);
                return codec.decode(map.get(name));
            }
            @Override public void encode(A value, com.google.gson.JsonObject map) { map.add(name, codec.encode(value)); }
        };
    }
}
