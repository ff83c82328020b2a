// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_12346_ = register("item.shield.block");
    public static final SoundEvent f_12031_ = register("block.lava.extinguish");
    public static final SoundEvent f_11821_ = register("entity.drowned.shoot");
    public static final SoundEvent f_12520_ = register("item.trident.throw");

    static {
        // Unlike the game, these eight variants are kept in no list field.
        for (int i = 0; i < 8; i++) register("item.goat_horn.sound." + i);
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return BuiltInRegistries.f_256894_.register(id, new SoundEvent(id));
    }
}
