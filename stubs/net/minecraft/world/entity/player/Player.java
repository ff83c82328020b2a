// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.player;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A player stands where it is put and hits what it is told to; the stand-in has no client. */
public class Player extends LivingEntity {
    public enum GameMode { SURVIVAL, CREATIVE, SPECTATOR }

    private final String name;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1);
    }

    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean m_7500_() { return gameMode == GameMode.CREATIVE; }
    public boolean m_5833_() { return gameMode == GameMode.SPECTATOR; }
    @Override public String m_6302_() { return name; }
    @Override public SoundSource m_5720_() { return SoundSource.PLAYERS; }

    /**
     * Deals plain attack damage only; the game's cooldown scaling, critical hits, enchantment
     * bonuses, sweeps and knockback are absent.
     */
    public void m_5706_(Entity target) {
        target.m_6469_(m_269291_().m_269075_(this), (float) m_21133_(Attributes.f_22281_));
    }
}
