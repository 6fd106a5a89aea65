/*
 * Loads the carry animations from a JSON file on the class path and copies each one into every
 * animation file held by the GeckoLibCache, so any maid model can play them by name. injectOnce
 * guards the first injection with a volatile flag and double-checked locking, and
 * injectAfterReload repeats the injection after a resource reload. A read failure returns -1 and
 * leaves the flag false, so the next call tries again.
 */
package com.bradazo.tlmcarryon.client.event;

import com.github.tartaricacid.touhoulittlemaid.client.resource.CustomPackLoader;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.Animation;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang.MolangParser;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.file.AnimationFile;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.resource.GeckoLibCache;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.json.JsonAnimationUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ChainedJsonException;
import net.minecraft.util.GsonHelper;

/**
 * 把 winefox.carryon.animation.json 中的携带动画注入 GeckoLibCache 里的每个动画文件。
 */
public final class CarryonAnimationEvents {
    /**
     * Read through the class loader rather than the resource manager, so the file comes from the
     * classpath.
     */
    private static final String ANIMATION_FILE_CLASSPATH =
            "assets/touhoulittlemaidcarryon/animations/winefox.carryon.animation.json";
    /**
     * Must match an animation name inside the JSON file; the casting provider plays this key.
     */
    public static final String LOOP_ANIMATION_KEY = "carryon.loop";

    /**
     * 是否已完成注入。资源重载后调 injectAfterReload() 重新注入。
     */
    private static volatile boolean injected;

    /**
     * 仅在尚未注入时注入一次；动画文件读取失败时下次调用会再试。
     */
    public static void injectOnce() {
        if (injected) return;
        synchronized (CarryonAnimationEvents.class) {
            // Checked again inside the lock so that two threads passing the first check do not
            // both inject.
            if (injected) return;
            // Any result of 0 or more counts as done, including 0 when the cache holds no model
            // files yet.
            injected = injectIntoGeckoLibCache() >= 0;
        }
    }

    /**
     * A static synchronized method locks the same class monitor as the block in injectOnce, so two
     * injections never run at the same time.
     */
    public static synchronized int injectIntoGeckoLibCache() {
        AnimationFile file = readAnimationFile();
        if (file == null) {
            return -1;
        }
        int patched = 0;
        Map<ResourceLocation, AnimationFile> anims = GeckoLibCache.getInstance().getAnimations();
        for (AnimationFile modelFile : anims.values()) {
            for (Map.Entry<String, Animation> e : file.animations().entrySet()) {
                // Overwrites any animation of the same name in the model file, and all files share
                // the same Animation objects. With 2 parsed clips and 3 model files, this makes 6
                // puts and reports 3.
                modelFile.animations().put(e.getKey(), e.getValue());
            }
            patched++;
        }
        boolean hasLoop = anims.values().stream().anyMatch(f -> f.animations().containsKey(LOOP_ANIMATION_KEY));
        TouhouLittleMaidCarryon.LOGGER.info("[CarryOn] injected carry animations into {} model file(s) (loop={})", patched, hasLoop);
        return patched;
    }

    public static void injectAfterReload() {
        // Runs without checking the flag, then sets the flag from the result.
        injected = injectIntoGeckoLibCache() >= 0;
    }

    public static AnimationFile readAnimationFile() {
        try (InputStream stream = CarryonAnimationEvents.class.getClassLoader()
                .getResourceAsStream(ANIMATION_FILE_CLASSPATH)) {
            if (stream == null) {
                TouhouLittleMaidCarryon.LOGGER.warn("[CarryOn] animation resource not found: {}", ANIMATION_FILE_CLASSPATH);
                return null;
            }
            return parseAnimationFile(stream);
        } catch (IOException e) {
            TouhouLittleMaidCarryon.LOGGER.error("[CarryOn] failed to read animation file", e);
            return null;
        }
    }

    private static AnimationFile parseAnimationFile(InputStream stream) {
        AnimationFile animationFile = new AnimationFile();
        MolangParser parser = GeckoLibCache.getInstance().parser;
        JsonObject jsonObject = GsonHelper.fromJson(CustomPackLoader.GSON,
                new InputStreamReader(stream, StandardCharsets.UTF_8), JsonObject.class);
        for (Map.Entry<String, JsonElement> entry : JsonAnimationUtils.getAnimations(jsonObject)) {
            String animationName = entry.getKey();
            // Each animation is parsed separately, so a bad entry is logged and skipped while the
            // rest are kept. The returned file may therefore be partial or empty.
            try {
                Animation animation = JsonAnimationUtils.deserializeJsonToAnimation(
                        JsonAnimationUtils.getAnimation(jsonObject, animationName), parser);
                animationFile.putAnimation(animationName, animation);
            } catch (ChainedJsonException e) {
                TouhouLittleMaidCarryon.LOGGER.error("[CarryOn] failed to parse animation {}: {}", animationName, e.getMessage());
            }
        }
        return animationFile;
    }

    private CarryonAnimationEvents() {
    }

}
