// Stand-in for Mojang's DataFixerUpper MapCodec (the host): reads and writes a value as fields of a JSON object (a failure
// throws instead of giving a DataResult).
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonObject;

public abstract class MapCodec<A> {
    public abstract A decode(JsonObject map);
    public abstract void encode(A value, JsonObject map);

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> codec = this;
        return new MapCodec<>() {
            @Override public S decode(JsonObject map) { return to.apply(codec.decode(map)); }
            @Override public void encode(S value, JsonObject map) { codec.encode(from.apply(value), map); }
        };
    }

    /** Writes no fields and always reads the same value. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override public A decode(JsonObject map) { return value; }
            @Override public void encode(A ignored, JsonObject map) {}
        };
    }
}
