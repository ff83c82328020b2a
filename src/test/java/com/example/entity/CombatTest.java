/*
 * Drives whole-army combat through the ArmyExample harness: before each test a fresh level gets a
 * leader with six recruits, players with chosen health act as enemies, and one of them strikes to
 * start the fight. Assertions follow the leader's combat state, its shared target, the doctrine of
 * its first squad and what happens after the enemies are killed, all timed in ticks.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import demo.ArmyExample;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CombatTest {

    private ServerLevel level;
    private ZombieLeaderEntity leader;
    /**
     * Filled by army() before each test; a new instance per test method keeps it from collecting
     * soldiers across tests.
     */
    private final List<ArmyZombieEntity> soldiers = new ArrayList<>();

    @BeforeAll
    static void load() {
        ArmyExample.loadMod();
    }

    /** A leader with six recruits around it. */
    @BeforeEach
    void army() {
        level = ArmyExample.newLevel();
        leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
        // Six wild zombies within 8 blocks and 40 ticks to recruit them; every ArmyZombieEntity
        // then in the level counts as a soldier.
        ArmyExample.spawnWildZombies(level, leader.m_20182_(), 6, 8.0);
        ArmyExample.tick(level, 40);
        for (var e : level.getAllEntities()) if (e instanceof ArmyZombieEntity s) soldiers.add(s);
    }

    /** n players in a row, each with the given health so the army cannot fell them before the test does. */
    private List<Player> players(int n, double x, double spacing, float health) {
        List<Player> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Player p = new Player(level, "P" + i);
            p.m_21051_(Attributes.f_22276_).m_22100_(health);
            p.m_21153_(health);
            // Players stand in a column at the given x, at z = 0, spacing, 2 * spacing and so on.
            p.m_7678_(x, 64.0, i * spacing, 0.0F, 0.0F);
            level.m_7967_(p);
            list.add(p);
        }
        return list;
    }

    private void kill(List<Player> players) {
        // A generic hit of 10000 is far above any health used here, 500 being the largest.
        for (Player p : players) p.m_6469_(level.m_269111_().generic(), 10000.0F);
    }

    private Squad.CombatDoctrine doctrine() {
        // get(0) requires the leader to have at least one squad.
        return leader.getSquads().get(0).getDoctrine();
    }

    @Test
    void anAttackerBecomesTheSharedEnemyTheLeaderKitesAndWhenItDiesTheWoundedAreHealed() {
        Player enemy = players(1, 12.5, 0, 20.0F).get(0);
        ArmyZombieEntity wounded = soldiers.get(0);
        // A 4-point hit leaves this soldier short of full health, so the last assertion can show
        // it was healed when combat ended.
        wounded.m_6469_(level.m_269111_().generic(), 4.0F);
        enemy.m_5706_(soldiers.get(1));
        // The enemy strikes a soldier, not the leader, and the leader must count the type
        // EntityType.f_20532_ as hostile.
        assertTrue(leader.isHostileType(EntityType.f_20532_));

        ArmyExample.tick(level, 20);
        assertTrue(leader.isInCombat());
        assertSame(enemy, leader.m_5448_());
        // Every soldier must share the leader's target and carry MobEffects.f_19596_.
        assertTrue(soldiers.stream().allMatch(s -> s.m_5448_() == enemy && s.m_21023_(MobEffects.f_19596_)));
        ArmyExample.tick(level, 200);
        assertTrue(leader.m_20270_(enemy) >= 30.0, "the leader kites out to its distance");

        kill(List.of(enemy));
        // 80 ticks covers the sixty-tick wind-down after the last threat with margin.
        ArmyExample.tick(level, 80);
        assertFalse(leader.isInCombat());
        assertEquals(wounded.m_21233_(), wounded.m_21223_());
    }

    @Test
    void combatEndsSixtyTicksAfterTheLastThreatAndRestartsOnTheNextDoctrineAfterItsLock() {
        List<Player> first = players(1, 10.5, 0, 20.0F);
        first.get(0).m_5706_(leader);
        ArmyExample.tick(level, 20);
        assertEquals(Squad.CombatDoctrine.FANGZHEN, doctrine());
        kill(first);
        // Combat still holds 55 ticks after the kill and is over by 65, bracketing the sixty-tick
        // wind-down.
        ArmyExample.tick(level, 55);
        assertTrue(leader.isInCombat());
        ArmyExample.tick(level, 10);
        assertFalse(leader.isInCombat());

        players(1, 10.5, 0, 20.0F).get(0).m_5706_(leader);
        // Struck again at once, the leader is still out of combat 9 ticks later; 20 more ticks
        // bring it back with FENGSHI, the doctrine after FANGZHEN.
        ArmyExample.tick(level, 9);
        assertFalse(leader.isInCombat(), "locked for a second after leaving combat");
        ArmyExample.tick(level, 20);
        assertTrue(leader.isInCombat());
        assertEquals(Squad.CombatDoctrine.FENGSHI, doctrine());
    }

    @Test
    void fewEnemiesCallForFengshiAndAWoundedLeaderForYanyueNoSoonerThan400TicksLater() {
        // 500 health keeps this lone player alive for the whole 520 ticks of the test.
        players(1, 10.5, 0, 500.0F).get(0).m_5706_(leader);
        ArmyExample.tick(level, 120);
        assertEquals(Squad.CombatDoctrine.FENGSHI, doctrine());
        // The leader drops to a quarter of its maximum; FENGSHI still holds 300 ticks later and
        // YANYUE has taken over by 400.
        leader.m_21153_(leader.m_21233_() * 0.25F);
        ArmyExample.tick(level, 300);
        assertEquals(Squad.CombatDoctrine.FENGSHI, doctrine());
        ArmyExample.tick(level, 100);
        assertEquals(Squad.CombatDoctrine.YANYUE, doctrine());
    }

    @Test
    void aClusterOfMoreThanFiveCallsForHeyiAndTheMeritBuysRecruits() {
        // Six players half a block apart along z at x = 16.5 make the cluster of more than five.
        List<Player> pack = players(6, 16.5, 0.5, 200.0F);
        pack.get(0).m_5706_(leader);
        ArmyExample.tick(level, 120);
        assertEquals(Squad.CombatDoctrine.HEYI, doctrine());

        // Counted before the kill, so the comparison measures only the recruits bought with merit.
        int before = leader.getTotalArmySize();
        kill(pack);
        ArmyExample.tick(level, 80);
        // 6 x 200 merit: a pool of 300, one recruit for each 20
        assertEquals(before + 15, leader.getTotalArmySize());
    }
}
