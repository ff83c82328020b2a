package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import demo.ArmyExample;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.Team;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LeaderTest {

    @BeforeAll
    static void load() {
        ArmyExample.loadMod();
    }

    @Test
    void summonedLeaderWearsDiamondAndRidesItsArmouredHorseOnItsOwnTeam() {
        ServerLevel level = ArmyExample.newLevel();
        ZombieLeaderEntity leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);

        assertTrue(leader.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42472_));
        assertTrue(leader.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42473_));
        assertTrue(leader.m_6844_(EquipmentSlot.LEGS).m_150930_(Items.f_42474_));
        assertTrue(leader.m_6844_(EquipmentSlot.FEET).m_150930_(Items.f_42475_));
        assertTrue(leader.m_6844_(EquipmentSlot.MAINHAND).m_41619_());
        assertFalse(leader.isBaby());

        Team team = leader.m_5647_();
        assertEquals("army_" + leader.m_20148_().toString().substring(0, 8), team.m_5758_());
        assertEquals(Team.CollisionRule.PUSH_OTHER_TEAMS, team.getCollisionRule());

        LeaderHorseEntity horse = assertInstanceOf(LeaderHorseEntity.class, leader.m_20202_());
        assertTrue(horse.m_30614_());
        assertTrue(horse.m_7481_());
        assertTrue(horse.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42653_));
        assertSame(team, horse.m_5647_());
        assertSame(horse, level.m_8791_(horse.m_20148_()));
    }
}
