// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.item;

public class HorseArmorItem extends Item {
    private final int protection;

    public HorseArmorItem(int protection, String id) {
        super(id, 0);
        this.protection = protection;
    }

    public int m_41368_() { return protection; }
}
