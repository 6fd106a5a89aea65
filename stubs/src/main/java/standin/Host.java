// The stand-in host's launcher (stubs/ host only; plays the parts of FML, NeoForge, TLM and the Minecraft client):
// boots one singleplayer world per JVM and lets a caller do what a player does.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidAndItemTransformEvent;
import com.github.tartaricacid.touhoulittlemaid.client.animation.gecko.magic.MagicCastingAnimationManager;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.resource.GeckoLibCache;
import com.mojang.blaze3d.vertex.PoseStack;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static Host instance;

    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final CreativeModeTab toolsTab = new CreativeModeTab();
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    public final MinecraftServer server;
    public final Camera camera = new Camera();

    /** Boots once per JVM: optional mods from -Dstandin.mods (default "sable"), comma separated. */
    public static synchronized Host get() {
        if (instance == null) {
            instance = new Host(System.getProperty("standin.mods", "sable"));
        }
        return instance;
    }

    private Host(String optionalMods) {
        // 1. which mods are present, before anything reads ModList
        String toml = readResource("META-INF/neoforge.mods.toml");
        Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!m.find()) {
            throw new IllegalStateException("no modId in neoforge.mods.toml");
        }
        String modId = m.group(1);
        // FML finds each mod from its jar's metadata; here the loaded set is only these fixed ids,
        // the first modId found in the toml and the names from the system property, blanks
        // skipped.
        Set<String> mods = new HashSet<>(Set.of("minecraft", "neoforge", "touhou_little_maid", modId));
        Arrays.stream(optionalMods.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(mods::add);
        ModList.get().setLoaded(mods);
        FMLEnvironment.dist = Dist.CLIENT;
        forceInit(Blocks.class, Items.class, EntityType.class, EntityMaid.class, GlueEntity.class);

        // 2-3. find the mod's classes the way FML and TLM do, and start them
        container = new ModContainer(modId);
        List<Class<?>> mains = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        List<Class<?>> extensions = new ArrayList<>();
        for (String name : modClassNames()) {
            Set<String> annotations = annotationsOf(name);
            if (annotations.contains("Lnet/neoforged/fml/common/Mod;")) {
                mains.add(load(name));
            }
            if (annotations.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                subscribers.add(load(name));
            }
            if (annotations.contains("Lcom/github/tartaricacid/touhoulittlemaid/api/LittleMaidExtension;")) {
                extensions.add(load(name));
            }
        }
        mains.sort((a, b) -> Integer.compare(a.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0,
                b.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
        for (Class<?> main : mains) {
            if (Arrays.asList(main.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT)) {
                construct(main);
            }
        }
        for (Class<?> sub : subscribers) {
            EventBusSubscriber a = sub.getAnnotation(EventBusSubscriber.class);
            if (Arrays.asList(a.value()).contains(Dist.CLIENT)) {
                (a.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(sub);
            }
        }

        // 4. mod-bus events
        modBus.post(new RegisterEvent());
        // Only two tabs get a contents event here, while the game posts one for every tab.
        modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES, toolsTab));
        modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.BUILDING_BLOCKS, new CreativeModeTab()));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientReloadListenersEvent(reloadListeners));
        for (Class<?> ext : extensions) {
            ILittleMaid maid = (ILittleMaid) newInstance(ext);
            maid.addMaidTask(new TaskManager());
            maid.registerTaskData(new TaskDataRegister());
            maid.registerMagicCastingAnimation(new MagicCastingAnimationManager());
            maid.registerChatBubble(new ChatBubbleRegister());
        }

        // 5. the integrated server and the client's first resource reload
        server = new MinecraftServer();
        Minecraft.getInstance().level = server.overworld();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        reloadResources();
    }

    public ServerLevel overworld() {
        return server.overworld();
    }

    public void reloadResources() {
        GeckoLibCache.getInstance().reload();
        for (PreparableReloadListener listener : reloadListeners) {
            // Each listener reloads at once on this thread, while the game runs reload listeners
            // through asynchronous prepare and apply steps.
            listener.onResourceManagerReload(ResourceManager.CLASSPATH);
        }
    }

    // ---- 6. what a player does ----

    public Player spawnPlayer(String name, double x, double y, double z) {
        Player player = new Player(overworld(), name);
        player.setPos(x, y, z);
        overworld().addFreshEntity(player);
        Minecraft.getInstance().player = player;
        return player;
    }

    public EntityMaid spawnMaid(Player owner, double x, double y, double z) {
        EntityMaid maid = EntityMaid.TYPE.create(owner.level());
        maid.setOwnerUUID(owner.getUUID());
        maid.setPos(x, y, z);
        owner.level().addFreshEntity(maid);
        return maid;
    }

    public <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        T entity = type.create(level);
        entity.setPos(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    public void give(Player player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** Right-click on a block face with the held item. */
    public InteractionResult useOn(Player player, BlockPos pos, Direction face) {
        ItemStack stack = player.getMainHandItem();
        // Goes straight to the item's useOn, skipping the block's own use and the
        // right-click-block event that the game runs first.
        return stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false)));
    }

    /** Right-click on an entity: the interact event first; unless cancelled, the held item's own handling. */
    public InteractionResult interact(Player player, Entity target) {
        // The game asks the target entity's own interaction before the item's, and that step is
        // skipped here.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target)).isCanceled()) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = player.getMainHandItem();
        if (target instanceof LivingEntity living && !stack.isEmpty()) {
            return stack.getItem().interactLivingEntity(stack, player, living, InteractionHand.MAIN_HAND);
        }
        return InteractionResult.PASS;
    }

    /** Right-click in the air. */
    public InteractionResultHolder<ItemStack> use(Player player) {
        return player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    /** Turns the mouse wheel; true when something cancelled the event (the wheel then does nothing else). */
    public boolean scroll(double delta) {
        return NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, delta)).isCanceled();
    }

    /** The client looks at a block (its crosshair hit). */
    public void lookAt(BlockPos pos, Direction face) {
        // Sets the crosshair hit directly, with no raycast from the camera as the game's pick
        // does.
        Minecraft.getInstance().hitResult = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
    }

    public List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Only the item's own lines, without the name and other lines that
        // ItemStack.getTooltipLines adds in the game.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines;
    }

    /** Photo / film / recall: the maid leaves the world as an item holding her saved NBT. */
    public CompoundTag maidToItem(EntityMaid maid) {
        CompoundTag data = new CompoundTag();
        maid.save(data);
        NeoForge.EVENT_BUS.post(new MaidAndItemTransformEvent.ToItem(data));
        maid.discard();
        return data;
    }

    public EntityMaid itemToMaid(CompoundTag data, ServerLevel level) {
        NeoForge.EVENT_BUS.post(new MaidAndItemTransformEvent.ToMaid(data));
        EntityMaid maid = (EntityMaid) EntityType.loadEntityRecursive(data, level, e -> e);
        level.addFreshEntity(maid);
        return maid;
    }

    /** Ticks the server (every level), then the client (tick and the level render stage). */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // One client tick and one render stage per server tick, where the game renders per
            // frame and posts many stages.
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    new PoseStack(), camera));
        }
    }

    public void stop() {
        // Only posts the stopping event; levels are not saved or closed.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    // ---- class discovery ----

    private static String readResource(String path) {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("missing " + path);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Class names in the classpath entry that holds the mod's neoforge.mods.toml (the mod file FML scans). */
    private static List<String> modClassNames() {
        try {
            String url = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI().toString();
            Path root = url.startsWith("jar:")
                    ? java.nio.file.FileSystems.newFileSystem(java.net.URI.create(url.substring(0, url.indexOf("!/"))), java.util.Map.of()).getPath("/")
                    : Paths.get(java.net.URI.create(url)).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                return files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                        .filter(p -> p.endsWith(".class") && !p.startsWith("standin/"))
                        .map(p -> p.substring(0, p.length() - 6).replace('/', '.'))
                        .sorted().toList();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> annotationsOf(String className) {
        Set<String> found = new HashSet<>();
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    found.add(descriptor);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forceInit(Class<?>... classes) {
        for (Class<?> c : classes) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void construct(Class<?> main) {
        for (var ctor : main.getConstructors()) {
            Object[] args = new Object[ctor.getParameterCount()];
            boolean ok = true;
            for (int i = 0; i < args.length; i++) {
                Class<?> p = ctor.getParameterTypes()[i];
                args[i] = p == IEventBus.class ? modBus : p == ModContainer.class ? container : p == Dist.class ? Dist.CLIENT : null;
                ok &= args[i] != null;
            }
            if (ok) {
                try {
                    ctor.newInstance(args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("failed to construct " + main.getName(), e);
                }
            }
        }
        throw new IllegalStateException("no usable constructor in " + main.getName());
    }

    private static Object newInstance(Class<?> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
