package com.example.entity;

/**
 * 兵种行为：由 {@link ArmyZombieEntity#setRole} 按角色装配，每 tick 由士兵回调。
 */
public interface CombatBehavior {

    /** 换上第 tier 阶的兵种装备（1–3 阶）。 */
    void applyEquipment(ArmyZombieEntity soldier, int tier);

    /** tick 开始：装备升阶之后、移动之前。 */
    void onTickStart(ArmyZombieEntity soldier);

    /** tick 结束：格挡与盾墙推挤之后。 */
    void onTickEnd(ArmyZombieEntity soldier);

    /** 骑乘时每 tick 回调；不骑马的兵种无需处理。 */
    default void onRideTick(ArmyZombieEntity soldier) {
    }
}
