// Stand-in for TLM's GeckoLib fork class GeckoLibCache (parses animations, renders nothing).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.resource;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang.MolangParser;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.file.AnimationFile;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.json.JsonAnimationUtils;
import com.github.tartaricacid.touhoulittlemaid.client.resource.CustomPackLoader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ChainedJsonException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GeckoLibCache {
    /** Host: TLM's default maid model animation file, the one the cache holds after each reload. */
    public static final ResourceLocation DEFAULT_MAID_ANIMATION =
            ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "animation/maid/default/main.animation.json");
    private static GeckoLibCache instance;
    public final MolangParser parser = new MolangParser();
    private final Map<ResourceLocation, AnimationFile> animations = new HashMap<>();

    public static synchronized GeckoLibCache getInstance() {
        if (instance == null) {
            instance = new GeckoLibCache();
            instance.reload();
        }
        return instance;
    }

    public Map<ResourceLocation, AnimationFile> getAnimations() {
        return animations;
    }

    /** Host: a client resource reload; the map is rebuilt from the shipped files, so injected animations are gone. */
    public synchronized void reload() {
        animations.clear();
        String path = "assets/" + DEFAULT_MAID_ANIMATION.getNamespace() + "/" + DEFAULT_MAID_ANIMATION.getPath();
        try (InputStream in = GeckoLibCache.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IOException("missing " + path);
            animations.put(DEFAULT_MAID_ANIMATION, parse(CustomPackLoader.GSON.fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class), parser));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host: every animation of a GeckoLib animation file, as TLM's loader reads it. */
    public static AnimationFile parse(JsonObject json, MolangParser parser) throws ChainedJsonException {
        AnimationFile file = new AnimationFile();
        for (Map.Entry<String, JsonElement> e : JsonAnimationUtils.getAnimations(json)) {
            file.putAnimation(e.getKey(), JsonAnimationUtils.deserializeJsonToAnimation(e, parser));
        }
        return file;
    }
}
