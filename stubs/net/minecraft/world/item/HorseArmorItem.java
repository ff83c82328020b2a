// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.item;

public class HorseArmorItem extends Item {
    public HorseArmorItem(String id) { super(id, 0); }
}
