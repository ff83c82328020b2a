// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType();
    public static final SimpleParticleType f_123755_ = new SimpleParticleType();
}
