// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.nbt;

public record IntArrayTag(int[] values) implements Tag {
    public byte getId() { return 11; }
}
