/*
 * Checks the client-facing side of the baton and the carry: shift-scroll mode switching, tooltips,
 * the outline preview shown while aiming at a block, the carry animation, the pickup emoji bubble,
 * the config screen and the English language file. Preview tests aim the player, tick once and
 * read the line boxes recorded by the game's buffer source. For that reason each one resets the
 * shared Minecraft singleton's hit result and options in finally. The language test scans the main
 * sources for message keys and requires an en_us entry for each.
 */
package com.bradazo.tlmcarryon;

import static org.junit.jupiter.api.Assertions.*;

import com.bradazo.tlmcarryon.compat.SableCompat;
import com.bradazo.tlmcarryon.entity.carry.*;
import com.bradazo.tlmcarryon.entity.chatbubble.CarryonEmojiData;
import com.bradazo.tlmcarryon.item.CommandBatonItem;
import com.github.tartaricacid.touhoulittlemaid.client.animation.gecko.magic.MagicCastingAnimationManager;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.EntityMaidRenderer;
import com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.chatbubble.*;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.*;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder.*;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.resource.GeckoLibCache;
import com.google.gson.*;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import standin.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.gui.*;

/** The config screen, mode switch, tooltip, preview, animation, emoji bubble and translations. */
class ClientTest {
    private static final Minecraft MC = Minecraft.getInstance();

    @Test
    void shiftScrollSwitchesMode() {
        TestWorld w = new TestWorld(true);
        // Without sneaking, a scroll is not consumed and the mode stays Lift. While sneaking, the
        // scroll is consumed and switches the mode to Place, with a mode_switch message and a
        // translated action-bar line.
        assertFalse(w.host.scroll(1.0));
        assertEquals(CommandBatonItem.MODE_LIFT, CommandBatonItem.getMode(w.baton));
        w.player.setShiftKeyDown(true);
        assertTrue(w.host.scroll(1.0));
        assertEquals(CommandBatonItem.MODE_PLACE, CommandBatonItem.getMode(w.baton));
        assertEquals(List.of("mode_switch"), w.messages());
        assertEquals("Switched to Mode: Place", w.player.actionBar.get(0).getString());
        // After an apple is given, a sneaking scroll is no longer consumed and the mode stays
        // Place.
        w.host.give(w.player, new ItemStack(Items.APPLE));
        assertFalse(w.host.scroll(-1.0));
        assertEquals(CommandBatonItem.MODE_PLACE, CommandBatonItem.getMode(w.baton));
    }

    /**
     * A bound baton shows four lines, the first naming the mode and the second the maid, and none
     * of them a raw tooltip key. An unbound baton's second line reads Not bound to a maid.
     */
    @Test
    void tooltipIsTranslated() {
        TestWorld w = new TestWorld(true);
        List<Component> bound = w.host.tooltip(w.baton);
        assertEquals(4, bound.size());
        assertEquals("Mode: Lift", bound.get(0).getString());
        assertTrue(bound.get(1).getString().contains(w.maid.getName().getString()), bound.get(1).getString());
        bound.forEach(c -> assertFalse(c.getString().contains("tooltip."), c.getString()));
        assertEquals("Not bound to a maid", w.host.tooltip(new TestWorld(false).baton).get(1).getString());
    }

    /**
     * Clears the recorded draws, aims the player at the north face of look, runs one tick and
     * returns the boxes drawn with the lines render type, or an empty list if none were drawn.
     */
    private static List<AABB> drawnAfterTick(TestWorld w, BlockPos look) {
        MC.renderBuffers().bufferSource().drawn.clear();
        w.host.lookAt(look, Direction.NORTH);
        w.tick(1);
        return MC.renderBuffers().bufferSource().drawn.getOrDefault(RenderType.lines(), List.of());
    }

    /**
     * Places a door's upper half above its lower half at (4,0,4) and returns the lower one.
     */
    private static BlockPos door(TestWorld w) {
        var door = Blocks.OAK_DOOR.defaultBlockState();
        w.place(4, 1, 4, door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));
        return w.place(4, 0, 4, door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
    }

    @Test
    void previewOutlinesAMultiBlock() {
        TestWorld w = new TestWorld(true);
        BlockPos lower = door(w);
        BlockPos stone = w.place(8, 0, 4, Blocks.STONE.defaultBlockState());
        try {
            List<AABB> boxes = drawnAfterTick(w, lower);
            Set<BlockPos> at = new HashSet<>();
            for (AABB b : boxes) {
                // A volume within 0.02 of 1 allows a slightly grown outline; sides of 1.002, for
                // example, give about 1.006. The floored minimum corner gives the block each box
                // outlines.
                assertEquals(1.0, (b.maxX - b.minX) * (b.maxY - b.minY) * (b.maxZ - b.minZ), 0.02); // unit box
                at.add(new BlockPos((int) Math.floor(b.minX), (int) Math.floor(b.minY), (int) Math.floor(b.minZ)));
            }
            // without Sable (the no-sable surefire run) nothing is drawn
            assertEquals(SableCompat.available() ? Set.of(lower, lower.above()) : Set.of(), at, boxes.toString());
            // Equal counts mean no block is outlined twice, and a lone stone gets no outline.
            assertEquals(at.size(), boxes.size());
            assertTrue(drawnAfterTick(w, stone).isEmpty());
        } finally {
            MC.hitResult = null;
        }
    }

    /**
     * With Sable the door shows two outlines, and each later case must suppress them: place mode,
     * a hidden GUI and a spectator player.
     */
    @Test
    void previewRefusals() {
        TestWorld w = new TestWorld(true);
        BlockPos lower = door(w);
        try {
            assertEquals(SableCompat.available() ? 2 : 0, drawnAfterTick(w, lower).size());
            CommandBatonItem.setMode(w.baton, CommandBatonItem.MODE_PLACE);
            assertTrue(drawnAfterTick(w, lower).isEmpty(), "place mode");
            CommandBatonItem.setMode(w.baton, CommandBatonItem.MODE_LIFT);
            MC.options.hideGui = true;
            assertTrue(drawnAfterTick(w, lower).isEmpty(), "hidden GUI");
            MC.options.hideGui = false;
            w.player.setSpectator(true);
            assertTrue(drawnAfterTick(w, lower).isEmpty(), "spectator");
        } finally {
            MC.options.hideGui = false;
            w.player.setSpectator(false);
            MC.hitResult = null;
        }
    }

    private static boolean cacheHasLoop() {
        // True when any cached animation file defines carryon.loop.
        return GeckoLibCache.getInstance().getAnimations().values().stream()
                .anyMatch(f -> f.animations().containsKey("carryon.loop"));
    }

    /**
     * No animation is set before the carry; picking up a pig sets exactly carryon.loop, looping,
     * and the loop must survive a resource reload in the cache.
     */
    @Test
    void carryingMaidPlaysTheLoop() {
        TestWorld w = new TestWorld(false);
        assertNull(MagicCastingAnimationManager.getAnimation(w.maid));
        Mob pig = w.host.spawn(EntityType.PIG, w.level, w.maid.getX(), 64, w.maid.getZ());
        assertTrue(CarryHelper.pickUpEntity(w.maid, pig));
        assertEquals(List.of(new AnimationBuilder.RawAnimation("carryon.loop", ILoopType.EDefaultLoopTypes.LOOP)),
                MagicCastingAnimationManager.getAnimation(w.maid).getRawAnimationList());
        assertTrue(cacheHasLoop());
        w.host.reloadResources();
        assertTrue(cacheHasLoop());
    }

    @Test
    void pickupBubbleRendersAndTravels() throws Exception {
        TestWorld w = new TestWorld(false);
        CarryChatBubbles.showPickupBubble(w.maid);
        IChatBubbleData data = w.maid.getChatBubbleManager().getChatBubbleDataCollection().values().stream()
                .filter(d -> d instanceof CarryonEmojiData).findFirst().orElseThrow();
        // The bubble lasts 300 ticks, which is 15 s at 20 ticks a second.
        assertEquals(300, data.existTick());
        var renderer = data.getRenderer(IChatBubbleRenderer.Position.CENTER);
        var graphics = new EntityGraphics();
        renderer.render(new EntityMaidRenderer(), graphics);
        // Rendering blits one 40×40 emoji at 0,0 over the TYPE_2 background.
        assertEquals(List.of("touhoulittlemaidcarryon:textures/chat_bubble/maid_emoji/emoji_0-40x40.png 0,0 40x40"), graphics.blits);
        assertEquals(IChatBubbleData.TYPE_2, renderer.getBackgroundTexture());
        var serializer = ChatBubbleRegister.SERIALIZERS.get(CarryonEmojiData.ID);
        var buf = new FriendlyByteBuf(Unpooled.buffer());
        // Writing the bubble and reading it back through the registered serializer must yield a
        // CarryonEmojiData.
        serializer.writeToBuff(buf, data);
        assertInstanceOf(CarryonEmojiData.class, serializer.readFromBuff(buf));
        assertNotNull(resource("textures/chat_bubble/maid_emoji/emoji_0-40x40.png"));
    }

    /**
     * The seven config option names: the screen must show one line for each, and each needs a
     * configuration key in en_us.
     */
    private static final List<String> CONFIG_PATHS = List.of("allowCarryBlocks", "allowCarryEntities",
            "commandMaxDistance", "glueGroupMaxBlocks", "glueQueryRadius", "multiblockClusterLimit", "anchorMode");

    @Test
    void configScreenListsTranslatedEntries() {
        var container = Host.get().container;
        // Builds the screen from the mod container's registered factory with no parent screen. Its
        // lines must show translated text, never a raw key.
        var screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
        List<String> lines = assertInstanceOf(ConfigurationScreen.class, screen).lines();
        assertEquals(7, lines.size(), lines.toString());
        lines.forEach(l -> assertFalse(l.contains("touhoulittlemaidcarryon."), l));
        String anchor = lines.stream().filter(l -> l.startsWith("Anchor block")).findFirst().orElseThrow();
        for (Config.AnchorMode m : Config.AnchorMode.values()) { // five choices, translated (no raw key above)
            assertTrue(anchor.contains(m.getTranslatedName().getString()), anchor);
        }
    }

    private static java.net.URL resource(String path) {
        // Looks path up under the mod's asset folder on the test classpath and returns null when
        // it is absent.
        return ClientTest.class.getClassLoader().getResource("assets/touhoulittlemaidcarryon/" + path);
    }

    @Test
    void everyKeyHasAnEnglishEntryAndTheBatonHasArt() throws Exception {
        JsonObject lang = new Gson().fromJson(new String(resource("lang/en_us.json").openStream().readAllBytes(),
                StandardCharsets.UTF_8), JsonObject.class);
        Set<String> keys = new TreeSet<>();
        // For message(x, "busy") the short name becomes
        // message.touhoulittlemaidcarryon.baton.busy. The second pattern takes full keys under
        // message., tooltip. or the configuration prefix as written.
        Pattern message = Pattern.compile("\\bmessage\\(\\w+, \"([a-z0-9_]+)\"");
        Pattern literal = Pattern.compile("\"((?:message|tooltip|touhoulittlemaidcarryon\\.configuration)\\.[A-Za-z0-9_.]+)\"");
        // The relative path requires the working directory to be the project root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                String src = Files.readString(f);
                for (Matcher m : List.of(message.matcher(src), literal.matcher(src))) {
                    while (m.find()) {
                        String k = m.group(1).contains(".") ? m.group(1) : "message.touhoulittlemaidcarryon.baton." + m.group(1);
                        if (!k.endsWith(".") && !k.endsWith("_")) keys.add(k); // dynamic prefixes are expanded below
                    }
                }
            }
        }
        // Requiring more than 20 keys guards against a scan that silently finds nothing.
        assertTrue(keys.size() > 20, keys.toString());
        // Keys built at runtime are added by hand: the two mode tooltips, structure_fail_1 to 5,
        // each anchor mode's name, each config path, and the item and task names.
        for (int i = 0; i < 2; i++) keys.add("tooltip.touhoulittlemaidcarryon.baton.mode." + i);
        for (int i = 1; i <= 5; i++) keys.add("message.touhoulittlemaidcarryon.baton.structure_fail_" + i);
        for (Config.AnchorMode m : Config.AnchorMode.values()) keys.add(TestWorld.key(m.getTranslatedName()));
        CONFIG_PATHS.forEach(p -> keys.add("touhoulittlemaidcarryon.configuration." + p));
        keys.add("item.touhoulittlemaidcarryon.command_baton");
        keys.add("task.touhoulittlemaidcarryon.carry");
        // Lists every missing key at once instead of failing on the first.
        assertEquals(List.of(), keys.stream().filter(k -> !lang.has(k)).toList(), "missing in en_us");
        assertNotNull(resource("models/item/command_baton.json"));
        assertNotNull(resource("textures/item/command_baton.png"));
    }
}
