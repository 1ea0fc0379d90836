// Stand-in for Minecraft's NonNullList (the host): a list that refuses null entries.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Objects;

/**
 * addAll skips the null check here, unlike Minecraft's NonNullList.
 */
public class NonNullList<E> extends ArrayList<E> {
    public static <E> NonNullList<E> create() { return new NonNullList<>(); }

    @Override public boolean add(E element) { return super.add(Objects.requireNonNull(element)); }
    @Override public void add(int index, E element) { super.add(index, Objects.requireNonNull(element)); }
    @Override public E set(int index, E element) { return super.set(index, Objects.requireNonNull(element)); }
}
