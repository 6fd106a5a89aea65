// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Map<String, String> language;

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object... args) { this.key = key; this.args = args == null ? new Object[0] : args; }

    public String getKey() { return key; }

    /** Translates the key (the key itself when missing) and fills %s / %n$s with the args. */
    @Override public String resolve() {
        String fmt = translate(key);
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(fmt);
        int last = 0, next = 0;
        while (m.find()) {
            sb.append(fmt, last, m.start());
            last = m.end();
            String conv = m.group(2);
            if ("%".equals(conv) && m.group(1) == null) { sb.append('%'); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (!"s".equals(conv) || i < 0 || i >= args.length) return fmt; // malformed: shown raw, like Minecraft
            Object a = args[i];
            sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        return sb.append(fmt.substring(last)).toString();
    }

    /** The en_us text for a key, or the key. Loads every assets/<ns>/lang/en_us.json on java.class.path once. */
    public static String translate(String key) {
        Map<String, String> lang = language;
        if (lang == null) language = lang = loadLanguage();
        return lang.getOrDefault(key, key);
    }

    private static Map<String, String> loadLanguage() {
        Map<String, String> out = new HashMap<>();
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator)) scan(Paths.get(e), out);
        return out;
    }

    private static void scan(Path root, Map<String, String> out) {
        try {
            if (Files.isDirectory(root)) {
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(root.resolve("assets"))) {
                    for (Path ns : namespaces) {
                        Path f = ns.resolve("lang").resolve("en_us.json");
                        if (Files.isRegularFile(f)) try (Reader r = Files.newBufferedReader(f)) { read(r, out); }
                    }
                }
            } else try (JarFile jar = new JarFile(root.toFile())) {
                for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator)
                    if (LANG_ENTRY.matcher(e.getName()).matches())
                        try (Reader r = new InputStreamReader(jar.getInputStream(e), StandardCharsets.UTF_8)) { read(r, out); }
                Manifest mf = jar.getManifest(); // manifest-only classpath jars (e.g. surefire)
                String cp = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (cp != null) for (String entry : cp.trim().split("\\s+")) scan(Paths.get(root.toUri().resolve(entry)), out);
            }
        } catch (Exception ignored) {
        }
    }

    private static void read(Reader r, Map<String, String> out) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
            if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
    }

    /**
     * No fallback text is kept, while Minecraft's equality also compares the fallback string.
     */
    @Override public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
