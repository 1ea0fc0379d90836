// Stand-in for NeoForge's ICondition (the host): a load condition on data. Data lists its conditions under
// "neoforge:conditions", each naming its type (a registered condition codec) and that type's fields.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface ICondition {
    String DEFAULT_FIELD = "neoforge:conditions";

    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** Whether the data element may load: every condition it lists holds (stand-in form of the DynamicOps one: JSON only). */
    static boolean conditionsMatched(JsonElement element) {
        if (!element.isJsonObject() || !element.getAsJsonObject().has(DEFAULT_FIELD)) return true;
        for (JsonElement entry : element.getAsJsonObject().getAsJsonArray(DEFAULT_FIELD)) {
            JsonObject condition = entry.getAsJsonObject();
            ResourceLocation type = ResourceLocation.parse(condition.get("type").getAsString());
            MapCodec<? extends ICondition> codec = NeoForgeRegistries.CONDITION_SERIALIZERS.get(type);
            if (codec == null) throw new IllegalArgumentException("Unknown condition type " + type);
            if (!codec.decode(condition).test(IContext.EMPTY)) return false;
        }
        return true;
    }

    interface IContext {
        IContext EMPTY = new IContext() {};
    }
}
