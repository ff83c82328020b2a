package com.example.entity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * 骑兵行为。
 */
public class CavalryBehavior implements CombatBehavior {

    /** 清空坐骑自身的目标与行为 AI，由骑手驱动。 */
    public static void clearMobGoals(Mob horse) {
        horse.f_21345_.m_262460_(goal -> true);
        horse.f_21346_.m_262460_(goal -> true);
    }

    public Vec3 chargeMoveTarget(ArmyZombieEntity soldier) {
        return null;
    }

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
