// Stand-in for Minecraft's InteractionResultHolder (the host): a use's outcome with the resulting object.
package net.minecraft.world;

/**
 * Lacks Minecraft's fail factory; a FAIL holder comes only from the constructor.
 */
public record InteractionResultHolder<T>(InteractionResult result, T object) {
    public InteractionResult getResult() { return result; }
    public T getObject() { return object; }
    public static <T> InteractionResultHolder<T> success(T value) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, value); }
    public static <T> InteractionResultHolder<T> consume(T value) { return new InteractionResultHolder<>(InteractionResult.CONSUME, value); }
    public static <T> InteractionResultHolder<T> pass(T value) { return new InteractionResultHolder<>(InteractionResult.PASS, value); }
    public static <T> InteractionResultHolder<T> sidedSuccess(T value, boolean clientSide) { return clientSide ? success(value) : consume(value); }
}
