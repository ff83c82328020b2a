// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Only four effects, unlike the game's many more.
 */
public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect("speed", Attributes.f_22279_, 0.2, true);
    public static final MobEffect f_19597_ = new MobEffect("slowness", Attributes.f_22279_, -0.15, true);
    public static final MobEffect f_19610_ = new MobEffect("blindness", null, 0, false);
    public static final MobEffect f_19613_ = new MobEffect("weakness", Attributes.f_22281_, -4.0, false);
}
