/*
 * Checks how an army comes apart when its leader, a commander or a mount is lost. Before each
 * test, army() builds a fresh level with a leader, eight wild zombies within 8 blocks and 40 ticks
 * of play. It then sorts every ArmyZombieEntity into soldiers, and those for which m_20159_ holds
 * into riders. The tests damage, remove or wait on entities and read the outcome through
 * m_213877_.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import demo.ArmyExample;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LifecycleTest {

    private ServerLevel level;
    private ZombieLeaderEntity leader;
    /**
     * Not static: under JUnit's default of one instance per test method, each test starts with
     * empty lists for army() to fill.
     */
    private final List<ArmyZombieEntity> soldiers = new ArrayList<>();
    private final List<ArmyZombieEntity> riders = new ArrayList<>();

    @BeforeAll
    static void load() {
        ArmyExample.loadMod();
    }

    @BeforeEach
    void army() {
        level = ArmyExample.newLevel();
        leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
        ArmyExample.spawnWildZombies(level, leader.m_20182_(), 8, 8.0);
        ArmyExample.tick(level, 40);
        for (var e : level.getAllEntities()) {
            if (e instanceof ArmyZombieEntity s) soldiers.add(s);
            // Every rider is also in soldiers.
            if (e instanceof ArmyZombieEntity s && s.m_20159_()) riders.add(s);
        }
    }

    /**
     * Builds a soldier at (3, 64, 3) in no squad, tied only by setCommander to the given id, which
     * need not belong to any entity in the level.
     */
    private ArmyZombieEntity stray(UUID commander) {
        ArmyZombieEntity s = ModEntities.ARMY_ZOMBIE.get().m_20615_(level);
        s.m_7678_(3.0, 64.0, 3.0, 0.0F, 0.0F);
        s.setCommander(commander);
        level.m_7967_(s);
        return s;
    }

    @Test
    void theLeadersDeathTakesItsHorseTeamAndSoldiersAndADeadCommandersStrayAtOnce() {
        Entity horse = leader.m_20202_();
        ArmyZombieEntity stray = stray(leader.m_20148_());
        Entity mount = riders.get(0).m_20202_();
        // Nothing ticks between this hit and the next four checks, so the horse, the team, the
        // soldiers and the mount must all go within the damage call itself; the stray is only
        // expected to go on the following tick.
        leader.m_6469_(level.m_269111_().generic(), 1000.0F);

        assertTrue(horse.m_213877_());
        assertNull(level.m_6188_().m_83489_(leader.getTeamName()));
        assertTrue(soldiers.stream().allMatch(Entity::m_213877_));
        assertTrue(mount.m_213877_(), "a removed rider takes its mount");
        ArmyExample.tick(level, 1);
        assertTrue(stray.m_213877_());
    }

    @Test
    void aSoldierWhoseCommanderIsMissingGoesAfter200Ticks() {
        ArmyZombieEntity stray = stray(UUID.randomUUID());
        // The stray is still present after 200 ticks and gone after the 201st, so it outlasts
        // exactly 200 ticks without a live commander.
        ArmyExample.tick(level, 200);
        assertFalse(stray.m_213877_());
        ArmyExample.tick(level, 1);
        assertTrue(stray.m_213877_());
    }

    @Test
    void aDeadRiderTakesItsMountButNotOnAChangeOfDimension() {
        // Needs at least two riders after the setup's 40 ticks, or get(1) throws.
        ArmyZombieEntity killed = riders.get(0), travelled = riders.get(1);
        Entity mount = killed.m_20202_(), kept = travelled.m_20202_();
        killed.m_6469_(level.m_269111_().generic(), 1000.0F);
        travelled.m_142687_(Entity.RemovalReason.CHANGED_DIMENSION);
        assertTrue(mount.m_213877_());
        assertFalse(kept.m_213877_());
    }

    @Test
    void anUnhorsedLeaderGetsANewHorseAfter200Ticks() {
        leader.m_20202_().m_146870_();
        // One tick short of 200 the leader must still have no vehicle; the 200th tick brings a
        // LeaderHorseEntity.
        ArmyExample.tick(level, 199);
        assertFalse(leader.m_20159_());
        ArmyExample.tick(level, 1);
        assertInstanceOf(LeaderHorseEntity.class, leader.m_20202_());
    }
}
