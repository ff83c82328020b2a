/*
 * Exercises cavalry riders in a recruited army: the riders helper builds an army, places players
 * and lets the first one strike the leader, then collects the riders that took the CAVALRY role.
 * Tests either question CavalryBehavior.chargeMoveTarget directly on those riders or keep ticking
 * until hitByRiders sees each victim last hurt by a rider. Every test gets its own level and
 * player list, so no world state passes between tests.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import demo.ArmyExample;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CavalryTest {

    /**
     * JUnit makes a new instance for each test method by default, so each test starts with a fresh
     * level and an empty players list.
     */
    private final ServerLevel level = ArmyExample.newLevel();
    private final List<Player> players = new ArrayList<>();

    @BeforeAll
    static void load() {
        ArmyExample.loadMod();
    }

    /** A leader recruits 12 zombies (3 riders); n players stand 30 blocks off, 6 apart, and the first hits the leader. */
    private List<ArmyZombieEntity> riders(int n) {
        ZombieLeaderEntity leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
        // Twelve wild zombies within 20 blocks and 60 ticks to recruit them; the assertion below
        // then requires exactly three of them to be riders.
        ArmyExample.spawnWildZombies(level, leader.m_20182_(), 12, 20.0);
        ArmyExample.tick(level, 60);
        for (int i = 0; i < n; i++) {
            Player player = new Player(level, "p" + i);
            // Players stand in a row along z = 30; with n = 6 their x values are -15, -9, -3, 3, 9
            // and 15.
            player.m_7678_(i * 6 - 15, 64.0, 30.0, 0.0F, 0.0F);
            level.m_7967_(player);
            players.add(player);
        }
        // Only the first player strikes the leader; with n = 0 there is no attack at all, which
        // the unhorsing test uses.
        if (n > 0) players.get(0).m_5706_(leader);
        // 25 ticks for the army to react before the riders are gathered; the count check makes
        // every test stop early if recruitment produced a different number of riders.
        ArmyExample.tick(level, 25);
        List<ArmyZombieEntity> riders = new ArrayList<>();
        for (Entity e : level.getAllEntities())
            if (e instanceof ArmyZombieEntity a && a.getRole() == ArmyZombieEntity.Role.CAVALRY) riders.add(a);
        assertEquals(3, riders.size());
        return riders;
    }

    /** Ticks until every given entity has last been hurt by a rider; false if 200 ticks pass first. */
    private boolean hitByRiders(List<? extends LivingEntity> victims) {
        // The check comes before each tick, so victims already hit give true at once, and the
        // 200-tick cap turns a stalled charge into false instead of an endless loop.
        for (int t = 0; t < 200; t++) {
            if (victims.stream().allMatch(v -> v.m_21188_() instanceof ArmyZombieEntity a
                    && a.getRole() == ArmyZombieEntity.Role.CAVALRY)) return true;
            ArmyExample.tick(level, 1);
        }
        return false;
    }

    @Test
    void wedgeRidersChargeThroughTheEnemyInDistinctLanesHitItAndTurnBack() {
        List<ArmyZombieEntity> riders = riders(6);
        // The test expects all riders to share the single enemy that the first rider targets.
        LivingEntity enemy = riders.get(0).m_5448_();
        List<Vec3> points = new ArrayList<>();
        for (ArmyZombieEntity rider : riders) {
            assertSame(enemy, rider.m_5448_());
            assertTrue(rider.isCharging());
            CavalryBehavior behavior = new CavalryBehavior();
            Vec3 point = behavior.chargeMoveTarget(rider);
            // approach runs from the rider's command position to the enemy; a positive dot product
            // of (point minus enemy) with it means the charge point lies past the enemy along that
            // line.
            Vec3 approach = enemy.m_20182_().m_82546_(rider.getCommandPos());
            assertTrue(point.m_82546_(enemy.m_20182_()).m_82526_(approach) > 0, "beyond the enemy");
            // Every new point must be at least one block from each earlier one, so no two riders
            // share a lane.
            for (Vec3 other : points) assertTrue(point.m_82554_(other) >= 1.0, "own lane");
            points.add(point);
            // Once there, well past the enemy, the rider turns for another pass.
            Vec3 at = rider.m_20182_();
            // The rider is put on its own charge point, the target asked again must fall on the
            // near side of the enemy (negative dot product), and the old position is restored so
            // later checks see the rider unmoved.
            rider.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
            assertTrue(behavior.chargeMoveTarget(rider).m_82546_(enemy.m_20182_()).m_82526_(approach) < 0, "turns back");
            rider.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
        // Only after the geometry checks does the world run, until the enemy's last hurt comes
        // from a rider.
        assertTrue(hitByRiders(List.of(enemy)));
    }

    @Test
    void withoutOrderOrLiveTargetThereIsNoChargePointAndChargingStops() {
        ArmyZombieEntity rider = riders(6).get(0);
        CavalryBehavior behavior = new CavalryBehavior();
        // Clearing the charge order alone makes chargeMoveTarget return null and drop the charging
        // flag, even with a live target.
        rider.setChargeOrdered(false);
        assertNull(behavior.chargeMoveTarget(rider));
        assertFalse(rider.isCharging());

        rider.setChargeOrdered(true);
        assertNotNull(behavior.chargeMoveTarget(rider));
        assertTrue(rider.isCharging());
        // With the order set again but the target cleared, the result is also null and charging
        // stops, so a charge point needs both an order and a target.
        rider.m_6710_(null);
        assertNull(behavior.chargeMoveTarget(rider));
        assertFalse(rider.isCharging());
    }

    @Test
    void groupRidersRideAtAndHitTheirAssignedTargets() {
        Set<LivingEntity> targets = new HashSet<>();
        // With two players the set of rider targets must equal both players, so the riders split
        // between them rather than all chasing the one that struck.
        for (ArmyZombieEntity rider : riders(2)) targets.add(rider.m_5448_());
        assertEquals(Set.copyOf(players), targets);
        assertTrue(hitByRiders(players));
    }

    @Test
    void unhorsedRiderRidesAgainOnlyAfterItsCooldown() {
        ArmyZombieEntity rider = riders(0).get(0);
        SkeletonHorse horse = (SkeletonHorse) rider.m_20202_();
        // After m_146870_ on the horse, one tick must leave the rider with a positive
        // remountCooldown.
        horse.m_146870_();
        ArmyExample.tick(level, 1);
        int cooldown = rider.remountCooldown;
        assertTrue(cooldown > 0);
        // The rider is still unmounted after exactly cooldown ticks and has a new SkeletonHorse
        // one tick later, on the rider's own team.
        ArmyExample.tick(level, cooldown);
        assertFalse(rider.m_20159_());
        ArmyExample.tick(level, 1);
        SkeletonHorse fresh = assertInstanceOf(SkeletonHorse.class, rider.m_20202_());
        assertNotSame(horse, fresh);
        assertSame(rider.m_5647_(), fresh.m_5647_());

        // With its horse still at hand it takes that horse again rather than a new one.
        rider.m_8127_();
        // One tick starts a fresh cooldown, read back before waiting it out; the same timing
        // holds, and this time the rider takes back the horse it already had.
        ArmyExample.tick(level, 1);
        ArmyExample.tick(level, rider.remountCooldown);
        assertFalse(rider.m_20159_());
        ArmyExample.tick(level, 1);
        assertSame(fresh, rider.m_20202_());
    }
}
