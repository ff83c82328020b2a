/*
 * Checks how a ZombieLeaderEntity builds its army in a fresh level. The leader moves toward
 * distant wild zombies and ends up with ArmyZombieEntity soldiers sorted into squads by role.
 * Recruiting stops at ModConfig.MAX_ARMY_SIZE with the configured role ratios, reinforcements
 * arrive on the cooldown, and strays that already name the leader as commander are taken back.
 * Each test calls summon() itself, so each gets its own level and leader, and count() tallies
 * soldiers by role across the whole level.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModConfig;

import demo.ArmyExample;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RecruitTest {

    /**
     * The roles each squad type may hold: infantry for ALPHA and the BETA pair, javelins for the
     * GAMMA pair, cavalry for the DELTA pair. A squad type missing here makes get() return null,
     * and the contains call then throws.
     */
    private static final Map<Squad.SquadType, Set<ArmyZombieEntity.Role>> ROLE_OF = Map.of(
            Squad.SquadType.ALPHA, Set.of(ArmyZombieEntity.Role.INFANTRY), Squad.SquadType.BETA, Set.of(ArmyZombieEntity.Role.INFANTRY),
            Squad.SquadType.BETA_2, Set.of(ArmyZombieEntity.Role.INFANTRY), Squad.SquadType.GAMMA, Set.of(ArmyZombieEntity.Role.JAVELIN),
            Squad.SquadType.GAMMA_2, Set.of(ArmyZombieEntity.Role.JAVELIN), Squad.SquadType.DELTA, Set.of(ArmyZombieEntity.Role.CAVALRY),
            Squad.SquadType.DELTA_2, Set.of(ArmyZombieEntity.Role.CAVALRY));

    private ServerLevel level;
    private ZombieLeaderEntity leader;

    @BeforeAll
    static void load() {
        ArmyExample.loadMod();
    }

    private void summon() {
        level = ArmyExample.newLevel();
        leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
    }

    private int count(ArmyZombieEntity.Role role) {
        int n = 0;
        // Scans every entity, not only the leader's squads, so soldiers left outside any squad
        // still count toward the totals.
        for (var e : level.getAllEntities()) if (e instanceof ArmyZombieEntity s && s.getRole() == role) n++;
        return n;
    }

    @Test
    void leaderWalksToFarWildZombiesAndRecruitsThemIntoSquadsByRole() {
        summon();
        // The group sits about 40 blocks along x from a leader at x = 0.5, with a spread of 3, so
        // recruiting it needs the leader to move; the test then expects the leader past x = 15.
        var wild = ArmyExample.spawnWildZombies(level, new Vec3(40.0, 64.0, 0.5), 8, 3.0);
        ArmyExample.tick(level, 200);

        assertTrue(leader.m_20185_() > 15.0, "the leader rode toward them");
        assertTrue(wild.stream().allMatch(Zombie::m_213877_));
        // All eight wild zombies must have gone and eight soldiers be counted, so none was lost or
        // doubled along the way.
        assertEquals(8, leader.getTotalArmySize());
        for (Squad squad : leader.getSquads()) {
            for (UUID id : squad.getMembers()) {
                ArmyZombieEntity soldier = (ArmyZombieEntity) level.m_8791_(id);
                assertTrue(ROLE_OF.get(squad.getType()).contains(soldier.getRole()), squad.getType() + " holds " + soldier.getRole());
                // assertSame, so each soldier must hold the very team object of the leader, not
                // just an equal one.
                assertSame(leader.m_5647_(), soldier.m_5647_());
                assertFalse(soldier.m_6844_(EquipmentSlot.HEAD).m_41619_());
                // Cavalry, and only cavalry, must sit on a SkeletonHorse and, at this stage, have
                // an empty main hand.
                boolean rider = soldier.getRole() == ArmyZombieEntity.Role.CAVALRY;
                assertEquals(rider, soldier.m_20202_() instanceof SkeletonHorse);
                // 骑兵的兵器随一阶装备才发下
                assertEquals(rider, soldier.m_6844_(EquipmentSlot.MAINHAND).m_41619_());
            }
        }
    }

    @Test
    void recruitingStopsAtTheCapAndSplitsRolesByTheRatios() {
        summon();
        // Five more zombies than the cap, within 15 blocks of the leader, so the cap and not the
        // supply is what stops recruiting.
        ArmyExample.spawnWildZombies(level, leader.m_20182_(), ModConfig.MAX_ARMY_SIZE + 5, 15.0);
        ArmyExample.tick(level, ModConfig.REINFORCE_COOLDOWN);

        assertEquals(ModConfig.MAX_ARMY_SIZE, leader.getTotalArmySize());
        assertEquals(ModConfig.MAX_ARMY_SIZE, count(ArmyZombieEntity.Role.INFANTRY) + count(ArmyZombieEntity.Role.JAVELIN)
                + count(ArmyZombieEntity.Role.CAVALRY));
        // Each special role is the cap times its ratio, rounded: with a cap of 20 and a ratio of
        // 0.25 that is 5 soldiers, and infantry fills the rest of the total checked above.
        assertEquals(Math.round(ModConfig.MAX_ARMY_SIZE * ModConfig.CAVALRY_RATIO), count(ArmyZombieEntity.Role.CAVALRY));
        assertEquals(Math.round(ModConfig.MAX_ARMY_SIZE * ModConfig.JAVELIN_RATIO), count(ArmyZombieEntity.Role.JAVELIN));
    }

    @Test
    void reinforcementsComeEveryCooldownAndStraysOfTheSameCommanderAreTakenBack() {
        summon();
        // No wild zombies exist here, so one tick short of the cooldown the army is still empty
        // and the next tick adds exactly one reinforcement.
        ArmyExample.tick(level, ModConfig.REINFORCE_COOLDOWN - 1);
        assertEquals(0, leader.getTotalArmySize());
        ArmyExample.tick(level, 1);
        assertEquals(1, leader.getTotalArmySize());

        ArmyZombieEntity stray = ModEntities.ARMY_ZOMBIE.get().m_20615_(level);
        stray.m_7678_(5.0, 64.0, 5.0, 0.0F, 0.0F);
        stray.setCommander(leader.m_20148_());
        stray.setRole(ArmyZombieEntity.Role.JAVELIN);
        level.m_7967_(stray);
        ArmyZombieEntity other = ModEntities.ARMY_ZOMBIE.get().m_20615_(level);
        other.m_7678_(6.0, 64.0, 5.0, 0.0F, 0.0F);
        other.setCommander(UUID.randomUUID());
        level.m_7967_(other);
        // After 40 ticks the stray with the leader's id and the JAVELIN role must sit in a squad
        // whose type starts with GAMMA. The soldier tied to a random id must join none, and 40
        // ticks are well short of the 200 after which such a soldier is removed.
        ArmyExample.tick(level, 40);

        assertTrue(leader.getSquads().stream().anyMatch(s -> s.getType().name().startsWith("GAMMA")
                && s.getMembers().contains(stray.m_20148_())));
        assertNull(leader.getSquads().stream().filter(s -> s.getMembers().contains(other.m_20148_())).findAny().orElse(null));
    }
}
