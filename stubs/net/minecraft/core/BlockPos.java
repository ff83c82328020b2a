// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
