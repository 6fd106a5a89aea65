// Stand-in for FML's net.neoforged.fml.ModList: the launcher decides which mods are present.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host: set the present mods before anything reads them. */
    public void setLoaded(Set<String> mods) {
        loaded.clear();
        loaded.addAll(mods);
    }
}
