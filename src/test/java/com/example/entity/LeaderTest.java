/*
 * Checks what a summoned leader starts with: armour in four slots and an empty main hand, a team
 * named after its UUID, and an armoured LeaderHorseEntity mount that shares the team and is known
 * to the level.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import demo.ArmyExample;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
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
        // The team name is army_ followed by the first eight characters of the leader's UUID
        // string, so each leader gets a team of its own.
        assertEquals("army_" + leader.m_20148_().toString().substring(0, 8), team.m_5758_());
        // PUSH_OTHER_TEAMS lets members of this team pass through one another while still pushing
        // entities on other teams.
        assertEquals(Team.CollisionRule.PUSH_OTHER_TEAMS, team.getCollisionRule());

        LeaderHorseEntity horse = assertInstanceOf(LeaderHorseEntity.class, leader.m_20202_());
        assertTrue(horse.m_30614_());
        assertTrue(horse.m_7481_());
        assertTrue(horse.m_6844_(EquipmentSlot.CHEST).m_150930_(Items.f_42653_));
        assertSame(team, horse.m_5647_());
        assertSame(horse, level.m_8791_(horse.m_20148_()));

        // 马铠穿在身上：比裸马多 11 点护甲，同样一击掉血更少
        LeaderHorseEntity bare = ModEntities.LEADER_HORSE.get().m_20615_(level);
        assertEquals(11.0, horse.m_21133_(Attributes.f_22284_) - bare.m_21133_(Attributes.f_22284_));
        Zombie attacker = EntityType.f_20501_.m_20615_(level);
        horse.m_6469_(level.m_269111_().m_269333_(attacker), 6.0F);
        bare.m_6469_(level.m_269111_().m_269333_(attacker), 6.0F);
        assertTrue(horse.m_21223_() > bare.m_21223_());
    }
}
