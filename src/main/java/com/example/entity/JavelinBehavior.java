/*
 * Decides each tick, once the attack cooldown has run out, whether a javelin soldier throws, stabs
 * or waits. It uses its own target or, failing that, the commander's nearest engaged enemy. Beyond
 * 20 blocks it does nothing, within 3 it stabs, and otherwise it throws a copy of the held
 * trident. Either action resets the cooldown to 40 ticks, which the soldier counts down before
 * calling onTickEnd.
 */
package com.example.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 标枪兵行为：冷却结束后向投掷距离内的目标掷出三叉戟（手中的不消耗），贴脸时改为刺击。
 */
public class JavelinBehavior implements CombatBehavior {

    /** 投掷距离上限 (格)：此瞄准方式在 20 格外会落在目标前方。 */
    static final double THROW_RANGE = 20.0;
    /** 刺击距离 (格)：目标在此距离内时不投掷。 */
    static final double MELEE_REACH = 3.0;
    /** 投掷或刺击后的冷却 (tick)。 */
    static final int ATTACK_COOLDOWN = 40;

    /** 出手速度与散布，瞄准方式同原版溺尸。 */
    private static final float THROW_VELOCITY = 1.6F;
    private static final float THROW_INACCURACY = 2.0F;

    @Override
    public void applyEquipment(ArmyZombieEntity soldier, int tier) {
        // 与步兵同阶的盔甲，四阶及以上保留现有盔甲
        CombatBehavior.wearTierArmour(soldier, tier);
        // 主手始终持三叉戟：丢失时补回
        if (!soldier.m_6844_(EquipmentSlot.MAINHAND).m_150930_(Items.f_42713_)) {
            soldier.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42713_));
            soldier.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        }
    }

    @Override
    public void onTickStart(ArmyZombieEntity soldier) {
        // 标枪兵没有姿态切换
    }

    @Override
    public void onTickEnd(ArmyZombieEntity soldier) {
        // The soldier's tick has already counted attackCooldown down before this call.
        if (soldier.attackCooldown > 0)
            return;
        LivingEntity target = pickTarget(soldier);
        if (target == null)
            return;
        double dist = soldier.m_20270_(target);
        // No cooldown is set when the target is out of range, so the check runs again on the very
        // next tick.
        if (dist > THROW_RANGE)
            return;

        faceTarget(soldier, target);
        // A distance of exactly 3.0 blocks still counts as a stab.
        if (dist <= MELEE_REACH) {
            // 贴脸：三叉戟刺击
            soldier.m_6674_(InteractionHand.MAIN_HAND);
            soldier.performAttack(target);
        } else {
            throwTrident(soldier, target);
        }
        soldier.attackCooldown = ATTACK_COOLDOWN;
    }

    /** 自身目标（由统领同步）有效时用它，否则取统领威胁表中离自己最近的敌人。 */
    private LivingEntity pickTarget(ArmyZombieEntity soldier) {
        LivingEntity own = soldier.m_5448_();
        // An own target is kept only while it is alive, not removed, and not a player for whom
        // m_7500_ or m_5833_ holds; otherwise the choice passes to the commander.
        if (own != null && own.m_6084_() && !own.m_213877_()
                && !(own instanceof Player p && (p.m_7500_() || p.m_5833_())))
            return own;
        // Without a commander, or when its UUID does not resolve to a loaded ZombieLeaderEntity,
        // there is no fallback and null is returned.
        if (soldier.commanderId == null)
            return null;
        Entity commander = ((ServerLevel) soldier.m_9236_()).m_8791_(soldier.commanderId);
        return commander instanceof ZombieLeaderEntity leader ? leader.getNearestEngagedEnemy(soldier) : null;
    }

    private void faceTarget(ArmyZombieEntity soldier, LivingEntity target) {
        soldier.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double dx = target.m_20185_() - soldier.m_20185_();
        double dz = target.m_20189_() - soldier.m_20189_();
        // Below a squared horizontal distance of 1e-6 the atan2 angle would be meaningless, so the
        // yaw is left unchanged.
        if (dx * dx + dz * dz < 1.0E-6)
            return;
        // atan2 measures the angle from +X toward +Z, and subtracting 90 makes yaw 0 face +Z: a
        // target straight along +Z gives 90° and yaw 0, while one along +X gives yaw -90.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        soldier.m_146922_(yaw);
        soldier.m_5618_(yaw);
        soldier.m_5616_(yaw);
    }

    /** 瞄准目标身高 1/3 处，按水平距离的 0.2 倍抬高以抵消下坠；构造时复制手中三叉戟，不可拾取。 */
    private void throwTrident(ArmyZombieEntity soldier, LivingEntity target) {
        ThrownTrident trident = new ThrownTrident(soldier.m_9236_(), soldier, soldier.m_6844_(EquipmentSlot.MAINHAND));
        double dx = target.m_20185_() - soldier.m_20185_();
        // dy is measured from the trident's own spawn height, not from the soldier's position.
        double dy = target.m_20227_(1.0 / 3.0) - trident.m_20186_();
        double dz = target.m_20189_() - soldier.m_20189_();
        // The horizontal distance sets the extra lift: at 15 blocks the aim is raised by 3 blocks,
        // and at the 20-block limit by 4.
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        trident.m_6686_(dx, dy + horizontal * 0.2, dz, THROW_VELOCITY, THROW_INACCURACY);
        trident.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        soldier.m_5496_(SoundEvents.f_11821_, 1.0F, 1.0F / (soldier.m_217043_().m_188501_() * 0.4F + 0.8F));
        soldier.m_9236_().m_7967_(trident);
    }
}
