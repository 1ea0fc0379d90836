// Part of the stand-in host's launcher: finds a mod's @Mod class and @EventBusSubscriber classes by reading class files, as NeoForge's scanner does.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;

final class ModScan {
    record Subscriber(String className, Set<Dist> dists, EventBusSubscriber.Bus bus) {}

    String modClass;
    final List<Subscriber> subscribers = new ArrayList<>();
    /** Classes marked @JeiPlugin, which JEI finds in the scan data the same way. */
    final List<String> jeiPlugins = new ArrayList<>();

    private ModScan() {}

    static ModScan of(String modId) {
        ModScan scan = new ModScan();
        try {
            Path root = modRoot(modId);
            if (Files.isDirectory(root)) {
                scan.walk(root, modId);
            } else {
                try (FileSystem jar = FileSystems.newFileSystem(root)) { scan.walk(jar.getPath("/"), modId); }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (scan.modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
        return scan;
    }

    /** The class path entry whose META-INF/neoforge.mods.toml names the mod id. */
    private static Path modRoot(String modId) throws IOException {
        Enumeration<URL> tomls = ModScan.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            String toml;
            try (InputStream in = url.openStream()) { toml = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            if (!toml.matches("(?s).*modId\\s*=\\s*\"" + modId + "\".*")) continue;
            String text = url.toString();
            try {
                if (text.startsWith("jar:")) return Path.of(new URL(text.substring(4, text.indexOf("!/"))).toURI());
                return Path.of(url.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        throw new IllegalStateException("No META-INF/neoforge.mods.toml names the mod " + modId);
    }

    private void walk(Path root, String modId) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) read(Files.readAllBytes(file), modId);
        }
    }

    private void read(byte[] bytes, String modId) {
        ClassReader reader = new ClassReader(bytes);
        String name = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")) return new Values(values -> {
                    if (modId.equals(values.get("value"))) modClass = name;
                });
                if (descriptor.equals("Lmezz/jei/api/JeiPlugin;")) jeiPlugins.add(name);
                if (descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) return new Values(values -> {
                    if (!modId.equals(values.get("modid"))) return;
                    @SuppressWarnings("unchecked") List<String> dists = (List<String>) values.get("value");
                    Set<Dist> sides = EnumSet.noneOf(Dist.class);
                    if (dists == null) sides.addAll(EnumSet.allOf(Dist.class));
                    else dists.forEach(d -> sides.add(Dist.valueOf(d)));
                    Object bus = values.get("bus");
                    subscribers.add(new Subscriber(name, sides, bus == null ? EventBusSubscriber.Bus.BOTH : EventBusSubscriber.Bus.valueOf((String) bus)));
                });
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** Collects an annotation's values: plain values, enum constant names, and arrays of either. */
    private static final class Values extends AnnotationVisitor {
        private final Map<String, Object> values = new java.util.HashMap<>();
        private final java.util.function.Consumer<Map<String, Object>> done;

        Values(java.util.function.Consumer<Map<String, Object>> done) {
            super(Opcodes.ASM9);
            this.done = done;
        }
        @Override public void visit(String name, Object value) { values.put(name, value); }
        @Override public void visitEnum(String name, String descriptor, String value) { values.put(name, value); }
        @Override public AnnotationVisitor visitArray(String name) {
            List<Object> list = new ArrayList<>();
            values.put(name, list);
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override public void visit(String n, Object value) { list.add(value); }
                @Override public void visitEnum(String n, String descriptor, String value) { list.add(value); }
            };
        }
        @Override public void visitEnd() { done.accept(values); }
    }
}
