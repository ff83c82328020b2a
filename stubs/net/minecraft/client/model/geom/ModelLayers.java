// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171237_ = new ModelLayerLocation(new ResourceLocation("minecraft", "skeleton_horse"), "main");
}
