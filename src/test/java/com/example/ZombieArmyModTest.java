/*
 * Tests that loading the mod through the ArmyExample harness registers the zombie_leader,
 * army_zombie and leader_horse types under the mod id, gives freshly created entities the expected
 * attribute values, and returns exactly three renderer factories. A second test loads the mod
 * class in an isolated class loader that refuses every net.minecraft.client class, so any
 * client-only reference reached during its static initialisation makes that test fail.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import com.example.entity.ModEntities;

import demo.ArmyExample;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.UndeadHorseRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.Test;

class ZombieArmyModTest {

    /**
     * Looks the name up in the built-in entity type registry under ZombieArmyMod.MODID, so each
     * assertion compares the deferred holder's value with what the registry really holds.
     */
    private static EntityType<?> registered(String name) {
        return BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(ZombieArmyMod.MODID, name));
    }

    @Test
    void loadingRegistersTheThreeTypesWithAttributesAndClientRenderers() {
        // loadMod hands back the renderer registration event it fired, and the renderer checks
        // further down read the factories from it.
        EntityRenderersEvent.RegisterRenderers renderers = ArmyExample.loadMod();
        assertEquals(ModEntities.ZOMBIE_LEADER.get(), registered("zombie_leader"));
        assertEquals(ModEntities.ARMY_ZOMBIE.get(), registered("army_zombie"));
        assertEquals(ModEntities.LEADER_HORSE.get(), registered("leader_horse"));

        // The entities are created but never added to the level, so the values checked are the
        // ones they carry from construction.
        ServerLevel level = ArmyExample.newLevel();
        var leader = ModEntities.ZOMBIE_LEADER.get().m_20615_(level);
        assertEquals(60.0, leader.m_21233_());
        assertEquals(48.0, leader.m_21133_(Attributes.f_22277_));
        assertEquals(0.25, ModEntities.ARMY_ZOMBIE.get().m_20615_(level).m_21133_(Attributes.f_22279_));
        assertEquals(15.0, ModEntities.LEADER_HORSE.get().m_20615_(level).m_21233_());

        var context = new EntityRendererProvider.Context();
        // Exactly three factories, one for each mod type and nothing extra.
        assertEquals(3, renderers.getRenderers().size());
        assertInstanceOf(ZombieRenderer.class, renderers.getRenderers().get(registered("zombie_leader")).create(context));
        assertInstanceOf(ZombieRenderer.class, renderers.getRenderers().get(registered("army_zombie")).create(context));
        var horse = renderers.getRenderers().get(registered("leader_horse")).create(context);
        // The horse renderer must use the vanilla model layer held in its layer field, and its
        // texture lookup must give the skeleton horse texture.
        assertTrue(horse instanceof UndeadHorseRenderer r && r.layer == ModelLayers.f_171237_);
        assertEquals(new ResourceLocation("textures/entity/horse/horse_skeleton.png"),
                ((UndeadHorseRenderer) horse).m_5478_(ModEntities.LEADER_HORSE.get().m_20615_(level)));
    }

    /** 专用服务器没有客户端类：模组类必须在没有 net.minecraft.client 的类路径上加载。 */
    @Test
    void modClassLoadsWithoutClientClasses() throws Exception {
        URL classes = ZombieArmyMod.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent the application class path is out of reach, so
        // classes come only from the code source location of ZombieArmyMod and pass through the
        // findClass override below.
        try (URLClassLoader server = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                // Any class under net.minecraft.client is reported missing, as it would be on a
                // dedicated server; everything else at that location loads as usual.
                if (name.startsWith("net.minecraft.client.")) throw new ClassNotFoundException(name);
                return super.findClass(name);
            }
        }) {
            // Passing true initialises the class, running its static initialisers, and checking
            // the defining loader proves the class came from the isolated loader and not from the
            // application loader.
            assertEquals(server, Class.forName(ZombieArmyMod.class.getName(), true, server).getClassLoader());
        }
    }
}
