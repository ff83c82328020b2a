// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
    /** A slot that takes nothing. */
    SlotAccess NULL = stack -> false;

    boolean m_142104_(ItemStack stack);
}
