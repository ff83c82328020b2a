// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Wraps only the entity type registry, unlike Forge's many registries.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = wrap(BuiltInRegistries.f_256780_);

    private static <V> IForgeRegistry<V> wrap(MappedRegistry<V> registry) {
        return new IForgeRegistry<>() {
            public void register(ResourceLocation key, V value) { registry.register(key, value); }
            public V getValue(ResourceLocation key) { return registry.m_7745_(key); }
        };
    }
}
