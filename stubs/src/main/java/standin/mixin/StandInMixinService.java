// Part of the stand-in host's launcher: it does NeoForge's mixin loading for the mod (the Mixin service).
package standin.mixin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * The Mixin service of the stand-in launcher: it tells Mixin where class bytes and classes come
 * from (the system class loader, which holds the whole class path here), which side runs (through
 * {@link StandInPlatformAgent}: Mixin asks its platform agents for the side), and takes
 * the transformer factory Mixin offers, as NeoForge's ModLauncher service does.
 */
public final class StandInMixinService extends MixinServiceAbstract {
    static final String NAME = "StandIn/NeoForge";

    /** The transformer factory Mixin offers while it boots; the agent builds the transformer from it. */
    private static volatile IMixinTransformerFactory transformerFactory;
    /** Mixin's phase switch, handed over when its environment starts. */
    private static volatile IConsumer<MixinEnvironment.Phase> phaseConsumer;

    private final ClassProvider classProvider = new ClassProvider();
    private final BytecodeProvider bytecodeProvider = new BytecodeProvider();
    private final IContainerHandle primaryContainer = new ContainerHandleVirtual(NAME);

    /** Mixin creates services through their public no-argument constructor. */
    public StandInMixinService() {
    }

    static IMixinTransformerFactory transformerFactory() {
        return transformerFactory;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isValid() {
        // Always valid here, whereas ModLauncher's own service counts as valid only when
        // ModLauncher is running.
        return true;
    }

    @Override
    public void offer(final IMixinInternal internal) {
        super.offer(internal);
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
    }

    /**
     * Mixin hands over its phase switch when its environment starts. Deprecated in Mixin, but it is
     * how ModLauncher's service (the one NeoForge runs) moves Mixin to the DEFAULT phase too.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void wire(final MixinEnvironment.Phase phase, final IConsumer<MixinEnvironment.Phase> consumer) {
        super.wire(phase, consumer);
        phaseConsumer = consumer;
    }

    /** Moves Mixin on to the given phase, as the real launcher does once the game is about to start. */
    static void gotoPhase(final MixinEnvironment.Phase phase) {
        final IConsumer<MixinEnvironment.Phase> consumer = phaseConsumer;
        if (consumer == null) {
            throw new IllegalStateException("Mixin has not handed its phase switch to the stand-in service");
        }
        consumer.accept(phase);
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() {
        return MixinEnvironment.CompatibilityLevel.JAVA_8;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this.classProvider;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this.bytecodeProvider;
    }

    /** No other transformers run before Mixin here; Mixin accepts a null provider. */
    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return ClassTracker.INSTANCE;
    }

    /** No audit trail; Mixin accepts null. */
    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of(StandInPlatformAgent.class.getName());
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return this.primaryContainer;
    }

    @Override
    public InputStream getResourceAsStream(final String name) {
        final InputStream system = ClassLoader.getSystemResourceAsStream(name);
        if (system != null) {
            return system;
        }
        final ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context.getResourceAsStream(name) : null;
    }

    @Override
    protected ILogger createLogger(final String name) {
        return new StandInMixinLogger(name);
    }

    /** Loads classes through the system class loader, which holds the class path. */
    private static final class ClassProvider implements IClassProvider {
        @Override
        @Deprecated
        public URL[] getClassPath() {
            final List<URL> urls = new ArrayList<>();
            for (final String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    try {
                        urls.add(new File(entry).toURI().toURL());
                    } catch (final MalformedURLException ignored) {
                        // An entry that is no path cannot hold classes either.
                    }
                }
            }
            return urls.toArray(new URL[0]);
        }

        @Override
        public Class<?> findClass(final String name) throws ClassNotFoundException {
            return Class.forName(name, true, ClassLoader.getSystemClassLoader());
        }

        @Override
        public Class<?> findClass(final String name, final boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
        }

        @Override
        public Class<?> findAgentClass(final String name, final boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, StandInMixinService.class.getClassLoader());
        }
    }

    /** Reads untransformed class bytes from the system class loader's resources. */
    private static final class BytecodeProvider implements IClassBytecodeProvider {
        @Override
        public ClassNode getClassNode(final String name) throws ClassNotFoundException, IOException {
            return this.getClassNode(name, true, ClassReader.EXPAND_FRAMES);
        }

        @Override
        public ClassNode getClassNode(final String name, final boolean runTransformers)
            throws ClassNotFoundException, IOException {
            return this.getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
        }

        @Override
        public ClassNode getClassNode(final String name, final boolean runTransformers, final int readerFlags)
            throws ClassNotFoundException, IOException {
            // The runTransformers argument is ignored: the raw bytes from the class path are
            // always read, while ModLauncher's provider first runs its other transformers on the
            // class when asked to.
            final String resource = name.replace('.', '/') + ".class";
            InputStream in = ClassLoader.getSystemResourceAsStream(resource);
            if (in == null) {
                final ClassLoader context = Thread.currentThread().getContextClassLoader();
                if (context != null) {
                    in = context.getResourceAsStream(resource);
                }
            }
            if (in == null) {
                throw new ClassNotFoundException(name.replace('/', '.'));
            }
            final byte[] bytes;
            try (InputStream stream = in) {
                bytes = stream.readAllBytes();
            }
            final ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, readerFlags);
            return node;
        }
    }

    /**
     * Which classes the JVM has already defined, so that Mixin can report a target that was loaded
     * before its mixins could be applied ("loaded too early") instead of silently missing it.
     */
    static final class ClassTracker implements IClassTracker {
        static final ClassTracker INSTANCE = new ClassTracker();

        private final Set<String> loaded = ConcurrentHashMap.newKeySet();

        private ClassTracker() {
        }

        void markLoaded(final String name) {
            this.loaded.add(name.replace('/', '.'));
        }

        /**
         * Mixin registers each mixin class here. Nothing needs keeping: Mixin's transformer itself
         * refuses a direct load of a mixin class, and the agent reports that refusal.
         */
        @Override
        public void registerInvalidClass(final String name) {
        }

        @Override
        public boolean isClassLoaded(final String name) {
            // Answers only from names given to markLoaded, with slashes turned into dots, so a
            // class the JVM defined without that call is reported as not loaded.
            return this.loaded.contains(name.replace('/', '.'));
        }

        @Override
        public String getClassRestrictions(final String name) {
            return "";
        }
    }
}
