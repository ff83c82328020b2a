// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns its mob's head toward what it is told to look at, a limited number of degrees a tick. */
public class LookControl {
    protected final Mob mob;
    private Vec3 wanted;
    private float yMaxRotSpeed;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24964_(Vec3 pos) { m_24946_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10.0F, 40.0F); }
    public void m_24950_(double x, double y, double z, float deltaYaw, float deltaPitch) {
        wanted = new Vec3(x, y, z);
        yMaxRotSpeed = deltaYaw;
    }
    public void m_148051_(Entity entity) { m_24960_(entity, 10.0F, 40.0F); }
    public void m_24960_(Entity entity, float deltaYaw, float deltaPitch) {
        m_24950_(entity.m_20185_(), entity.getEyeY(), entity.m_20189_(), deltaYaw, deltaPitch);
    }

    /**
     * Only the head's yaw turns here, and the wanted height and the pitch limit are ignored; the
     * game also tilts the head.
     */
    public void m_8128_() {
        if (wanted == null) return;
        double dx = wanted.f_82479_ - mob.m_20185_(), dz = wanted.f_82481_ - mob.m_20189_();
        wanted = null;
        if (dx * dx + dz * dz < 1.0E-6) return;
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        float turn = Math.max(-yMaxRotSpeed, Math.min(yMaxRotSpeed, Mth.m_14177_(yaw - mob.m_6080_())));
        mob.m_5616_(mob.m_6080_() + turn);
    }
}
