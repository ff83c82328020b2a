/*
 * Strategy interface for troop roles: the soldier calls each role's implementation at the start
 * and end of its tick and while riding, and to equip it for a tier. wearTierArmour is the shared
 * armour helper that the cavalry and javelin roles call from applyEquipment.
 */
package com.example.entity;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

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

    /** 换上第 tier 阶的全套盔甲（1 铁、2 钻石、3 下界合金），盔甲不掉落；其他阶保留现有盔甲。 */
    static void wearTierArmour(ArmyZombieEntity soldier, int tier) {
        // slots and each row of sets share one order, head to feet, so sets[tier - 1][i] is the
        // piece for slots[i]; tier 2 takes the second row for all four slots.
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        Item[][] sets = {
            {Items.f_42468_, Items.f_42469_, Items.f_42470_, Items.f_42471_},
            {Items.f_42472_, Items.f_42473_, Items.f_42474_, Items.f_42475_},
            {Items.f_42480_, Items.f_42481_, Items.f_42482_, Items.f_42483_}
        };
        for (int i = 0; i < slots.length; i++) {
            // The zero drop chance is set for every slot even when the tier is outside 1–3 and the
            // armour is left as it was.
            soldier.m_21409_(slots[i], 0.0F);
            if (tier >= 1 && tier <= 3) soldier.m_8061_(slots[i], new ItemStack(sets[tier - 1][i]));
        }
    }
}
