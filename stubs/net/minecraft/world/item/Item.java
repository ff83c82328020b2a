// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.item;

/**
 * Unlike the game's item, this one has no maximum stack size.
 */
public class Item {
    private final String id;
    private final int maxDamage;

    public Item(String id, int maxDamage) {
        this.id = id;
        this.maxDamage = maxDamage;
    }

    public int getMaxDamage() { return maxDamage; }
    @Override public String toString() { return id; }
}
