/*
 * Tests infantry combat on single hand-built soldiers: infantry() spawns one at the origin on team
 * army_test in a chosen mode, aged to reach a given tier, and player() places players at exact
 * spots, so direction and distance are known. The cases cover offensive strikes and their
 * cooldown, the shield wall's frontal-only block and its cooldown, the tier-4 counter and its
 * window, and how a raised shield treats non-allies and a teamless bearer.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModConfig;

import demo.ArmyExample;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InfantryTest {

    private ServerLevel level;

    @BeforeAll
    static void load() {
        ArmyExample.loadMod();
    }

    @BeforeEach
    void newLevel() {
        level = ArmyExample.newLevel();
    }

    /** An infantry soldier on team army_test at the origin facing +Z, its gear raised to the tier. */
    private ArmyZombieEntity infantry(int tier, ArmyZombieEntity.InfantryMode mode) {
        ArmyZombieEntity soldier = ModEntities.ARMY_ZOMBIE.get().m_20615_(level);
        soldier.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
        soldier.setRole(ArmyZombieEntity.Role.INFANTRY);
        // Creates team army_test and puts the soldier on it; later tests use this team to decide
        // who counts as an ally.
        level.m_6188_().m_6546_(soldier.m_6302_(), level.m_6188_().m_83492_("army_test"));
        soldier.setInfantryMode(mode);
        // An age of tier * TIER_UPGRADE_INTERVAL makes the soldier old enough for that tier, and
        // the six ticks after spawning let its gear reach it.
        soldier.f_19797_ = tier * ModConfig.TIER_UPGRADE_INTERVAL;
        level.m_7967_(soldier);
        ArmyExample.tick(level, 6);
        return soldier;
    }

    private Player player(double x, double z) {
        Player p = new Player(level, "P" + x + "_" + z);
        p.m_7678_(x, 64.0, z, 0.0F, 0.0F);
        level.m_7967_(p);
        return p;
    }

    @Test
    void offensiveInfantryStrikeAnAdjacentEnemyWithSlownessEveryThirtyTicks() {
        ArmyZombieEntity soldier = infantry(0, ArmyZombieEntity.InfantryMode.OFFENSIVE);
        // The enemy stands 1.5 blocks in front, at z 2.0 against the soldier's 0.5.
        Player enemy = player(0.5, 2.0);
        soldier.m_6710_(enemy);
        ArmyExample.tick(level, 1);
        // One tick after targeting, the first strike takes 20 down to 17 and applies
        // MobEffects.f_19597_ at amplifier 0.
        assertEquals(17.0F, enemy.m_21223_());
        assertEquals(0, enemy.getEffect(MobEffects.f_19597_).getAmplifier());

        // 29 ticks after the strike there is no second hit; by 31 ticks the second has landed,
        // taking health to 14.
        ArmyExample.tick(level, 28);
        assertEquals(17.0F, enemy.m_21223_(), "no second strike before the cooldown ends");
        ArmyExample.tick(level, 2);
        assertEquals(14.0F, enemy.m_21223_());
    }

    @Test
    void shieldWallBlocksFromTheFrontOnlyWeakensTheAttackerAndWaitsOutItsCooldown() {
        ArmyZombieEntity soldier = infantry(1, ArmyZombieEntity.InfantryMode.SHIELD_WALL);
        assertTrue(soldier.m_21254_());
        // The soldier faces +Z, so z = -3 is behind it, z = 4 in front, and the second player
        // stands in front one block to the side.
        Player behind = player(0.5, -3.0), front = player(0.5, 4.0), second = player(1.5, 4.0);

        behind.m_5706_(soldier);
        // A hit from behind gets through and gives the attacker no MobEffects.f_19613_.
        assertTrue(soldier.m_21223_() < 20.0F, "a hit from behind lands");
        assertNull(behind.getEffect(MobEffects.f_19613_));

        float health = soldier.m_21223_();
        front.m_5706_(soldier);
        // A frontal hit is fully blocked, and the attacker gets f_19613_ at amplifier 0 and
        // f_19597_ at amplifier 1.
        assertEquals(health, soldier.m_21223_());
        assertEquals(0, front.getEffect(MobEffects.f_19613_).getAmplifier());
        assertEquals(1, front.getEffect(MobEffects.f_19597_).getAmplifier());

        second.m_5706_(soldier);
        // Straight after that block the shield is on cooldown, so the second hit is not blocked;
        // after 20 ticks a block works again.
        assertNull(second.getEffect(MobEffects.f_19613_), "no block while the shield is on cooldown");
        ArmyExample.tick(level, 15 + 5);
        second.m_5706_(soldier);
        assertTrue(second.m_21023_(MobEffects.f_19613_));
    }

    @Test
    void fromTierFourABlockOpensOneCounterThatBlindsAndKnocksBack() {
        ArmyZombieEntity soldier = infantry(4, ArmyZombieEntity.InfantryMode.SHIELD_WALL);
        Player enemy = player(0.5, 2.5);
        soldier.m_6710_(enemy);
        ArmyExample.tick(level, 5);
        // Five ticks with a target in reach leave the enemy untouched: the wall does not strike
        // first.
        assertEquals(20.0F, enemy.m_21223_(), "the wall does not strike unprovoked");

        enemy.m_5706_(soldier);
        // From tier 4 a block gives no f_19613_; instead the counter it opens strikes on the next
        // tick, hurting the enemy, applying f_19610_ and pushing it past z = 3, after which the
        // counter is spent.
        assertNull(enemy.getEffect(MobEffects.f_19613_), "no weakness from tier 4");
        ArmyExample.tick(level, 1);
        assertTrue(enemy.m_21223_() < 20.0F);
        assertTrue(enemy.m_21023_(MobEffects.f_19610_));
        assertTrue(enemy.m_20189_() > 3.0, "knocked back");
        assertFalse(soldier.infantryCounterReady);
    }

    @Test
    void theCounterWindowClosesAfterSixtyTicks() {
        ArmyZombieEntity soldier = infantry(4, ArmyZombieEntity.InfantryMode.SHIELD_WALL);
        // At z = 5 the enemy is out of reach when its hit is blocked, so the counter opens but
        // cannot fire yet.
        Player enemy = player(0.5, 5.0);
        soldier.m_6710_(enemy);
        enemy.m_5706_(soldier);
        assertTrue(soldier.infantryCounterReady);
        ArmyExample.tick(level, 60);
        // Moved into reach only after 60 ticks, the enemy takes no damage on the next tick because
        // the window has closed.
        enemy.m_6034_(0.5, 64.0, 2.0);
        ArmyExample.tick(level, 1);
        assertEquals(20.0F, enemy.m_21223_());
    }

    @Test
    void aRaisedShieldPushesNonAlliesAway() {
        ArmyZombieEntity soldier = infantry(1, ArmyZombieEntity.InfantryMode.SHIELD_WALL);
        // The stranger stands 0.5 blocks in front; the friend stands at z = 0 and joins army_test
        // after spawning.
        Player stranger = player(0.5, 1.0), friend = player(0.5, 0.0);
        level.m_6188_().m_6546_(friend.m_6302_(), level.m_6188_().m_83489_("army_test"));
        ArmyExample.tick(level, 1);
        // One tick pushes the stranger past z = 1.3 while the friend on the soldier's team stays
        // exactly at 0.0.
        assertTrue(stranger.m_20189_() > 1.3);
        assertEquals(0.0, friend.m_20189_());
    }

    @Test
    void aRaisedShieldWithoutATeamDoesNotPushItsBearer() {
        ArmyZombieEntity soldier = infantry(1, ArmyZombieEntity.InfantryMode.SHIELD_WALL);
        // With the army_test team gone the soldier has no team; its shield stays raised yet it
        // must remain within 0.1 of its spawn z.
        level.m_6188_().m_83475_(level.m_6188_().m_83489_("army_test"));
        ArmyExample.tick(level, 3);
        assertTrue(soldier.m_21254_());
        assertEquals(0.5, soldier.m_20189_(), 0.1);
    }

    @Test
    void offensiveInfantryNeverBlockEvenWithAStaleBlockOrder() {
        ArmyZombieEntity soldier = infantry(1, ArmyZombieEntity.InfantryMode.OFFENSIVE);
        // receiveCommand and setShouldBlock(true) give the soldier a block order, yet in offensive
        // mode it must not block and a frontal hit from 1.5 blocks lands.
        soldier.receiveCommand(soldier.m_20182_(), new Vec3(0, 0, 1));
        soldier.setShouldBlock(true);
        ArmyExample.tick(level, 1);
        assertFalse(soldier.m_21254_());
        player(0.5, 2.0).m_5706_(soldier);
        assertTrue(soldier.m_21223_() < 20.0F, "a frontal hit lands");
    }
}
