/*
 * Follows one army's gear through the equipment tiers: after recruiting, it ticks to set multiples
 * of ModConfig.TIER_UPGRADE_INTERVAL measured on one infantry soldier's age, checks the tier-1
 * loadout for each role, the tier-4 chest item and the cap at 4, then damages the chest and
 * empties the main hand to watch both restored.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModConfig;

import demo.ArmyExample;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class EquipmentTierTest {

    @Test
    void tiersRiseWithTimeToFourAndTierFourGearIsRepairedAndPutBack() {
        ArmyExample.loadMod();
        ServerLevel level = ArmyExample.newLevel();
        ZombieLeaderEntity leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
        ArmyExample.spawnWildZombies(level, leader.m_20182_(), 3, 5.0);
        ArmyExample.tick(level, 40);
        List<ArmyZombieEntity> recruits = new ArrayList<>();
        for (var e : level.getAllEntities()) if (e instanceof ArmyZombieEntity s) recruits.add(s);
        // findAny().get() throws if none of the three recruits took the infantry role.
        ArmyZombieEntity soldier = recruits.stream().filter(s -> s.getRole() == ArmyZombieEntity.Role.INFANTRY).findAny().get();

        // Ticking the interval minus the soldier's age brings it to exactly one interval old, and
        // the loop requires every recruit to be at tier 1 at that same moment.
        ArmyExample.tick(level, ModConfig.TIER_UPGRADE_INTERVAL - soldier.f_19797_);
        for (ArmyZombieEntity s : recruits) {
            assertEquals(1, s.getEquipmentTier());
            assertTrue(s.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42468_));
            ItemStack hand = s.m_6844_(EquipmentSlot.MAINHAND);
            // The switch has no default, so a role outside these three goes unchecked.
            switch (s.getRole()) {
                case INFANTRY -> assertTrue(hand.m_150930_(Items.f_42383_) && s.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42740_));
                case CAVALRY -> assertTrue(hand.m_150930_(Items.f_42383_) && s.m_6844_(EquipmentSlot.OFFHAND).m_41619_());
                case JAVELIN -> assertTrue(hand.m_150930_(Items.f_42713_));
            }
        }

        // Subtracting the current age each time aims at absolute ages: four intervals here, six
        // below.
        ArmyExample.tick(level, 4 * ModConfig.TIER_UPGRADE_INTERVAL - soldier.f_19797_);
        assertEquals(4, soldier.getEquipmentTier());
        assertTrue(soldier.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42481_));
        ArmyExample.tick(level, 6 * ModConfig.TIER_UPGRADE_INTERVAL - soldier.f_19797_);
        assertEquals(4, soldier.getEquipmentTier(), "no tier past 4");

        ItemStack chest = soldier.m_6844_(EquipmentSlot.CHEST);
        // A chest at damage 100 and an empty main hand set up the repair check.
        chest.m_41721_(100);
        soldier.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // Nothing changes for 99 ticks; on the 100th the chest is back to zero damage and the main
        // hand holds the tier-4 weapon again.
        ArmyExample.tick(level, 99);
        assertEquals(100, chest.getDamageValue());
        ArmyExample.tick(level, 1);
        assertEquals(0, chest.getDamageValue());
        assertTrue(soldier.m_6844_(EquipmentSlot.MAINHAND).m_150930_(Items.f_42393_));
    }
}
