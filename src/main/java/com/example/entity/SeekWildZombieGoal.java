/*
 * Leader AI goal holding the MOVE flag, active only while the leader is out of combat and under
 * MAX_ARMY_SIZE. It picks the nearest wild zombie within the range read from attribute f_22277_.
 * It then paths the leader, or its mount when riding a Mob, toward that zombie. It ends once
 * within 20 blocks, when the zombie dies or is removed, or when the army condition fails. Stopping
 * clears the target and halts the mover's path.
 */
package com.example.entity;

import com.example.ModConfig;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Zombie;

/**
 * 兵力不足时寻找野生僵尸：非交战且未满编时，走向索敌范围内最近的野生僵尸，
 * 直到它进入招募距离（招募由领袖每 40 tick 的 recruitNearby 完成）。
 * 骑马时驱动坐骑寻路。
 */
public class SeekWildZombieGoal extends Goal {

    /** 停步距离：在 recruitNearby 的 24 格范围内留出余量。 */
    private static final double RECRUIT_REACH = 20.0;

    /** 寻路速度倍率。 */
    private static final double SEEK_SPEED = 1.0;

    private final ZombieLeaderEntity leader;

    private Zombie target = null;

    public SeekWildZombieGoal(ZombieLeaderEntity leader) {
        this.leader = leader;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!wanted()) return false;
        target = findNearestWild();
        // A nearest zombie already within 20 blocks gives nothing to walk toward, so the goal does
        // not start.
        return target != null && leader.m_20270_(target) > RECRUIT_REACH;
    }

    @Override
    public boolean m_8045_() {
        return wanted() && target != null && target.m_6084_() && !target.m_213877_()
                && leader.m_20270_(target) > RECRUIT_REACH;
    }

    @Override
    public void m_8037_() {
        // 领袖的指令广播会周期性停下坐骑寻路，寻路结束即重发
        Mob mover = mover();
        // A path is reissued only when the navigation reports it is done, so a running path is not
        // replaced every tick.
        if (mover.m_21573_().m_26571_())
            mover.m_21573_().m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), SEEK_SPEED);
    }

    @Override
    public void m_8041_() {
        target = null;
        mover().m_21573_().m_26573_();
    }

    private boolean wanted() {
        return !leader.isInCombat() && leader.getTotalArmySize() < ModConfig.MAX_ARMY_SIZE;
    }

    private Mob mover() {
        // The mount is chosen whenever the leader rides a Mob; stop() halts the same mover.
        return leader.m_20202_() instanceof Mob mount ? mount : leader;
    }

    /** 索敌范围内最近的野生僵尸（既非领袖也非军团成员）。 */
    private Zombie findNearestWild() {
        double range = leader.m_21133_(Attributes.f_22277_);
        Zombie best = null;
        // Starting bestDist at range squared, compared against m_20280_, drops zombies in the
        // corners of the inflated box, which can lie up to range·√3 away; with range 32, only
        // zombies closer than 32 blocks count.
        double bestDist = range * range;
        for (Zombie z : leader.m_9236_().m_6443_(Zombie.class, leader.m_20191_().m_82400_(range),
                z -> z.m_6084_() && !(z instanceof ZombieLeaderEntity) && !(z instanceof ArmyZombieEntity))) {
            double d = leader.m_20280_(z);
            if (d < bestDist) {
                bestDist = d;
                best = z;
            }
        }
        return best;
    }
}
