// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.Attribute;

/** An effect; one that changes an attribute adds amount x (amplifier + 1), multiplied or added. */
public record MobEffect(String name, Attribute attribute, double amount, boolean multiply) {}
