/*
 * Tests javelin throwers: a full fight where recruits must land trident hits on a player, a lone
 * thrower's choice between stabbing up close and throwing at middle range on ATTACK_COOLDOWN, the
 * rule that an army's tridents do not hurt its own soldiers or leader, and the removal of an army
 * trident flying at the leader's horse. The helpers build a trident-armed JAVELIN soldier under a
 * given commander, a trident owned by such a soldier, and a count of tridents in the level.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import demo.ArmyExample;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JavelinTest {

    @BeforeAll
    static void load() {
        ArmyExample.loadMod();
    }

    /**
     * The soldier is positioned but not added to the level; callers add it only when it must act,
     * and the damage tests use it only as a trident owner.
     */
    private static ArmyZombieEntity thrower(ServerLevel level, UUID commander) {
        ArmyZombieEntity soldier = ModEntities.ARMY_ZOMBIE.get().m_20615_(level);
        soldier.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
        soldier.setCommander(commander);
        soldier.setRole(ArmyZombieEntity.Role.JAVELIN);
        soldier.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42713_));
        return soldier;
    }

    private static ThrownTrident trident(ServerLevel level, ArmyZombieEntity thrower) {
        return new ThrownTrident(level, thrower, new ItemStack(Items.f_42713_));
    }

    /**
     * Counts every ThrownTrident in the level, whoever threw it.
     */
    private static int tridents(ServerLevel level) {
        int n = 0;
        for (Entity e : level.getAllEntities()) if (e instanceof ThrownTrident) n++;
        return n;
    }

    @Test
    void throwersHitTheEnemyWithTridentsInCombat() {
        ServerLevel level = ArmyExample.newLevel();
        ZombieLeaderEntity leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
        // Ten recruits within 8 blocks and 45 ticks to recruit; the test only requires that some
        // of them became throwers.
        ArmyExample.spawnWildZombies(level, leader.m_20182_(), 10, 8.0);
        ArmyExample.tick(level, 45);
        int[] tridentHits = {0};
        // This Player counts each hurt call whose direct source is a ThrownTrident before passing
        // it on to normal damage handling.
        Player player = new Player(level, "Steve") {
            @Override
            public boolean m_6469_(DamageSource source, float amount) {
                if (source.m_7640_() instanceof ThrownTrident) tridentHits[0]++;
                return super.m_6469_(source, amount);
            }
        };
        player.m_7678_(12.5, 64.0, 0.5, 90.0F, 0.0F);
        level.m_7967_(player);
        // The player strikes the leader from 12 blocks along x to start combat.
        player.m_5706_(leader);
        ArmyExample.tick(level, 60);

        assertTrue(leader.getJavelinCount() > 0);
        assertTrue(tridentHits[0] > 0);
        assertTrue(player.m_21223_() < 20.0F);
    }

    @Test
    void stabsWithinReachAndThrowsOnlyInRangeAndOffCooldown() {
        ServerLevel level = ArmyExample.newLevel();
        // A null commander leaves this thrower outside any army.
        ArmyZombieEntity soldier = thrower(level, null);
        level.m_7967_(soldier);
        Player player = new Player(level, "Alex");
        player.m_7678_(30.5, 64.0, 0.5, 0.0F, 0.0F);
        level.m_7967_(player);
        soldier.m_6710_(player);

        // At 30 blocks nothing is thrown.
        ArmyExample.tick(level, 1);
        assertEquals(0, tridents(level));

        // At 2 blocks the thrower stabs: the player is hurt and no trident is thrown.
        player.m_7678_(2.5, 64.0, 0.5, 0.0F, 0.0F);
        ArmyExample.tick(level, 1);
        assertEquals(0, tridents(level));
        assertTrue(player.m_21223_() < 20.0F);

        // At 10 blocks the throw waits out the cooldown started by the stab, arriving after
        // ATTACK_COOLDOWN ticks and not one tick sooner.
        player.m_7678_(10.5, 64.0, 0.5, 0.0F, 0.0F);
        ArmyExample.tick(level, JavelinBehavior.ATTACK_COOLDOWN - 1);
        assertEquals(0, tridents(level));
        ArmyExample.tick(level, 1);
        assertEquals(1, tridents(level));
    }

    @Test
    void armyTridentsSpareItsSoldiersAndLeaderButNotOthers() {
        ServerLevel level = ArmyExample.newLevel();
        ZombieLeaderEntity leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
        ArmyZombieEntity own = thrower(level, leader.m_20148_());
        ArmyZombieEntity mate = thrower(level, leader.m_20148_());
        // A trident thrown by own, with own as the causing entity, makes the friendly source.
        DamageSource friendly = level.m_269111_().m_269525_(trident(level, own), own);

        // Both the teammate and the leader refuse the 8-point hit: the call returns false and
        // health stays full.
        assertFalse(mate.m_6469_(friendly, 8.0F));
        assertFalse(leader.m_6469_(friendly, 8.0F));
        assertEquals(mate.m_21233_(), mate.m_21223_());
        assertEquals(leader.m_21233_(), leader.m_21223_());

        // A thrower under a random commander is foreign, so the same kind of hit on mate is
        // accepted.
        ArmyZombieEntity foreign = thrower(level, UUID.randomUUID());
        assertTrue(mate.m_6469_(level.m_269111_().m_269525_(trident(level, foreign), foreign), 8.0F));
    }

    @Test
    void armyTridentFlyingAtTheLeadersHorseIsRemoved() {
        ServerLevel level = ArmyExample.newLevel();
        ZombieLeaderEntity leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
        LivingEntity horse = (LivingEntity) leader.m_20202_();
        ArmyZombieEntity own = thrower(level, leader.m_20148_());
        ThrownTrident toward = trident(level, own), away = trident(level, own);
        for (ThrownTrident t : new ThrownTrident[] {toward, away}) {
            // Both tridents start 2.5 blocks on the +x side of the horse and one block up.
            t.m_6034_(horse.m_20185_() + 2.5, horse.m_20186_() + 1.0, horse.m_20189_());
            level.m_7967_(t);
        }
        // One is aimed along -x toward the horse and the other along +x away; after one tick only
        // the incoming one is removed and the horse's health is still full.
        toward.m_6686_(-1.0, 0.0, 0.0, 0.5F, 0.0F);
        away.m_6686_(1.0, 0.0, 0.0, 0.5F, 0.0F);
        ArmyExample.tick(level, 1);

        assertTrue(toward.m_213877_());
        assertFalse(away.m_213877_());
        assertEquals(horse.m_21233_(), horse.m_21223_());
    }
}
