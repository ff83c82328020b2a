// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {}
