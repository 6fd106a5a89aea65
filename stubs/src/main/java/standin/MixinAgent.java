// Stand-in: host-only java agent that boots Mixin with standin.MixinService, as NeoForge/FML's launcher does.
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Java agent entry point that starts Mixin on the client side and registers each config named
 * under a [[mixins]] table of every META-INF/neoforge.mods.toml on the system class path. It then
 * pushes the environment through the INIT and DEFAULT phases by reflection before the transformer
 * is created. The installed ClassFileTransformer hands each first load of a class that is not
 * skipped and not on the bootstrap loader to Mixin, and halts the process with status 1 if that
 * throws.
 */
public final class MixinAgent {
    /** The process's own stderr: surefire swaps System.err for a buffered channel that a halt would lose. */
    static final PrintStream ERR = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
    private static final Pattern CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\".*");
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/slf4j/", "org/apache/", "org/junit/", "org/opentest4j/",
            "org/apiguardian/", "io/netty/", "org/joml/", "net/jodah/", "net/neoforged/bus/", "standin/Mixin",
            "standin/GlobalPropertyService"};

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        List<String> configs = configs();
        configs.forEach(Mixins::addConfiguration);
        ERR.println("[standin-mixin] mixin configs: " + configs);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null || skipped(name)) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    if (out == null || Arrays.equals(out, bytes)) {
                        return null;
                    }
                    ERR.println("[standin-mixin] applied mixins to " + dotted);
                    return out;
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unpatched: stop instead.
                    ERR.println("[standin-mixin] transforming " + name + " failed:");
                    t.printStackTrace(ERR);
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The config="..." entries of each [[mixins]] table in the META-INF/neoforge.mods.toml files, as FML reads them. */
    private static List<String> configs() throws Exception {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.strip();
                    if (line.startsWith("[")) {
                        inMixins = line.equals("[[mixins]]");
                    } else if (inMixins) {
                        Matcher matcher = CONFIG.matcher(line);
                        if (matcher.matches()) {
                            configs.add(matcher.group(1));
                        }
                    }
                }
            }
        }
        return configs;
    }
}
