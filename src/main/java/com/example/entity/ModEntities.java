/*
 * Declares the mod's three entity types on a deferred register under the mod id. The suppliers run
 * only when the register, attached to the mod bus in ZombieArmyMod, receives the entity-type
 * RegisterEvent, and the RegistryObject fields can be read with get() only after that. Both zombie
 * types use a 0.6 by 1.95 box in the MONSTER category, while the leader's horse is a CREATURE.
 */
package com.example.entity;

import com.example.ZombieArmyMod;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 模组的实体类型。
 */
public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ZombieArmyMod.MODID);

    public static final RegistryObject<EntityType<ZombieLeaderEntity>> ZOMBIE_LEADER = ENTITIES.register("zombie_leader",
            () -> EntityType.Builder.m_20704_(ZombieLeaderEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F).m_20712_("zombie_leader"));

    public static final RegistryObject<EntityType<ArmyZombieEntity>> ARMY_ZOMBIE = ENTITIES.register("army_zombie",
            () -> EntityType.Builder.m_20704_(ArmyZombieEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F).m_20712_("army_zombie"));

    /** 与骷髅马同尺寸。 */
    public static final RegistryObject<EntityType<LeaderHorseEntity>> LEADER_HORSE = ENTITIES.register("leader_horse",
            () -> EntityType.Builder.m_20704_(LeaderHorseEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.3964844F, 1.6F).m_20712_("leader_horse"));
}
