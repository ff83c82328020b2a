// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> f_276146_ = new TagKey<>(new ResourceLocation("bypasses_shield"));
}
