/*
 * Client-only renderer registration: both zombie types use the stock zombie renderer. The leader's
 * horse uses an undead-horse renderer with the skeleton horse model layer, whose texture lookup is
 * overridden to always return the skeleton horse texture. Keeping this in its own class lets a
 * dedicated server load ZombieArmyMod without touching these classes.
 */
package com.example.client;

import com.example.entity.ModEntities;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.UndeadHorseRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraftforge.client.event.EntityRenderersEvent;

/**
 * 只在客户端加载的渲染器注册：引用客户端渲染类的代码都放在这里，专用服务器不会加载本类。
 */
public class ZombieArmyClient {

    /** 原版按实体类型查骷髅马/僵尸马贴图，查不到领袖坐骑，因此直接用骷髅马贴图。 */
    private static final ResourceLocation LEADER_HORSE_TEXTURE = new ResourceLocation("textures/entity/horse/horse_skeleton.png");

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.ZOMBIE_LEADER.get(), ZombieRenderer::new);
        event.registerEntityRenderer(ModEntities.ARMY_ZOMBIE.get(), ZombieRenderer::new);
        // An anonymous subclass is built per context so the texture method ignores the horse it is
        // given.
        event.registerEntityRenderer(ModEntities.LEADER_HORSE.get(), context -> new UndeadHorseRenderer(context, ModelLayers.f_171237_) {
            @Override
            public ResourceLocation m_5478_(AbstractHorse horse) {
                return LEADER_HORSE_TEXTURE;
            }
        });
    }
}
