// Stand-in for Minecraft's PathNavigation: no pathfinding; the walk is a straight line to WALK_TARGET.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    private int stops;

    /**
     * Only counts calls; Minecraft's stop clears the current path.
     */
    public void stop() {
        stops++;
    }
}
