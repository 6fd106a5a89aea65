// Stand-in for Touhou Little Maid's client.renderer.entity.EntityMaidRenderer (renders nothing).
package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;

public class EntityMaidRenderer {
}
