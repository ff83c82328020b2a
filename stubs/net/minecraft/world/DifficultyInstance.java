// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world;

/** The local difficulty that a spawn is finalized with; the flat world keeps normal difficulty. */
public class DifficultyInstance {
    public final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) { this.effectiveDifficulty = effectiveDifficulty; }
}
