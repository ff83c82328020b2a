// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/** A change to an attribute's value, known by its UUID. */
public record AttributeModifier(UUID id, String name, double amount, Operation operation) {
    public enum Operation { ADDITION }
}
