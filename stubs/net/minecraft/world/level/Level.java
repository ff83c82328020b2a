// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.level;

import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level {
    public final boolean f_46443_;
    private final Random random;
    private final Scoreboard scoreboard = new Scoreboard();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;

    /** The seed makes every entity's random source and UUID follow from it, so a run can be repeated. */
    protected Level(boolean isClientSide, long seed) {
        this.f_46443_ = isClientSide;
        this.random = new Random(seed);
    }

    public long nextSeed() { return random.nextLong(); }

    public abstract <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> !(e instanceof Player p && p.m_5833_()));
    }
    public abstract boolean m_7967_(Entity entity);
    /** Called when an entity leaves the world. */
    public abstract void entityRemoved(Entity entity);

    public Scoreboard m_6188_() { return scoreboard; }
    public DamageSources m_269111_() { return damageSources; }
    public long m_46467_() { return gameTime; }
    /** Sounds are not played in the stand-in. */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
