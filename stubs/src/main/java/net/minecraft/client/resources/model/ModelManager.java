// Stand-in for Minecraft's ModelManager and model bakery (the host): bakes the block-model JSON files
// (assets/<ns>/models/<path>.json: parent, textures, elements with from/to, rotation and faces) into quads.
// Block states find their model through their blockstates file. Only models asked for at bake time exist afterwards;
// any other id gives the missing model (a full cube).
package net.minecraft.client.resources.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = bake(JsonParser.parseString("{\"elements\":[{\"from\":[0,0,0],\"to\":[16,16,16],\"faces\":"
            + "{\"down\":{},\"up\":{},\"north\":{},\"south\":{},\"west\":{},\"east\":{}}}]}").getAsJsonObject());

    public BakedModel getModel(ModelResourceLocation id) { return models.getOrDefault(id, missing); }
    /** Stand-in: every model baked, by id (what NeoForge's baking events hand out). */
    public Map<ModelResourceLocation, BakedModel> getModels() { return models; }

    /** The resource reload's model step: bakes each id from its JSON file (missing file: the missing model). */
    public void bake(Collection<ModelResourceLocation> ids) {
        models.clear();
        for (ModelResourceLocation id : ids) {
            JsonObject variant = variant(id);
            JsonObject json = variant == null ? null : load(ResourceLocation.parse(variant.get("model").getAsString()));
            // The variant's uvlock flag is ignored, so textures turn with the model; Minecraft
            // keeps them aligned to the world when uvlock is set.
            models.put(id, json == null ? missing : rotated(bake(json), variant.has("x") ? variant.get("x").getAsInt() : 0, variant.has("y") ? variant.get("y").getAsInt() : 0));
        }
    }

    /** A standalone id names its model file. A block state's id (block id#prop=value,...) finds its model in
     *  assets/<ns>/blockstates/<path>.json: the first variant whose pairs the state all has (no multipart here). */
    private static JsonObject variant(ModelResourceLocation id) {
        if (id.variant().equals(ModelResourceLocation.STANDALONE_VARIANT)) {
            JsonObject standalone = new JsonObject();
            standalone.addProperty("model", id.id().toString());
            return standalone;
        }
        String path = "assets/" + id.id().getNamespace() + "/blockstates/" + id.id().getPath() + ".json";
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject variants = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("variants");
            if (variants == null) return null;
            List<String> values = List.of(id.variant().split(","));
            for (var variant : variants.entrySet()) {
                if (!variant.getKey().isEmpty() && !values.containsAll(List.of(variant.getKey().split(",")))) continue;
                // A weighted list always gives its first entry, where Minecraft picks one per
                // position by weight.
                return (variant.getValue().isJsonArray() ? variant.getValue().getAsJsonArray().get(0) : variant.getValue()).getAsJsonObject();
            }
            return null;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A variant's turns, in degrees, about X and then Y (as vanilla's block model rotation), applied to quads and cull faces. */
    private static BakedModel rotated(BakedModel model, int x, int y) {
        if (x == 0 && y == 0) return model;
        Matrix4f turn = new Matrix4f().translation(.5f, .5f, .5f).rotateY((float) Math.toRadians(-y)).rotateX((float) Math.toRadians(-x)).translate(-.5f, -.5f, -.5f);
        Map<Direction, List<BakedQuad>> quads = new HashMap<>();
        List<Direction> sides = new ArrayList<>(List.of(Direction.values()));
        sides.add(null);
        for (Direction side : sides)
            for (BakedQuad quad : model.getQuads(null, side, null)) {
                int[] v = quad.getVertices().clone();
                for (int i = 0; i < 4; i++) {
                    Vector3f p = turn.transformPosition(new Vector3f(Float.intBitsToFloat(v[i * 8]), Float.intBitsToFloat(v[i * 8 + 1]), Float.intBitsToFloat(v[i * 8 + 2])));
                    v[i * 8] = Float.floatToRawIntBits(p.x);
                    v[i * 8 + 1] = Float.floatToRawIntBits(p.y);
                    v[i * 8 + 2] = Float.floatToRawIntBits(p.z);
                }
                quads.computeIfAbsent(side == null ? null : turned(turn, side), d -> new ArrayList<>())
                        .add(new BakedQuad(v, quad.getTintIndex(), turned(turn, quad.getDirection()), quad.getSprite(), quad.isShade()));
            }
        return (state, side, random) -> quads.getOrDefault(side, List.of());
    }

    private static Direction turned(Matrix4f turn, Direction direction) {
        Vector3f n = turn.transformDirection(new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ()));
        return Direction.getNearest(n.x, n.y, n.z);
    }

    private static JsonObject load(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json";
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject parent = json.has("parent") ? load(ResourceLocation.parse(json.get("parent").getAsString())) : null;
            if (parent == null) return json;
            // The child's textures are added to the parent's; its elements, if any, replace the parent's.
            JsonObject textures = parent.has("textures") ? parent.getAsJsonObject("textures") : new JsonObject();
            if (json.has("textures")) json.getAsJsonObject("textures").entrySet().forEach(e -> textures.add(e.getKey(), e.getValue()));
            parent.add("textures", textures);
            if (json.has("elements")) parent.add("elements", json.get("elements"));
            return parent;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static BakedModel bake(JsonObject json) {
        Map<Direction, List<BakedQuad>> culled = new HashMap<>();
        List<BakedQuad> unculled = new ArrayList<>();
        JsonObject textures = json.has("textures") ? json.getAsJsonObject("textures") : new JsonObject();
        if (json.has("elements")) for (JsonElement e : json.getAsJsonArray("elements")) {
            JsonObject element = e.getAsJsonObject();
            Vector3f from = vec(element.getAsJsonArray("from")), to = vec(element.getAsJsonArray("to"));
            for (var face : element.getAsJsonObject("faces").entrySet()) {
                Direction side = Direction.byName(face.getKey());
                JsonObject f = face.getValue().getAsJsonObject();
                BakedQuad quad = quad(element, from, to, side, f, sprite(textures, f));
                if (f.has("cullface")) culled.computeIfAbsent(Direction.byName(f.get("cullface").getAsString()), d -> new ArrayList<>()).add(quad);
                else unculled.add(quad);
            }
        }
        return (state, side, random) -> side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    private static TextureAtlasSprite sprite(JsonObject textures, JsonObject face) {
        String ref = face.has("texture") ? face.get("texture").getAsString() : "missingno";
        for (int i = 0; i < 8 && ref.startsWith("#") && textures.has(ref.substring(1)); i++) ref = textures.get(ref.substring(1)).getAsString();
        return new TextureAtlasSprite(ResourceLocation.tryParse(ref.replace("#", "")));
    }

    /** The face's corners in vanilla's order, turned by the element's rotation, in block units, with the face uv. */
    private static BakedQuad quad(JsonObject element, Vector3f from, Vector3f to, Direction side, JsonObject face, TextureAtlasSprite sprite) {
        float x0 = from.x, y0 = from.y, z0 = from.z, x1 = to.x, y1 = to.y, z1 = to.z;
        float[][] corners = switch (side) {
            case DOWN -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        // Without a uv the whole 0..16 square is used, where Minecraft derives the uv from the
        // element's bounds on that face.
        float[] uv = face.has("uv") ? new float[] {face.getAsJsonArray("uv").get(0).getAsFloat(), face.getAsJsonArray("uv").get(1).getAsFloat(),
                face.getAsJsonArray("uv").get(2).getAsFloat(), face.getAsJsonArray("uv").get(3).getAsFloat()} : new float[] {0, 0, 16, 16};
        // The face's own rotation field is ignored, so its uv is never turned as Minecraft turns
        // it.
        float[][] uvs = {{uv[0], uv[1]}, {uv[0], uv[3]}, {uv[2], uv[3]}, {uv[2], uv[1]}};
        JsonObject rotation = element.has("rotation") ? element.getAsJsonObject("rotation") : null;
        int[] vertices = new int[32];
        for (int i = 0; i < 4; i++) {
            Vector3f p = new Vector3f(corners[i]);
            if (rotation != null) {
                Vector3f origin = vec(rotation.getAsJsonArray("origin"));
                // The rotation's rescale flag is ignored; Minecraft stretches rescaled elements to
                // keep their extent across the block.
                float angle = (float) Math.toRadians(rotation.get("angle").getAsFloat());
                p.sub(origin);
                switch (rotation.get("axis").getAsString()) {
                    case "x" -> p.rotateX(angle);
                    case "y" -> p.rotateY(angle);
                    default -> p.rotateZ(angle);
                }
                p.add(origin);
            }
            p.div(16);
            vertices[i * 8] = Float.floatToRawIntBits(p.x);
            vertices[i * 8 + 1] = Float.floatToRawIntBits(p.y);
            vertices[i * 8 + 2] = Float.floatToRawIntBits(p.z);
            vertices[i * 8 + 3] = -1;
            vertices[i * 8 + 4] = Float.floatToRawIntBits(sprite.getU(uvs[i][0] / 16));
            vertices[i * 8 + 5] = Float.floatToRawIntBits(sprite.getV(uvs[i][1] / 16));
        }
        return new BakedQuad(vertices, face.has("tintindex") ? face.get("tintindex").getAsInt() : -1, side, sprite,
                !element.has("shade") || element.get("shade").getAsBoolean());
    }

    private static Vector3f vec(JsonArray a) { return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()); }
}
