// Stand-in for Minecraft's net.minecraft.world.entity.ai.Brain: memories, and behaviours run in priority order.
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final List<Pair<Integer, BehaviorControl<? super E>>> behaviors = new ArrayList<>();

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (value == null) {
            memories.remove(type);
        } else {
            memories.put(type, value);
        }
    }

    /**
     * An unregistered type just gives empty here; Minecraft throws IllegalStateException.
     */
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        @SuppressWarnings("unchecked")
        U value = (U) memories.get(type);
        return Optional.ofNullable(value);
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        return switch (status) {
            // True for any type here; Minecraft says true only for memories the brain registered.
            case REGISTERED -> true;
            case VALUE_PRESENT -> hasMemoryValue(type);
            case VALUE_ABSENT -> !hasMemoryValue(type);
        };
    }

    /** Host: replaces the behaviours (what TLM does when the maid's task changes). */
    public void setBehaviors(List<Pair<Integer, BehaviorControl<? super E>>> list, E entity, ServerLevel level, long time) {
        for (Pair<Integer, BehaviorControl<? super E>> p : behaviors) {
            if (p.getSecond().getStatus() == Behavior.Status.RUNNING) {
                p.getSecond().doStop(level, entity, time);
            }
        }
        behaviors.clear();
        behaviors.addAll(list);
        behaviors.sort(Comparator.comparingInt(Pair::getFirst));
    }

    /**
     * Every stopped behaviour may start here; Minecraft only starts those of active activities and
     * also expires timed memories each tick.
     */
    public void tick(ServerLevel level, E entity) {
        long time = level.getGameTime();
        for (Pair<Integer, BehaviorControl<? super E>> p : new ArrayList<>(behaviors)) {
            if (p.getSecond().getStatus() == Behavior.Status.STOPPED) {
                p.getSecond().tryStart(level, entity, time);
            }
        }
        for (Pair<Integer, BehaviorControl<? super E>> p : new ArrayList<>(behaviors)) {
            if (p.getSecond().getStatus() == Behavior.Status.RUNNING) {
                p.getSecond().tickOrStop(level, entity, time);
            }
        }
    }
}
