// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

/** A flat world with no blocks: the ground lies at groundY, and the level keeps and ticks its entities. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final double groundY;

    public ServerLevel(long seed, double groundY) {
        super(false, seed);
        this.groundY = groundY;
    }

    public double groundY() { return groundY; }
    /**
     * A snapshot here, so loops may remove entities while iterating; the game returns a live view
     * of its entity storage.
     */
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); }
    /**
     * A fixed 2.0 here; the game works it out from difficulty, day time, the chunk's inhabited
     * time and the moon phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(2.0F); }

    public Entity m_8791_(UUID id) { return entities.get(id); }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_20148_())) return false;
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    @Override
    public void entityRemoved(Entity entity) {
        if (entities.get(entity.m_20148_()) == entity) entities.remove(entity.m_20148_());
    }

    /** Particles are not shown in the stand-in; no player sees them. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** One game tick: each entity that rides nothing ticks, then its riders ride along. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // Only entities tick here; the game's tick also advances time and weather and runs chunks
        // and block ticks.
        gameTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.m_213877_()) continue;
            Entity vehicle = e.m_20202_();
            if (vehicle != null) {
                if (!vehicle.m_213877_() && vehicle.m_20197_().contains(e) && m_8791_(vehicle.m_20148_()) == vehicle) continue;
                e.m_8127_();
            }
            e.f_19797_++;
            e.m_8119_();
            tickPassengers(e);
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : vehicle.m_20197_()) {
            if (p.m_213877_() || p.m_20202_() != vehicle) { p.m_8127_(); continue; }
            if (m_8791_(p.m_20148_()) != p) continue;
            p.f_19797_++;
            p.m_6083_();
            tickPassengers(p);
        }
    }
}
