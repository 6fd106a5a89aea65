/*
 * Decides what a maid may carry, works out which blocks belong together, picks an anchor, and
 * drives pickup and placement. Blocks are moved through SableCarryManager, while entities are
 * carried by riding the maid. Every block path needs Sable, and pickUpStructure scans a bounded
 * selection. The maid's CARRIED data is the shared state: isCarrying reads it to refuse a second
 * pickup, pickUpEntity writes an entity UUID, and placeDownEntity resets it to EMPTY. Multiblock
 * detection combines vanilla state properties, a static registry of detectors keyed by block, and
 * a flood-fill heuristic over state property values.
 */
package com.bradazo.tlmcarryon.entity.carry;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.bradazo.tlmcarryon.Config;
import com.bradazo.tlmcarryon.TouhouLittleMaidCarryon;
import com.bradazo.tlmcarryon.compat.GlueCompat;
import com.bradazo.tlmcarryon.compat.SableCompat;
import com.bradazo.tlmcarryon.entity.data.CarriedData;
import com.bradazo.tlmcarryon.entity.data.CarryType;
import com.bradazo.tlmcarryon.entity.data.StructureSelection;
import com.bradazo.tlmcarryon.init.InitCarryonTaskData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/**
 * 女仆运送小助手:可运送判定、多格检测、放置锚点计算、承载读写,
 * 以及拾起/放下方块、结构与实体的入口。
 *
 * <ul>
 *   <li>{@link #pickUpBlock} — 拾起单个方块或胶水连接的一组方块。</li>
 *   <li>{@link #pickUpStructure} — 拾起选区内的全部方块,逐块判定走 {@link #canCarryInStructure},
 *       不受 {@link #canCarry} 的多格限制,但多格方块的另一半必须也在选区内。</li>
 *   <li>{@link #placeDownAt} — 把承载放到 {@code targetOrigin}。</li>
 * </ul>
 */
public final class CarryHelper {

	/**
	 * Block tag in this mod's namespace; any state in it is refused by both canCarry and
	 * canCarryInStructure.
	 */
	public static final TagKey<Block> BLOCK_BLACKLIST = TagKey.create(
			Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("touhoulittlemaidcarryon", "carry_blacklist"));
	/**
	 * Entity type tag checked last in canCarryEntity; tagged types are never carried.
	 */
	public static final TagKey<EntityType<?>> ENTITY_BLACKLIST = TagKey.create(
			Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("touhoulittlemaidcarryon", "carry_blacklist"));


	/**
	 * 结构拾取路径的逐方块判定 —— 只排除真正不可运送的方块,多格方块在这里不被拒绝。
	 */
	public static boolean canCarryInStructure(BlockState state, Level level, BlockPos pos) {
		// 方块运送依赖 Sable,未安装时一律拒绝
		if (!SableCompat.available()) {
			return false;
		}
		if (!Config.ALLOW_CARRY_BLOCKS.get()) {
			return false;
		}
		// Air and liquid are refused before hardness is read.
		if (state.isAir() || state.liquid()) {
			return false;
		}
		if (state.getDestroySpeed(level, pos) < 0) {
			return false;
		}
		if (state.is(BLOCK_BLACKLIST)) {
			return false;
		}
		// Proxy cells are refused here too, so a selection containing one fails pickUpStructure
		// with code 2.
		if (isPositionProxyBlock(level, pos)) {
			return false;
		}
		// Unlike canCarry, door halves, bed parts and double chests pass here. pickUpStructure
		// pairs this check with counterpartInside, but the glue path in pickUpBlock does not.
		return true;
	}

	/**
	 * 该方块能否被女仆单独拾起运送。
	 */
	public static boolean canCarry(BlockState state, Level level, BlockPos pos) {
		// 方块运送依赖 Sable,未安装时一律拒绝
		if (!SableCompat.available()) {
			return false;
		}
		if (!Config.ALLOW_CARRY_BLOCKS.get()) {
			return false;
		}
		if (state.isAir() || state.liquid()) {
			return false;
		}
		// 硬度负值是无法破坏的方块（如基岩、障碍物）
		if (state.getDestroySpeed(level, pos) < 0) {
			return false;
		}
		if (state.is(BLOCK_BLACKLIST)) {
			return false;
		}
		if (isPositionProxyBlock(level, pos)) {
			return false;
		}
		// 多格方块(门、床、双箱等)不能单独拾起
		if (isMultiBlockPart(state)) {
			return false;
		}
		// 双箱子不能单独拾起
		if (state.hasProperty(BlockStateProperties.CHEST_TYPE)) {
			ChestType type = state.getValue(BlockStateProperties.CHEST_TYPE);
			if (type != ChestType.SINGLE) {
				return false;
			}
		}
		// Reaching here means a single-cell block; pickUpBlock then passes List.of(pos) with pos
		// itself as the anchor.
		return true;
	}

	/**
	 * True for either door-style half, either bed part, or a chest joined to a neighbour; a SINGLE
	 * chest is not a part.
	 */
	private static boolean isMultiBlockPart(BlockState state) {
		return state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
				|| state.hasProperty(BlockStateProperties.BED_PART)
				|| (state.hasProperty(BlockStateProperties.CHEST_TYPE)
				&& state.getValue(BlockStateProperties.CHEST_TYPE) != ChestType.SINGLE);
	}


	/**
	 * 探测被点方块所属多格方块的两端,返回 {min, max} 两个坐标;单格方块原样返回。
	 */
	public static List<BlockPos> detectBlockGroup(Level level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		List<BlockPos> group = new ArrayList<>(2);
		// For door-style halves the lower cell is always added first, so an upper half at y=65
		// with its partner at y=64 gives {64, 65}.
		if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
			boolean upper = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
			BlockPos other = upper ? pos.below() : pos.above();
			// The partner must be the same block; otherwise this branch falls through to the
			// cluster heuristic below.
			if (level.getBlockState(other).getBlock() == state.getBlock()) {
				group.add(upper ? other : pos);
				group.add(upper ? pos : other);
				return group;
			}
		} else if (state.hasProperty(BlockStateProperties.BED_PART)) {
			// 床的另一半按朝向确定:床头的另一半在朝向反方向,床尾的在朝向方向
			Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
			boolean head = state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD;
			BlockPos other = pos.relative(head ? facing.getOpposite() : facing);
			if (level.getBlockState(other).getBlock() == state.getBlock()) {
				group.add(pos);
				group.add(other);
				return group;
			}
		} else if (state.hasProperty(BlockStateProperties.CHEST_TYPE)
				&& state.getValue(BlockStateProperties.CHEST_TYPE) != ChestType.SINGLE) {
			// getConnectedDirection points from this chest half toward its partner, based on its
			// facing and its LEFT/RIGHT type.
			BlockPos other = pos.relative(ChestBlock.getConnectedDirection(state));
			if (level.getBlockState(other).getBlock() == state.getBlock()) {
				group.add(pos);
				group.add(other);
				return group;
			}
		}
		// 模组多格方块:原版属性看不出来,靠同款方块相邻聚类 + 逐格不同的部件属性识别
		List<BlockPos> cluster = clusterModMultiblock(level, pos);
		// A cluster of one means no multiblock was found, so only the clicked position is returned
		// below.
		if (cluster.size() > 1) {
			BlockPos min = cluster.get(0);
			BlockPos max = cluster.get(0);
			// Component-wise min and max give the corners of the bounding box, which need not be
			// cells of the cluster; e.g. cells (0,0,1) and (1,0,0) give (0,0,0) and (1,0,1).
			for (BlockPos p : cluster) {
				min = BlockPos.min(min, p);
				max = BlockPos.max(max, p);
			}
			group.add(min);
			group.add(max);
			return group;
		}
		// Copied with immutable() so a mutable position passed in cannot change the returned
		// entry.
		group.add(pos.immutable());
		return group;
	}


	/**
	 * 模组多格方块探测钩子 —— 供清楚自己多格结构的模组登记;
	 * 未登记的方块走下面的启发式。
	 */
	public interface MultiblockDetector {
		/** 返回同一多格方块的各格坐标。 */
		List<BlockPos> detect(Level level, BlockPos start);
	}

	/**
	 * Keyed by Block; registering the same block again replaces its detector, because put
	 * overwrites.
	 */
	private static final Map<Block, MultiblockDetector> MULTIBLOCK_DETECTORS = new HashMap<>();

	public static void registerMultiblockDetector(Block block, MultiblockDetector detector) {
		MULTIBLOCK_DETECTORS.put(block, detector);
	}

	/**
	 * 启发式用的属性名:前者直接视为部件标识,后者一律不视为部件标识。
	 */
	private static final Set<String> KNOWN_PART_PROPS = Set.of(
			"index", "part", "piece", "segment", "layer", "module", "slot_pos", "sub", "block_part", "multipart"
	);
	/**
	 * Checked before KNOWN_PART_PROPS, so these names are never taken as part indices, even when
	 * their values differ across the cluster.
	 */
	private static final Set<String> NON_INDEX_PROPS = Set.of(
			"chest_type", "bed_part", "double_block_half", "facing", "horizontal_facing",
			"axis", "orientation", "rotation", "shape", "type", "half",
			// 常见的"不是 index"的属性
			"distance", "level", "power", "delay", "note", "moisture", "stage",
			"charges", "bites", "layers", "pickles", "eggs", "hatch", "honey_level", "leaves", "instrument"
	);

	/**
	 * 模组多格方块聚类:很多模组把多格方块做成同一个方块 id,
	 * 用方块状态属性(如 {@code part} / {@code index})区分各格。
	 * <ol>
	 *   <li>有登记的探测器就直接用它</li>
	 *   <li>否则 flood fill 六向相邻的同款方块,数量上限取配置</li>
	 *   <li>某属性名属于已知部件属性 → 判为多格</li>
	 *   <li>整数属性的值域恰为 0..N-1 且至少 3 个值 → 判为多格</li>
	 *   <li>枚举属性至少 3 个不同值 → 判为多格</li>
	 *   <li>都不满足就只返回起点方块</li>
	 * </ol>
	 */
	private static List<BlockPos> clusterModMultiblock(Level level, BlockPos start) {
		// A registered detector's result is returned as is, with no size cap and no same-block
		// check.
		MultiblockDetector detector = MULTIBLOCK_DETECTORS.get(level.getBlockState(start).getBlock());
		if (detector != null) {
			return detector.detect(level, start);
		}

		// flood fill,同款方块六向相邻
		List<BlockPos> domain = new ArrayList<>();
		Set<BlockPos> seen = new HashSet<>();
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		Block block = level.getBlockState(start).getBlock();

		// The start is marked seen before the loop, so a neighbour looking back at it cannot queue
		// it again.
		queue.add(start.immutable());
		seen.add(start.immutable());
		// The cap limits domain only; positions still queued when it is reached are dropped, so a
		// large cluster is cut off in breadth-first order.
		int maxBlocks = Config.MULTIBLOCK_CLUSTER_LIMIT.get();

		while (!queue.isEmpty() && domain.size() < maxBlocks) {
			BlockPos cur = queue.poll();
			domain.add(cur);
			for (Direction d : Direction.values()) {
				BlockPos next = cur.relative(d).immutable();
				// seen.add returns false for visited positions, so each position's state is read
				// at most once; positions holding other blocks are marked seen too.
				if (seen.add(next) && level.getBlockState(next).getBlock() == block) {
					queue.add(next);
				}
			}
		}

		// A lone block cannot be a multiblock, so the one-element list is returned directly.
		if (domain.size() < 2) {
			return domain;
		}

		// 收集各属性在聚类内出现过的值
		Map<String, Set<Comparable<?>>> valuesByName = new HashMap<>();
		for (BlockPos p : domain) {
			BlockState s = level.getBlockState(p);
			for (Property<?> prop : s.getProperties()) {
				valuesByName.computeIfAbsent(prop.getName(), k -> new HashSet<>())
						.add(s.getValue(prop));
			}
		}

		// A single qualifying property is enough to accept the whole flood-filled cluster.
		for (Map.Entry<String, Set<Comparable<?>>> e : valuesByName.entrySet()) {
			if (isPartIndexProperty(e.getKey(), e.getValue())) {
				return domain;
			}
		}
		// With no index-like property, same-block neighbours stay separate; plain stone has no
		// properties at all, so the map is empty and this line is reached.
		return List.of(start);
	}

	private static boolean isPartIndexProperty(String name, Set<Comparable<?>> domainValues) {
		// A property with one value across the cluster cannot tell cells apart, so it is rejected
		// at once.
		if (domainValues.size() < 2 || NON_INDEX_PROPS.contains(name)) {
			return false;
		}
		// Known part names need only two distinct values.
		if (KNOWN_PART_PROPS.contains(name)) {
			return true;
		}
		boolean allInt = domainValues.stream().allMatch(v -> v instanceof Integer);
		if (allInt) {
			// 整数属性至少要有 3 个不同值才算部件编号
			if (domainValues.size() < 3) return false;
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			for (Comparable<?> v : domainValues) {
				int i = (Integer) v;
				min = Math.min(min, i);
				max = Math.max(max, i);
			}
			// Values must be exactly 0..N-1 with no gaps: {0,1,2} passes, {1,2,3} fails because
			// min is 1, and {0,1,3} fails because the span of 4 differs from the size of 3.
			return min == 0 && (max - min + 1) == domainValues.size();
		}
		// Only the first value's type is inspected; three or more distinct enum constants, such as
		// left/middle/right, count as parts, while a boolean can never reach three values.
		return domainValues.size() >= 3 && domainValues.iterator().next() instanceof Enum<?>;
	}

	/**
	 * 多格方块的另一半是否在 [min,max] 包围盒内(且为同款方块)。
	 */
	private static boolean counterpartInside(Level level, BlockPos pos, BlockState state,
										BlockPos min, BlockPos max) {
		BlockPos counterpart;
		if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
			boolean upper = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
			counterpart = upper ? pos.below() : pos.above();
		} else if (state.hasProperty(BlockStateProperties.BED_PART)) {
			Direction dir = BedPart.HEAD == state.getValue(BlockStateProperties.BED_PART)
					? state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite()
					: state.getValue(BlockStateProperties.HORIZONTAL_FACING);
			counterpart = pos.relative(dir);
		} else {
			Direction dir = ChestBlock.getConnectedDirection(state);
			counterpart = pos.relative(dir);
		}
		// Inclusive bounds match BlockPos.betweenClosed in pickUpStructure, so a partner on the
		// selection's edge counts as inside.
		return counterpart.getX() >= min.getX() && counterpart.getX() <= max.getX()
				&& counterpart.getY() >= min.getY() && counterpart.getY() <= max.getY()
				&& counterpart.getZ() >= min.getZ() && counterpart.getZ() <= max.getZ()
				&& level.getBlockState(counterpart).getBlock() == state.getBlock();
	}

	/**
	 * 实体能否被女仆抱起;不允许抱女仆。
	 */
	public static boolean canCarryEntity(Entity entity) {
		return canCarryEntity(entity, false);
	}

	/**
	 * @param allowMaid 是否允许抱起其他女仆
	 */
	public static boolean canCarryEntity(Entity entity, boolean allowMaid) {
		if (!Config.ALLOW_CARRY_ENTITIES.get()) {
			return false;
		}
		// A passenger is refused, since pickUpEntity makes the target ride the maid.
		if (!entity.isAlive() || entity.isPassenger()) {
			return false;
		}
		if (entity instanceof Player) {
			return false;
		}
		if (entity instanceof EntityMaid && !allowMaid) {
			return false;
		}
		// Only direct passengers are checked; a player riding one of those passengers is not seen
		// here.
		for (Entity passenger : entity.getPassengers()) {
			if (passenger instanceof Player) {
				return false;
			}
		}
		return !entity.getType().is(ENTITY_BLACKLIST);
	}

	/**
	 * 该位置的方块是否是多格方块的占位块(例如 Mekanism 的 BlockBounding)。
	 */
	public static boolean isPositionProxyBlock(Level level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// Walks the class chain up to Object, so subclasses of the named bounding block also
		// match; matching by class name needs no class from that mod on the classpath.
		for (Class<?> c = state.getBlock().getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if ("mekanism.common.block.BlockBounding".equals(c.getName())) {
				return true;
			}
		}
		// 兜底:按方块实体类名识别占位块
		if (state.hasBlockEntity()) {
			BlockEntity be = level.getBlockEntity(pos);
			if (be != null && be.getClass().getName().contains("BoundingBlockEntity")) {
				return true;
			}
		}
		return false;
	}

	/** 按配置的锚点模式选取运送锚点。 */
	public static BlockPos chooseAnchor(List<BlockPos> blocks, BlockPos click) {
		// With no blocks there is nothing to choose from, so the click position is used.
		if (blocks.isEmpty()) {
			return click.immutable();
		}
		return switch (Config.ANCHOR_MODE.get()) {
			// Both modes anchor on the clicked cell itself.
			case CLICK_POINT, ASSEMBLY_ORIGIN -> click.immutable();
			case LOWEST_NEAR -> {
				int minY = Integer.MAX_VALUE;
				for (BlockPos p : blocks) minY = Math.min(minY, p.getY());
				// A click at or below the lowest layer is kept. For example, blocks spanning y
				// 64..66 clicked at y 65 fall back to lowestNearest on the y=64 layer.
				yield click.getY() <= minY ? click.immutable() : lowestNearest(blocks, click.getX(), click.getZ());
			}
			case COLUMN_LOWEST -> {
				BlockPos best = null;
				for (BlockPos p : blocks) {
					if (p.getX() == click.getX() && p.getZ() == click.getZ()) {
						// Among the cells in the clicked column, the lowest one wins.
						if (best == null || p.getY() < best.getY()) best = p;
					}
				}
				yield best != null ? best.immutable() : lowestNearest(blocks, click.getX(), click.getZ());
			}
			case CENTER_LOWEST -> {
				int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
				int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
				for (BlockPos p : blocks) {
					minX = Math.min(minX, p.getX()); maxX = Math.max(maxX, p.getX());
					minZ = Math.min(minZ, p.getZ()); maxZ = Math.max(maxZ, p.getZ());
				}
				// The right shift floors toward negative infinity, so x from -3 to 0 gives a
				// centre of -2, where dividing by 2 would give -1.
				int cx = (minX + maxX) >> 1;
				int cz = (minZ + maxZ) >> 1;
				BlockPos best = null;
				for (BlockPos p : blocks) {
					// The centre column may hold no block, as in a ring shape, so lowestNearest is
					// used as the fallback.
					if (p.getX() == cx && p.getZ() == cz) {
						if (best == null || p.getY() < best.getY()) best = p;
					}
				}
				yield best != null ? best.immutable() : lowestNearest(blocks, cx, cz);
			}
		};
	}

	/** 最低一层上距目标 (x,z) 最近的方块 */
	private static BlockPos lowestNearest(List<BlockPos> blocks, int tx, int tz) {
		int minY = Integer.MAX_VALUE;
		for (BlockPos p : blocks) {
			minY = Math.min(minY, p.getY());
		}
		BlockPos best = null;
		long bestD = Long.MAX_VALUE;
		for (BlockPos p : blocks) {
			if (p.getY() != minY) {
				continue;
			}
			// Differences are taken as long before squaring, so the sum does not overflow int.
			long dx = p.getX() - tx;
			long dz = p.getZ() - tz;
			long d = dx * dx + dz * dz;
			// The strict comparison keeps the earliest block in list order on ties.
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best != null ? best.immutable() : blocks.get(0).immutable();
	}

	/**
	 * 该女仆当前是否正搬运着什么(承载数据非空即为搬运中)。
	 * <p>未安装 Sable 时只有搬运实体才算。
	 */
	public static boolean isCarrying(EntityMaid maid) {
		CarriedData data = maid.getData(InitCarryonTaskData.CARRIED);
		if (data == null || data.isEmpty()) {
			return false;
		}
		// Without Sable, leftover block data does not count as carrying, so only an entity carry
		// blocks a new pickup.
		return SableCompat.available() || data.type() == CarryType.ENTITY;
	}

	/** 是否正搬运实体 */
	public static boolean isCarryingEntity(EntityMaid maid) {
		CarriedData data = maid.getData(InitCarryonTaskData.CARRIED);
		// This relies on the type alone, without the Sable or isEmpty checks that isCarrying
		// makes.
		return data != null && data.type() == CarryType.ENTITY;
	}

	/**
	 * 女仆正抱着的实体。承载只记录 UUID,实体本身以乘客身份骑在女仆身上;
	 * UUID 为空值时取第一个乘客,否则只返回 UUID 相符的乘客。
	 */
	@Nullable
	public static Entity getCarriedEntity(EntityMaid maid) {
		CarriedData data = maid.getData(InitCarryonTaskData.CARRIED);
		if (data == null || data.type() != CarryType.ENTITY) {
			return null;
		}
		UUID uuid = data.entityUuid();
		// NIL_UUID means no specific entity was recorded, so whichever entity rides first is
		// taken.
		if (CarriedData.NIL_UUID.equals(uuid)) {
			return maid.getFirstPassenger();
		}
		// If the recorded entity no longer rides, null is returned even when other passengers
		// remain.
		for (Entity passenger : maid.getPassengers()) {
			if (passenger.getUUID().equals(uuid)) {
				return passenger;
			}
		}
		return null;
	}


	/**
	 * 女仆拾起单个方块;若该方块被胶水连着其他方块,则整组拾起。
	 */
	public static boolean pickUpBlock(EntityMaid maid, ServerLevel level, BlockPos pos) {
		if (isCarrying(maid)) {
			return false;
		}
		// 方块运送依赖 Sable
		if (!SableCompat.available()) {
			return false;
		}
		BlockState state = level.getBlockState(pos);
		// 胶水连接的方块组
		List<BlockPos> glueGroup = GlueCompat.collectGlueGroup(level, pos);
		if (glueGroup.size() > 1) {
			// 组内每个方块都要能运送;多格方块在这里不单独检查另一半
			for (BlockPos p : glueGroup) {
				if (!canCarryInStructure(level.getBlockState(p), level, p)) {
					return false;
				}
			}
			// The group anchor follows the configured anchor mode, with the clicked position as
			// the click point.
			boolean ok = SableCarryManager.pickUp(maid, level, glueGroup, chooseAnchor(glueGroup, pos));
			if (ok) {
				CarryChatBubbles.showPickupBubble(maid);
			}
			return ok;
		}
		if (!canCarry(state, level, pos)) {
			return false;
		}
		// A lone block is its own anchor, whatever the anchor mode.
		boolean ok = SableCarryManager.pickUp(maid, level, List.of(pos), pos);
		if (ok) {
			CarryChatBubbles.showPickupBubble(maid);
		}
		return ok;
	}

	/** 女仆抱起实体;不允许抱女仆。 */
	public static boolean pickUpEntity(EntityMaid maid, Entity target) {
		return pickUpEntity(maid, target, false);
	}

	/**
	 * 女仆抱起实体:让目标骑到女仆身上,并把其 UUID 写入承载。
	 */
	public static boolean pickUpEntity(EntityMaid maid, Entity target, boolean allowMaid) {
		if (isCarrying(maid) || !canCarryEntity(target, allowMaid)) {
			return false;
		}
		// Riding is forced. If it still fails, nothing has been written to the carried data yet,
		// so the maid stays empty-handed.
		if (!target.startRiding(maid, true)) {
			TouhouLittleMaidCarryon.LOGGER.warn("[CarryOn] maid {} failed to mount entity {}", maid.getUUID(), target);
			return false;
		}
		// Fall distance is cleared before the target starts being carried.
		target.resetFallDistance();
		// The stored UUID lets getCarriedEntity find this passenger again among others.
		maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.entity(target.getUUID()));
		TouhouLittleMaidCarryon.LOGGER.info("[CarryOn] maid {} picked up entity {} (passenger={})",
				maid.getUUID(), target, maid.getFirstPassenger());
		CarryChatBubbles.showPickupBubble(maid);
		return true;
	}

	/**
	 * 女仆拾起选区内的全部方块。
	 *
	 * @return 0=成功, 1=身上已有承载, 2=选区内有不可运送方块, 3=选区超过 16×16×32, 4=选区是空的, 5=其他失败
	 */
	public static int pickUpStructure(EntityMaid maid, ServerLevel level, StructureSelection selection) {
		if (isCarrying(maid)) {
			return 1;
		}
		// 方块运送依赖 Sable
		if (!SableCompat.available()) {
			return 5;
		}
		// Sizes are checked before scanning, so at most 16×32×16 = 8192 positions are read.
		if (selection.sizeX() > 16 || selection.sizeZ() > 16 || selection.sizeY() > 32) {
			return 3;
		}
		BlockPos min = selection.min();
		BlockPos max = selection.max();
		List<BlockPos> blocks = new ArrayList<>();
		// betweenClosed reuses one mutable position, so each kept position is copied with
		// immutable().
		for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
			BlockState state = level.getBlockState(pos);
			if (state.isAir()) {
				continue;
			}
			// 多格方块的另一半落在选区外就不拿
			if (isMultiBlockPart(state) && !counterpartInside(level, pos, state, min, max)) {
				return 2;
			}
			if (!canCarryInStructure(state, level, pos)) {
				return 2;
			}
			blocks.add(pos.immutable());
		}
		if (blocks.isEmpty()) {
			return 4;
		}
		// 拾起前先取原点方块的音效,拾起后该方块已不在原处
		SoundType soundType = level.getBlockState(selection.origin()).getSoundType();
		BlockPos anchor = chooseAnchor(blocks, selection.origin());
		boolean ok = SableCarryManager.pickUp(maid, level, blocks, anchor);
		if (ok) {
			// Volume is (v+1)/2 and pitch is ×0.8; e.g. a sound type with volume 1.0 and pitch 1.0
			// plays at 1.0 and 0.8.
			level.playSound(null, selection.origin(), soundType.getBreakSound(),
					SoundSource.BLOCKS, (soundType.getVolume() + 1f) / 2f, soundType.getPitch() * 0.8f);
			CarryChatBubbles.showPickupBubble(maid);
			return 0;
		}
		return 5;
	}

	/** 该女仆是否正搬运 SubLevel */
	public static boolean isCarryingSubLevel(EntityMaid maid) {
		if (!SableCompat.available()) {
			return false;
		}
		CarriedData data = maid.getData(InitCarryonTaskData.CARRIED);
		return data != null && data.hasSubLevel();
	}

	/** 放下承载:实体原地卸下,方块放到女仆面前一格。 */
	public static void placeDown(EntityMaid maid) {
		// An entity carry is handled first and needs neither a server level nor Sable.
		if (isCarryingEntity(maid)) {
			placeDownEntity(maid, null);
			return;
		}
		// Block placement needs a ServerLevel; on the client side nothing happens.
		if (!(maid.level() instanceof ServerLevel level)) {
			return;
		}
		if (!SableCompat.available() || !isCarryingSubLevel(maid)) {
			return;
		}
		// The target is the cell next to the maid's block position in her facing direction.
		BlockPos target = maid.blockPosition().relative(maid.getDirection());
		SableCarryManager.placeDown(maid, level, target);
	}

	/**
	 * 把承载放到指定原点。
	 *
	 * @return 是否放下成功;搬运实体时总是返回 true
	 */
	public static boolean placeDownAt(EntityMaid maid, ServerLevel level, BlockPos targetOrigin) {
		// True is returned even when no passenger was found, since placeDownEntity clears the data
		// either way.
		if (isCarryingEntity(maid)) {
			placeDownEntity(maid, targetOrigin);
			return true;
		}
		if (!SableCompat.available()) {
			return false;
		}
		return SableCarryManager.placeDown(maid, level, targetOrigin);
	}

	/**
	 * 放下抱着的实体 —— 卸下骑乘、重置坠落距离,有目标就传送到目标上方一格,最后清空承载。
	 */
	private static void placeDownEntity(EntityMaid maid, @Nullable BlockPos target) {
		Entity passenger = getCarriedEntity(maid);
		if (passenger != null) {
			passenger.stopRiding();
			passenger.resetFallDistance();
			// Teleporting happens only within the maid's level; otherwise the entity is just
			// dismounted where it is.
			if (target != null && passenger.level() == maid.level()) {
				// Gives the bottom centre of the cell above the target; e.g. target (10,64,-3)
				// gives (10.5, 65.0, -2.5).
				Vec3 drop = Vec3.atBottomCenterOf(target.above());
				passenger.teleportTo(drop.x, drop.y, drop.z);
			}
			TouhouLittleMaidCarryon.LOGGER.info("[CarryOn] maid {} placed down entity {}", maid.getUUID(), passenger);
		}
		// Cleared even when no passenger was found, so stale entity data cannot block later
		// pickups.
		maid.setAndSyncData(InitCarryonTaskData.CARRIED, CarriedData.EMPTY);
	}

	/** 女仆死亡时处理承载。 */
	public static void dropCarried(EntityMaid maid) {
		// Without Sable, nothing is done, including for a carried entity.
		if (!SableCompat.available()) {
			return;
		}
		SableCarryManager.handleMaidDeath(maid);
	}

	private CarryHelper() {
	}
}
