// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

public class UndeadHorseRenderer extends EntityRenderer<AbstractHorse> {
    /** Textures by entity type: the vanilla undead horses only (the game's map also holds the zombie horse). */
    private static final Map<EntityType<?>, ResourceLocation> TEXTURES =
            Map.of(EntityType.f_20525_, new ResourceLocation("textures/entity/horse/horse_skeleton.png"));

    public final ModelLayerLocation layer;

    public UndeadHorseRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        super(context);
        this.layer = layer;
    }

    /** Null for any other type, as in the game. */
    @Override
    public ResourceLocation m_5478_(AbstractHorse horse) { return TEXTURES.get(horse.m_6095_()); }
}
