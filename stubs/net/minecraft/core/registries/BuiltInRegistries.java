// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;

public class BuiltInRegistries {
    public static final MappedRegistry<EntityType<?>> f_256780_ = new MappedRegistry<>();
    public static final MappedRegistry<SoundEvent> f_256894_ = new MappedRegistry<>();

    static {
        // The vanilla entries register themselves when their classes load.
        EntityType.f_20501_.getClass();
        SoundEvents.f_12346_.getClass();
    }
}
