// Stand-in for TLM's GeckoLib fork class MolangParser (parses animations, renders nothing).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.molang;

/** Holds no variables: the stand-in keeps keyframe values as they are written. */
public class MolangParser {
}
