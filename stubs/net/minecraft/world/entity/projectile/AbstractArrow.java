// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Flies under gravity and drag, hits the first living entity on its way, and lies where it lands. */
public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private boolean inGround;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level) {
        this(type, level);
        m_6034_(owner.m_20185_(), owner.getEyeY() - 0.1, owner.m_20189_());
        setOwner(owner);
        if (owner instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    @Override protected void m_8097_() {}
    /**
     * Nothing is saved or loaded here, where the game stores the arrow's life, ground state and
     * pickup rule.
     */
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}

    protected boolean canHitEntity(Entity e) {
        // The owner can never be hit here; the game allows it once the arrow has left the owner.
        return e.m_6084_() && e != m_19749_() && !(e instanceof Player p && p.m_5833_());
    }

    protected abstract void onHitEntity(LivingEntity target);

    @Override
    public void m_8119_() {
        if (inGround) {
            if (++life >= 1200) m_146870_();
            return;
        }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        AABB path = new AABB(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_).m_82400_(1.0);
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        // The whole step is searched, even past the ground; the game first cuts the step short at
        // the block it hits.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, path, this::canHitEntity)) {
            double t = e.m_20191_().m_82400_(0.3).clip(from, to);
            if (t >= 0 && t < best) { best = t; hit = e; }
        }
        if (hit != null) {
            m_6034_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * best, from.f_82480_ + (to.f_82480_ - from.f_82480_) * best,
                    from.f_82481_ + (to.f_82481_ - from.f_82481_) * best);
            onHitEntity(hit);
            return;
        }
        double ground = ((ServerLevel) m_9236_()).groundY();
        if (to.f_82480_ <= ground) {
            inGround = true;
            m_6034_(to.f_82479_, ground, to.f_82481_);
            setDeltaMovement(Vec3.f_82478_);
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        Vec3 v = m_20184_().m_82490_(0.99);
        setDeltaMovement(new Vec3(v.f_82479_, v.f_82480_ - 0.05, v.f_82481_));
    }
}
