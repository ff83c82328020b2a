// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** The client's drawing of an entity; the stand-in draws nothing. */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {}
}
