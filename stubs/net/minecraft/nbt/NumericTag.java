// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.nbt;

public record NumericTag(byte getId, Number value) implements Tag {}
