// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Moves its mob for one tick per order: straight toward a wanted position, or strafing. */
public class MoveControl {
    private enum Operation { WAIT, MOVE_TO, STRAFE }

    protected final Mob mob;
    private Operation operation = Operation.WAIT;
    private double wantedX, wantedZ, speedModifier;
    private float strafeForwards, strafeRight;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void m_24988_(float forward, float right) {
        operation = Operation.STRAFE;
        strafeForwards = forward;
        strafeRight = right;
    }

    /**
     * The wanted height is dropped, the mob never jumps, and each move is capped at the distance
     * left; the game jumps toward a higher target.
     */
    public void tick() {
        double speed = speedModifier * mob.m_21133_(Attributes.f_22279_);
        if (operation == Operation.MOVE_TO) {
            double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_();
            if (dx * dx + dz * dz > 2.5E-7) {
                float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
                float turn = Math.max(-90.0F, Math.min(90.0F, Mth.m_14177_(yaw - mob.m_146908_())));
                mob.m_146922_(mob.m_146908_() + turn);
                mob.m_5618_(mob.m_146908_());
                mob.setWalk(new Vec3(dx, 0, dz), Math.min(speed, Math.sqrt(dx * dx + dz * dz)));
            }
        } else if (operation == Operation.STRAFE) {
            // Forward and sideways in the mob's own frame, turned into the world by its yaw.
            float yaw = mob.m_146908_() * (float) (Math.PI / 180.0);
            double sin = Math.sin(yaw), cos = Math.cos(yaw);
            Vec3 dir = new Vec3(strafeRight * cos - strafeForwards * sin, 0, strafeForwards * cos + strafeRight * sin);
            mob.setWalk(dir, speed * Math.min(1.0, dir.m_82553_()));
        }
        operation = Operation.WAIT;
    }
}
