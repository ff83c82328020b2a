package com.example;

import com.example.entity.ArmyZombieEntity;
import com.example.entity.ModEntities;
import com.example.entity.ZombieLeaderEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.UndeadHorseRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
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

    public ZombieArmyMod(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        ModEntities.ENTITIES.register(modBus);
        modBus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class, ZombieArmyMod::registerAttributes);
        // 专用服务器没有渲染类，渲染器只在客户端注册
        if (FMLEnvironment.dist.isClient()) {
            modBus.addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterRenderers.class,
                    ZombieArmyMod::registerRenderers);
        }
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.ZOMBIE_LEADER.get(), ZombieLeaderEntity.createLeaderAttributes().m_22265_());
        event.put(ModEntities.ARMY_ZOMBIE.get(), ArmyZombieEntity.createArmyAttributes().m_22265_());
        event.put(ModEntities.LEADER_HORSE.get(), SkeletonHorse.m_30918_().m_22265_());
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.ZOMBIE_LEADER.get(), ZombieRenderer::new);
        event.registerEntityRenderer(ModEntities.ARMY_ZOMBIE.get(), ZombieRenderer::new);
        event.registerEntityRenderer(ModEntities.LEADER_HORSE.get(),
                context -> new UndeadHorseRenderer(context, ModelLayers.f_171237_));
    }
}
