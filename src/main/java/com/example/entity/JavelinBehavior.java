package com.example.entity;

/**
 * 标枪兵行为。
 */
public class JavelinBehavior implements CombatBehavior {

    @Override
    public void applyEquipment(ArmyZombieEntity soldier, int tier) {
    }

    @Override
    public void onTickStart(ArmyZombieEntity soldier) {
    }

    @Override
    public void onTickEnd(ArmyZombieEntity soldier) {
    }
}
