// Stand-in for JEI's startup (the host): constructs the @JeiPlugin classes and, while the client is in a world, runs a
// runtime whose ingredient list starts with one default stack per registered item.
package mezz.jei.library.startup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class JeiStarter {
    private static IngredientManager running;
    private final List<IModPlugin> plugins = new ArrayList<>();

    /** Starts with each client login and stops with each logout. */
    public static void listen(List<String> pluginClasses) {
        JeiStarter starter = new JeiStarter();
        for (String name : pluginClasses) {
            try {
                starter.plugins.add((IModPlugin) Class.forName(name).getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct JEI plugin " + name, e);
            }
        }
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> starter.start());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> starter.stop());
    }

    private void start() {
        running = new IngredientManager();
        for (Item item : BuiltInRegistries.ITEM) if (item != net.minecraft.world.item.Items.AIR) running.stacks.add(new ItemStack(item));
        IJeiRuntime runtime = () -> running;
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(runtime));
    }

    private void stop() {
        plugins.forEach(IModPlugin::onRuntimeUnavailable);
        running = null;
    }

    /** The running ingredient manager, or null while JEI's runtime is not running. */
    public static IIngredientManager ingredientManager() { return running; }

    /**
     * Every ingredient is treated as an item stack here: other types list nothing, and add and
     * remove ignore their type argument and cast to ItemStack, unlike JEI, which keeps a list for
     * each registered ingredient type.
     */
    private static final class IngredientManager implements IIngredientManager {
        private final List<ItemStack> stacks = new ArrayList<>();

        @SuppressWarnings("unchecked")
        @Override public <V> Collection<V> getAllIngredients(IIngredientType<V> type) {
            return type == VanillaTypes.ITEM_STACK ? (Collection<V>) List.copyOf(stacks) : List.of();
        }

        @Override public <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
            for (V ingredient : ingredients) {
                ItemStack stack = (ItemStack) ingredient;
                if (stacks.stream().noneMatch(listed -> ItemStack.isSameItemSameComponents(listed, stack))) stacks.add(stack);
            }
        }

        @Override public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
            for (V ingredient : ingredients) stacks.removeIf(listed -> ItemStack.isSameItemSameComponents(listed, (ItemStack) ingredient));
        }
    }
}
