// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.nbt;

public interface Tag {
    /** The tag's type id: 1 byte, 3 int, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();
}
