/*
 * Drives a cavalry soldier through the CombatBehavior callbacks plus chargeMoveTarget, which
 * supplies the soldier's move point during a charge. The charge runs along a fixed line from the
 * soldier's command position through the target, offset sideways by the soldier's lane, and
 * reverses each time the rider is more than 8 blocks past the target. onTickStart notices the
 * rider losing its horse and, after a cooldown, mounts a free allied skeleton horse or has the
 * commander spawn one. onTickEnd slashes a target within 3.5 blocks at most once every 20 ticks.
 * passSign and mounted hold one rider's state between ticks.
 */
package com.example.entity;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

/**
 * 骑兵行为。
 *
 * <p>
 * 冲锋：收到冲锋令且有存活目标时，移动点取在目标身后（沿阵位→目标的来路），按冲锋道横向错开，
 * 骑手穿阵而过，远离目标后掉头再冲；途经触及范围时砍击目标。落马后冷却结束即重新上马。
 * </p>
 */
public class CavalryBehavior implements CombatBehavior {

    /** 冲锋移动点越过目标的距离 (格)。 */
    private static final double CHARGE_OVERSHOOT = 10.0;

    /** 越过目标超过此距离 (格) 即算穿阵完毕，掉头再冲；须小于 {@link #CHARGE_OVERSHOOT}。 */
    private static final double PASS_THROUGH_DIST = 8.0;

    /** 马上砍击的触及距离 (格)，骑手坐在马背上，比步兵的 3 格略远。 */
    private static final double CHARGE_REACH = 3.5;

    /** 砍击冷却 (tick)。 */
    private static final int CHARGE_ATTACK_CD = 20;

    /** 落马后重新上马的冷却 (tick)。 */
    private static final int REMOUNT_COOLDOWN = 100;

    /** 寻找本队空闲骷髅马的范围 (格)。 */
    private static final double REMOUNT_SEARCH_RANGE = 8.0;

    /** 冲锋方向：1 = 沿来路向前，-1 = 掉头回冲。 */
    private int passSign = 1;

    /** 上一 tick 是否在马上，用来发现落马。 */
    private boolean mounted = false;

    /** 清空坐骑自身的目标与行为 AI，由骑手驱动。 */
    public static void clearMobGoals(Mob horse) {
        // Removing every goal from both selectors leaves the horse with no goals of its own to
        // compete with its rider's steering.
        horse.f_21345_.m_262460_(goal -> true);
        horse.f_21346_.m_262460_(goal -> true);
    }

    /**
     * 冲锋移动点：无冲锋令或无存活目标时返回 null（回到阵位）并关闭冲锋状态。
     *
     * <p>
     * 来路是阵位到目标的水平方向，冲锋道沿其水平法线偏移 lane 格，往返两趟都走同一道。
     * 阵位与目标重合时方向为零，骑手直奔目标。
     * </p>
     */
    public Vec3 chargeMoveTarget(ArmyZombieEntity soldier) {
        LivingEntity target = soldier.m_5448_();
        if (!soldier.isChargeOrdered() || target == null || !target.m_6084_()) {
            // Resetting to 1 makes the next charge start by heading through the target rather than
            // back.
            passSign = 1;
            soldier.setCharging(false);
            return null;
        }
        Vec3 targetPos = target.m_20182_();
        // 士兵只在有阵位时调用，阵位非空
        Vec3 from = soldier.getCommandPos();
        // The y component is zeroed before normalising, so height differences never tilt the
        // charge line.
        Vec3 line = new Vec3(targetPos.f_82479_ - from.f_82479_, 0, targetPos.f_82481_ - from.f_82481_).m_82541_();
        // 已越过目标 PASS_THROUGH_DIST 格：掉头再冲
        if (soldier.m_20182_().m_82546_(targetPos).m_82526_(line.m_82490_(passSign)) > PASS_THROUGH_DIST) {
            // With line (1, 0, 0), the target at the origin and the soldier at x = 9, the
            // projection is 9 > 8 with passSign 1, so passSign becomes -1 and the move point moves
            // to x = -10; because the projection uses passSign, it flips back only once the rider
            // is past x = -8.
            passSign = -passSign;
        }
        // side is line turned 90° in the horizontal plane; the lane offset is not multiplied by
        // passSign, so both passes use the same lane.
        Vec3 side = new Vec3(-line.f_82481_, 0, line.f_82479_);
        soldier.setCharging(true);
        // Example: target at the origin, line (1, 0, 0), passSign 1 and lane 2 give side (0, 0, 1)
        // and a move point of (10, y, 2).
        return targetPos.m_82549_(line.m_82490_(passSign * CHARGE_OVERSHOOT)).m_82549_(side.m_82490_(soldier.getChargeLane()));
    }

    @Override
    public void applyEquipment(ArmyZombieEntity soldier, int tier) {
        // 与步兵同阶的甲与剑，骑兵不持盾；四阶及以上保留现有装备
        CombatBehavior.wearTierArmour(soldier, tier);
        Item sword = switch (tier) {
            case 1 -> Items.f_42383_;
            case 2 -> Items.f_42388_;
            case 3 -> Items.f_42393_;
            default -> null;
        };
        if (sword != null) {
            soldier.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(sword));
            // Same zero-chance call as the armour uses, so the sword is not dropped either.
            soldier.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        }
    }

    /** 落马检测与重新上马：落马时开始冷却，冷却结束后重新上马。 */
    @Override
    public void onTickStart(ArmyZombieEntity soldier) {
        if (!soldier.m_20159_()) {
            // On the first tick off the horse the cooldown is set to 100 and drops at once to 99;
            // it reaches 0 on the 100th unmounted tick, and remount is first tried on the 101st. A
            // failed attempt leaves it at 0, so the attempt repeats every tick.
            if (mounted)
                soldier.remountCooldown = REMOUNT_COOLDOWN;
            if (soldier.remountCooldown > 0)
                soldier.remountCooldown--;
            else if (soldier.m_6084_())
                remount(soldier);
        }
        // 刚上马的这一 tick 也记为在马上，之后落马同样要等冷却
        mounted = soldier.m_20159_();
    }

    /** 骑上附近本队的空闲骷髅马，没有则由统领配一匹新马。 */
    private void remount(ArmyZombieEntity soldier) {
        // A null team makes the filter reject every horse, so a teamless soldier never takes a
        // free horse and goes straight to the commander fallback.
        Team team = soldier.m_5647_();
        // Searches the soldier's box grown by 8 blocks for live, riderless skeleton horses that
        // are not a leader's mount and that pass the team's m_83536_ check, then takes the one
        // closest by m_20280_.
        SkeletonHorse free = soldier.m_9236_().m_6443_(SkeletonHorse.class,
                soldier.m_20191_().m_82400_(REMOUNT_SEARCH_RANGE),
                h -> h.m_6084_() && !h.m_20160_() && !(h instanceof LeaderHorseEntity)
                        && team != null && team.m_83536_(h.m_5647_()))
                .stream().min(Comparator.comparingDouble(soldier::m_20280_)).orElse(null);
        if (free != null) {
            soldier.m_20329_(free);
        } else if (soldier.commanderId != null) {
            // 新马的配置沿用统领给骑兵配马的做法（清空马的 AI、速度、入队）
            Entity cmd = ((ServerLevel) soldier.m_9236_()).m_8791_(soldier.commanderId);
            if (cmd instanceof ZombieLeaderEntity leader)
                leader.spawnAndMountHorse(soldier);
        }
    }

    /** 目标进入触及范围且冷却结束时砍击（攻击冷却由士兵每 tick 递减）。 */
    @Override
    public void onTickEnd(ArmyZombieEntity soldier) {
        LivingEntity target = soldier.m_5448_();
        // An absent or dead target, a running cooldown, or a distance over 3.5 blocks skips the
        // slash; the cooldown is set only after a hit, so the rider strikes at most once per 20
        // ticks.
        if (soldier.attackCooldown > 0 || target == null || !target.m_6084_()
                || soldier.m_20270_(target) > CHARGE_REACH)
            return;
        soldier.m_6674_(InteractionHand.MAIN_HAND);
        soldier.performAttack(target);
        soldier.attackCooldown = CHARGE_ATTACK_CD;
    }

    /** 骑手朝向坐骑行进的方向（骑兵的视线控制已停用）。 */
    @Override
    public void onRideTick(ArmyZombieEntity soldier) {
        Entity horse = soldier.m_20202_();
        if (horse == null)
            return;
        // The horse's yaw goes to all three rotation setters so the rider faces the direction the
        // horse is moving.
        float yaw = horse.m_146908_();
        soldier.m_146922_(yaw);
        soldier.m_5618_(yaw);
        soldier.m_5616_(yaw);
    }
}
