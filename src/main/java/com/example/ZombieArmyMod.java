/*
 * Mod entry point: its constructor hooks the entity registry and the attribute event onto the mod
 * event bus, and on a client also the renderer event, whose handler lives in a separate client
 * class. registerAttributes then supplies a built attribute map for each of the three entity
 * types.
 */
package com.example;

import com.example.client.ZombieArmyClient;
import com.example.entity.ArmyZombieEntity;
import com.example.entity.ModEntities;
import com.example.entity.ZombieLeaderEntity;

import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * 模组入口：在模组事件总线上注册实体类型、实体属性，客户端另注册渲染器。
 */
@Mod(ZombieArmyMod.MODID)
public class ZombieArmyMod {

    public static final String MODID = "zombiearmy";

    public ZombieArmyMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Attaching the deferred register lets the bus's RegisterEvent create the three entity
        // types declared in ModEntities.
        ModEntities.ENTITIES.register(modBus);
        modBus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class, ZombieArmyMod::registerAttributes);
        // 专用服务器没有渲染类，渲染器只在客户端注册；本类不得引用渲染类，否则服务器加载本类即失败
        if (FMLEnvironment.dist.isClient()) {
            modBus.addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterRenderers.class,
                    ZombieArmyClient::registerRenderers);
        }
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.ZOMBIE_LEADER.get(), ZombieLeaderEntity.createLeaderAttributes().m_22265_());
        event.put(ModEntities.ARMY_ZOMBIE.get(), ArmyZombieEntity.createArmyAttributes().m_22265_());
        // The leader's mount reuses the stock skeleton horse attributes rather than a set of its
        // own.
        event.put(ModEntities.LEADER_HORSE.get(), SkeletonHorse.m_30918_().m_22265_());
    }
}
