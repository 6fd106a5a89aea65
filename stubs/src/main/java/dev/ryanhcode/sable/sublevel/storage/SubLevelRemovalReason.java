// Stand-in for Sable's dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason (no physics simulation).
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    REMOVED
}
