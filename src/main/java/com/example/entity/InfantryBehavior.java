/*
 * Runs an infantry zombie's two stances each tick. onTickStart reads getInfantryMode and writes
 * speed, block, shield and attack flags onto the soldier. onTickEnd then turns the soldier toward
 * a nearby foe, counts down the counter window, and runs either the counter strike (shield wall,
 * tier 4 and up) or the automatic light attack (every other mode). onBlockSuccess feeds that
 * window by opening it, or debuffs the attacker instead. The face and watch caches and their scan
 * timers persist between ticks and belong to the behavior instance, not to the soldier passed in.
 */
package com.example.entity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 步兵行为实现。
 *
 * <p>
 * 两种作战姿态：
 * <ul>
 * <li>OFFENSIVE（冲锋）：移速 +10%，对 3 格内目标自动轻打，命中附加缓速 I</li>
 * <li>SHIELD_WALL（盾墙）：强制举盾；四阶以下格挡成功对攻击者施加虚弱 + 缓速 II，四阶及以上格挡成功开启 60t 反击窗口</li>
 * </ul>
 * </p>
 */
public class InfantryBehavior implements CombatBehavior {

    /** 冲锋姿态普攻冷却 (tick)。 */
    private static final int OFFENSIVE_ATTACK_CD = 30;

    /** 四阶及以上盾墙举盾间隔 (tick)。 */
    private static final int COUNTER_BLOCK_CD = 30;
    /** 四阶以下盾墙举盾间隔 (tick)。 */
    private static final int SHIELD_WALL_BLOCK_CD = 15;

    /** 冲锋轻打命中后附加的缓速 I 持续时间 (tick)。 */
    private static final int SLOW_I_DURATION = 60;

    /** 反击命中后附加的失明持续时间 (tick)。 */
    private static final int BLINDNESS_DURATION = 60;

    /** 四阶以下盾墙格挡成功后对攻击者施加的虚弱持续时间 (tick)。 */
    private static final int WEAKNESS_DURATION = 60;

    /** 四阶以下盾墙格挡成功后对攻击者施加的缓速 II 持续时间 (tick)。 */
    private static final int SLOW_II_DURATION = 60;

    /** 四阶及以上格挡成功后反击窗口开启时长 (tick)。 */
    private static final int COUNTER_WINDOW_TICKS = 60;

    /** 贴脸转向扫描距离 (格)。 */
    private static final double FACE_SCAN_RANGE = 3.0;

    /** 贴脸转向目标重扫间隔 (tick)，不必每 tick 做 AABB 查询。 */
    private static final int FACE_SCAN_INTERVAL = 5;

    /**
     * Internal stance; resolveMode maps every infantry mode other than SHIELD_WALL to OFFENSIVE.
     */
    private enum Mode {

        OFFENSIVE, SHIELD_WALL
    }

    /** {@link #faceNearestEnemy} 缓存的转向目标。 */
    private LivingEntity faceTarget = null;

    /**
     * Decremented on each rescan check in faceNearestEnemy; at zero or below the target is
     * rescanned and the timer is reset to FACE_SCAN_INTERVAL. Starting at 0 makes the first call
     * scan at once.
     */
    private int faceScanTimer = 0;

    /** 卫兵未举盾时（{@link #handleGuardPatrolWatch}）缓存的观察目标。 */
    private LivingEntity watchTarget = null;

    /**
     * Same countdown as faceScanTimer, but for watchTarget, and it is reset to
     * ZombieLeaderEntity.WATCH_SCAN_INTERVAL.
     */
    private int watchScanTimer = 0;

    /** 获取当前贴脸转向缓存的目标（范围内无人时为 null）。 */
    public LivingEntity getFaceTarget() {
        // Returns the cached value without rescanning. While a guard takes the
        // handleGuardPatrolWatch path, faceTarget is not updated and keeps its last value.
        return faceTarget;
    }

    /**
     * 卫兵未举盾时的转向逻辑：统领脱战期间每 10 tick 重扫 12 格内的观察目标，并以 6°/t 平滑转向。
     */
    private void handleGuardPatrolWatch(ArmyZombieEntity soldier) {
        // With no commander id there is no leader to consult, so the guard does not turn at all.
        if (soldier.commanderId == null)
            return;
        Entity cmd = ((ServerLevel) soldier.m_9236_()).m_8791_(soldier.commanderId);
        // A missing entity, a non-leader entity or a leader in combat all stop the watch turn
        // here.
        if (!(cmd instanceof ZombieLeaderEntity leader) || leader.isInCombat())
            return;

        // The distance test uses squared distance, matching the scan radius.
        if (--watchScanTimer <= 0 || watchTarget == null || !watchTarget.m_6084_()
                || watchTarget.m_213877_()
                || soldier.m_20280_(watchTarget) > ZombieLeaderEntity.WATCH_RANGE * ZombieLeaderEntity.WATCH_RANGE) {
            // A rescan happens when the timer runs out, when there is no target, when the target
            // fails m_6084_ or passes m_213877_, or when it is beyond WATCH_RANGE.
            watchScanTimer = ZombieLeaderEntity.WATCH_SCAN_INTERVAL;
            watchTarget = ZombieLeaderEntity.findNearestWatchTarget(soldier, ZombieLeaderEntity.WATCH_RANGE);
        }
        if (watchTarget == null)
            return;
        double dx = watchTarget.m_20185_() - soldier.m_20185_();
        double dz = watchTarget.m_20189_() - soldier.m_20189_();
        // A target almost straight above or below (horizontal offset under 0.001 blocks) gives
        // atan2 no usable direction, so the yaw is left unchanged.
        if (dx * dx + dz * dz < 1.0E-6)
            return;
        // atan2 measures from the +X axis, and subtracting 90 shifts it to the entity yaw scale.
        // For example, a target due +Z (dx=0, dz=1) gives 90−90 = 0, and one due −X gives 180−90 =
        // 90.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        // 6°/t 平滑转向
        float newYaw = ArmyZombieEntity.smoothTurn(soldier.m_146908_(), yaw, 6.0f);
        // The same angle is written through all three setters so that they agree.
        soldier.m_146922_(newYaw);
        soldier.m_5618_(newYaw);
        soldier.m_5616_(newYaw);
    }

    @Override
    public void applyEquipment(ArmyZombieEntity soldier, int tier) {
        // The four armor slots get 0.0F through m_21409_ for every tier, including tiers the
        // switch below leaves unequipped.
        soldier.m_21409_(EquipmentSlot.HEAD, 0.0F);
        soldier.m_21409_(EquipmentSlot.CHEST, 0.0F);
        soldier.m_21409_(EquipmentSlot.LEGS, 0.0F);
        soldier.m_21409_(EquipmentSlot.FEET, 0.0F);

        // Only tiers 1–3 set items. Tier 4 and above (the elite tiers elsewhere), zero and
        // negatives fall to default, so the existing slot contents stay as they are.
        switch (tier) {
            case 1 -> {
                // 铁甲 + 铁剑 + 盾牌
                soldier.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
                soldier.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
                soldier.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
                soldier.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
                soldier.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
                // Each tier puts the same f_42740_ item in the offhand; handleCounterAttack checks
                // for that item before calling m_6672_.
                soldier.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
                soldier.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
                soldier.m_21409_(EquipmentSlot.OFFHAND, 0.0F);
            }
            case 2 -> {
                // 钻石甲 + 钻石剑 + 盾牌
                soldier.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42472_));
                soldier.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42473_));
                soldier.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42474_));
                soldier.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42475_));
                soldier.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42388_));
                soldier.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
                soldier.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
                soldier.m_21409_(EquipmentSlot.OFFHAND, 0.0F);
            }
            case 3 -> {
                // 下界合金甲 + 下界合金剑 + 盾牌
                soldier.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42480_));
                soldier.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
                soldier.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42482_));
                soldier.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42483_));
                soldier.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42393_));
                soldier.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42740_));
                soldier.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
                soldier.m_21409_(EquipmentSlot.OFFHAND, 0.0F);
            }
            default -> {
                // 其他层级不设置装备
            }
        }
    }

    @Override
    public void onTickStart(ArmyZombieEntity soldier) {
        Mode mode = resolveMode(soldier);
        boolean elite = soldier.getEquipmentTier() >= 4;

        // All four flags are rewritten from the current mode every tick, so a mode change takes
        // effect at the next tick start without any reset step.
        soldier.infantrySpeedMult = mode == Mode.OFFENSIVE ? 1.1 : 1.0;
        soldier.infantrySuppressBlock = (mode == Mode.OFFENSIVE);
        soldier.infantryForceShield = (mode == Mode.SHIELD_WALL);
        // 盾墙姿态下四阶以下不主动攻击
        soldier.infantrySuppressAttack = (mode == Mode.SHIELD_WALL && !elite);
        if (mode == Mode.SHIELD_WALL) {
            // 四阶及以上举盾间隔 30 tick，其余 15 tick
            soldier.infantryBlockCooldown = elite ? COUNTER_BLOCK_CD : SHIELD_WALL_BLOCK_CD;
        } else {
            // Offensive mode stores -1 rather than a tick count.
            soldier.infantryBlockCooldown = -1;
        }
    }

    @Override
    public void onTickEnd(ArmyZombieEntity soldier) {
        // Turning runs first, in both stances, before any attack logic.
        faceNearestEnemy(soldier);

        // The window counts down by one per onTickEnd. After onBlockSuccess sets it to 60, the
        // 60th call here reaches 0 and clears infantryCounterReady. This happens before
        // handleCounterAttack, so an expired window cannot strike in the same call.
        if (soldier.infantryCounterWindow > 0) {
            soldier.infantryCounterWindow--;
            if (soldier.infantryCounterWindow <= 0) {
                soldier.infantryCounterReady = false;
            }
        }

        Mode mode = resolveMode(soldier);
        if (mode == Mode.SHIELD_WALL) {
            // Below tier 4, shield wall does nothing here; those soldiers respond to a block only
            // through the debuff in onBlockSuccess.
            if (soldier.getEquipmentTier() >= 4) {
                handleCounterAttack(soldier);
            }
            return;
        }

        // 冲锋姿态：自动轻打
        handleOffensiveAttack(soldier);
    }

    /**
     * 转向最近的敌对目标，目标来自 {@link #pickFaceTarget}，每 {@link #FACE_SCAN_INTERVAL} tick 重新扫描一次。
     *
     * <p>
     * <ul>
     * <li>卫兵举盾中：扫描 12 格，以 6°/t 平滑转向。</li>
     * <li>卫兵未举盾：交给 {@link #handleGuardPatrolWatch}。</li>
     * <li>非卫兵：扫描 {@link #FACE_SCAN_RANGE} 格，立即转向。</li>
     * </ul>
     * </p>
     */
    private void faceNearestEnemy(ArmyZombieEntity soldier) {
        // Guards follow their own rules: they use a 12-block scan and a smooth turn when m_21254_
        // is true, and the commander-driven watch otherwise.
        if (soldier.alphaGuard) {
            if (soldier.m_21254_()) {
                double range = 12.0;
                // Uses the same rescan triggers as the non-guard path, but compares against 12
                // squared (144) instead of 9.
                if (--faceScanTimer <= 0 || faceTarget == null
                        || !faceTarget.m_6084_() || faceTarget.m_213877_()
                        || soldier.m_20280_(faceTarget) > range * range) {
                    faceScanTimer = FACE_SCAN_INTERVAL;
                    faceTarget = pickFaceTarget(soldier, range);
                }
                if (faceTarget == null)
                    return;

                double dx = faceTarget.m_20185_() - soldier.m_20185_();
                double dz = faceTarget.m_20189_() - soldier.m_20189_();
                if (dx * dx + dz * dz < 1.0E-6)
                    return;
                float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
                // 6°/t 平滑转向
                float newYaw = ArmyZombieEntity.smoothTurn(soldier.m_146908_(), yaw, 6.0f);
                soldier.m_146922_(newYaw);
                soldier.m_5618_(newYaw);
                soldier.m_5616_(newYaw);
                return;
            }
            handleGuardPatrolWatch(soldier);
            return;
        }

        // The range check compares squared distance with FACE_SCAN_RANGE squared, 9.0.
        if (--faceScanTimer <= 0 || faceTarget == null
                || !faceTarget.m_6084_() || faceTarget.m_213877_()
                || soldier.m_20280_(faceTarget) > FACE_SCAN_RANGE * FACE_SCAN_RANGE) {
            faceScanTimer = FACE_SCAN_INTERVAL;
            faceTarget = pickFaceTarget(soldier, FACE_SCAN_RANGE);
        }
        if (faceTarget == null)
            return;

        double dx = faceTarget.m_20185_() - soldier.m_20185_();
        double dz = faceTarget.m_20189_() - soldier.m_20189_();
        if (dx * dx + dz * dz < 1.0E-6)
            return;
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        // 非卫兵立即对准目标
        soldier.m_146922_(yaw);
        soldier.m_5618_(yaw);
        soldier.m_5616_(yaw);
    }

    /** 扫描 range 格内最近的有效近战目标或近期攻击者。 */
    private LivingEntity pickFaceTarget(ArmyZombieEntity soldier, double range) {
        // Only a strictly smaller distance replaces best, so among equal distances the first
        // entity returned by the query wins. An empty query returns null.
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : soldier.m_9236_().m_6443_(LivingEntity.class,
                soldier.m_20191_().m_82400_(range),
                e -> isValidMeleeTarget(soldier, e) || isRecentAttacker(soldier, e))) {
            double d = soldier.m_20280_(e);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    private Mode resolveMode(ArmyZombieEntity soldier) {
        return switch (soldier.getInfantryMode()) {
            case SHIELD_WALL -> Mode.SHIELD_WALL;
            default -> Mode.OFFENSIVE;
        };
    }

    /**
     * 冲锋姿态自动轻打：冷却结束后对贴脸 3 格内目标挥击，命中附加缓速 I，冷却 30 tick。
     */
    private void handleOffensiveAttack(ArmyZombieEntity soldier) {
        // Nothing in this method lowers attackCooldown.
        if (soldier.attackCooldown > 0)
            return;
        LivingEntity victim = pickMeleeVictim(soldier);
        if (victim == null)
            return;

        soldier.m_21563_().m_24960_(victim, 30.0F, 30.0F);
        soldier.m_6674_(InteractionHand.MAIN_HAND);
        // Slowness (amplifier 0) is applied only when performAttack reports a hit.
        if (soldier.performAttack(victim)) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_I_DURATION, 0));
        }
        // The 30-tick cooldown is set whether or not the hit landed.
        soldier.attackCooldown = OFFENSIVE_ATTACK_CD;
    }

    /**
     * 四阶及以上盾墙反击：反击窗口内放下盾牌对贴脸目标挥击，命中施加失明并将目标击退，
     * 随后若副手持盾则重新举盾，并关闭反击窗口。
     */
    private void handleCounterAttack(ArmyZombieEntity soldier) {
        // The counter only runs while a block success has armed it and the window has not expired.
        if (!soldier.infantryCounterReady)
            return;
        LivingEntity victim = pickMeleeVictim(soldier);
        // With no victim in reach, the window stays open, and the counter is retried each tick
        // until the countdown in onTickEnd closes it.
        if (victim == null)
            return;

        soldier.m_5810_();
        soldier.m_21563_().m_24960_(victim, 30.0F, 30.0F);
        soldier.m_6674_(InteractionHand.MAIN_HAND);
        if (soldier.performAttack(victim)) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, BLINDNESS_DURATION, 0));

            // The vector points from the victim toward the soldier and is scaled to unit length
            // before being used for the 1.5-strength knockback. A victim with no horizontal offset
            // gets the soldier's backward vector, so it is pushed out in front.
            double dx = soldier.m_20185_() - victim.m_20185_(), dz = soldier.m_20189_() - victim.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 0.001) {
                dx /= len;
                dz /= len;
            } else {
                float yawR = soldier.m_146908_() * 0.017453292F;
                dx = Mth.m_14031_(yawR);
                dz = -Mth.m_14089_(yawR);
            }
            victim.m_147240_(1.5, dx, dz);
        }
        // After a counter, the cooldown is 10 ticks instead of the offensive 30.
        soldier.attackCooldown = 10;
        // 攻击后副手持盾则重新举盾
        if (soldier.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42740_)) {
            soldier.m_6672_(InteractionHand.OFF_HAND);
        }
        // The window closes after one attempt, whether the hit landed or missed.
        soldier.infantryCounterReady = false;
        soldier.infantryCounterWindow = 0;
    }

    /**
     * 格挡成功回调：盾墙姿态下开启反击窗口或对攻击者施加 debuff。
     *
     * @return true = 处于盾墙姿态并已处理
     */
    public boolean onBlockSuccess(ArmyZombieEntity soldier, LivingEntity attacker) {
        // Returning false outside shield wall leaves the block result to the caller.
        if (resolveMode(soldier) != Mode.SHIELD_WALL)
            return false;

        // Tier 4 and above arms the counter for COUNTER_WINDOW_TICKS. Below that, the attacker is
        // debuffed at once and no window opens.
        if (soldier.getEquipmentTier() >= 4) {
            soldier.infantryCounterReady = true;
            soldier.infantryCounterWindow = COUNTER_WINDOW_TICKS;
        } else {
            // 四阶以下：60t 虚弱 + 60t 缓速 II
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19613_, WEAKNESS_DURATION, 0));
            // Amplifier 1 gives level II; the weakness above uses amplifier 0, level I.
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SLOW_II_DURATION, 1));
        }
        return true;
    }

    /**
     * 选出近战受击目标：当前目标在 3 格内且有效时优先，否则在 3 格内的有效近战目标与近期攻击者中，
     * 先取近期攻击者，再按距离取最近者。
     */
    private LivingEntity pickMeleeVictim(ArmyZombieEntity soldier) {
        // Here the reach test compares m_20270_ directly with 3.0, while the face scan compares
        // m_20280_ against a squared range.
        final double range = 3.0;
        LivingEntity cur = soldier.m_5448_();
        // The current target skips isValidMeleeTarget. It only needs to pass m_6084_, not be a
        // creative or spectator player, and be closer than 3 blocks, so no hostility check or
        // commander lookup applies.
        if (cur != null && cur.m_6084_() && !(cur instanceof Player p && (p.m_7500_() || p.m_5833_()))
                && soldier.m_20270_(cur) < range) {
            return cur;
        }
        List<LivingEntity> inReach = soldier.m_9236_().m_6443_(LivingEntity.class,
                soldier.m_20191_().m_82400_(range),
                e -> (isValidMeleeTarget(soldier, e) || isRecentAttacker(soldier, e))
                        && soldier.m_20270_(e) < range);
        // With no current target in reach and nothing valid nearby, no attack happens this tick.
        if (inReach.isEmpty())
            return null;
        // 最近 10 秒内的攻击者优先，其次按距离
        inReach.sort(Comparator.<LivingEntity>comparingInt(e -> retaliationPriority(soldier, e))
                .thenComparingDouble(soldier::m_20270_));
        return inReach.get(0);
    }

    /** 是否为有效近战目标：存活、非己方单位、非创造/旁观玩家，且为统领判定的敌对类型。 */
    private boolean isValidMeleeTarget(ArmyZombieEntity soldier, LivingEntity e) {
        // The cheap checks run before the commander lookup, so friendly and dead entities never
        // reach the level query.
        if (e == soldier)
            return false;
        if (!e.m_6084_())
            return false;
        if (e instanceof ArmyZombieEntity || e instanceof ZombieLeaderEntity)
            return false;
        if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
            return false;
        if (soldier.commanderId == null)
            return false;
        // The cast to ServerLevel requires that this runs on the server.
        Entity commander = ((ServerLevel) soldier.m_9236_()).m_8791_(soldier.commanderId);
        // The leader decides hostility by entity type (m_6095_), so every mob of a listed type
        // counts as a target.
        return commander instanceof ZombieLeaderEntity leader && leader.isHostileType(e.m_6095_());
    }

    /** 是否为最近 200 tick 内攻击过本体、存活且非己方单位的生物。 */
    private boolean isRecentAttacker(ArmyZombieEntity soldier, LivingEntity e) {
        // The cutoff is strict: with the last hurt at tick 1000, the entity still counts at tick
        // 1199 but not at 1200. The entity must also pass m_6084_ and not be one of the army's own
        // units.
        return e == soldier.m_21188_()
                && soldier.f_19797_ - soldier.m_21213_() < 200
                && e.m_6084_() && !(e instanceof ArmyZombieEntity || e instanceof ZombieLeaderEntity);
    }

    /** 目标优先级：0=最近 200 tick 内的攻击者，1=普通目标。 */
    private int retaliationPriority(ArmyZombieEntity soldier, LivingEntity e) {
        // Liveness and friendliness are not checked here because pickMeleeVictim has already
        // filtered the list.
        return (e == soldier.m_21188_()
                && soldier.f_19797_ - soldier.m_21213_() < 200) ? 0 : 1;
    }

}
