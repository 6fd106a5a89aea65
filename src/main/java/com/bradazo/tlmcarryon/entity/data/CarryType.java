package com.bradazo.tlmcarryon.entity.data;

import com.mojang.serialization.Codec;

/**
 * The kind of payload a maid is carrying. Unknown names decode as
 * {@link #NONE}.
 */
public enum CarryType {
    NONE,
    BLOCK,
    ENTITY,
    STRUCTURE,
    PHYSICS;

    public static final Codec<CarryType> CODEC = Codec.stringResolver(
            CarryType::name,
            name -> {
                // Names are stored as written; an unknown or renamed constant decodes as NONE
                // instead of failing, so such data loads as empty.
                try { return CarryType.valueOf(name); }
                catch (IllegalArgumentException ignored) { return CarryType.NONE; }
            }
    );
}
