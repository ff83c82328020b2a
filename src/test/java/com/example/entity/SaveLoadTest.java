/*
 * Checks that an army's state survives a save and load. reload() writes an entity into a
 * CompoundTag with m_20240_, creates a blank entity of the same EntityType in a target level,
 * reads the tag with m_20258_ and adds the copy. The first test builds an army that has met an
 * enemy, then compares the reloaded leader and every reloaded soldier field by field. The second
 * checks the equipment tier after a reload, and the fallback when a saved role or infantry mode
 * names no enum constant.
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModConfig;

import demo.ArmyExample;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SaveLoadTest {

    @BeforeAll
    static void load() {
        ArmyExample.loadMod();
    }

    /** Saves the entity and loads it into the level as a new entity of the same type. */
    private static <T extends Entity> T reload(T entity, ServerLevel into) {
        CompoundTag tag = entity.m_20240_(new CompoundTag());
        @SuppressWarnings("unchecked")
        T copy = (T) entity.m_6095_().m_20615_(into);
        copy.m_20258_(tag);
        into.m_7967_(copy);
        return copy;
    }

    @Test
    void aLeaderAndItsSoldiersKeepTheirArmyThroughSaveAndLoad() {
        ServerLevel level = ArmyExample.newLevel();
        ZombieLeaderEntity leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
        ArmyExample.spawnWildZombies(level, leader.m_20182_(), 25, 10.0);
        Player enemy = new Player(level, "Steve");
        enemy.m_7678_(20.5, 64.0, 0.5, 0.0F, 0.0F);
        level.m_7967_(enemy);
        // 45 ticks let the army form before the player acts on the leader, and 30 more follow
        // before saving. The loaded copy must then report isInCombat and treat type f_20532_ as
        // hostile.
        ArmyExample.tick(level, 45);
        enemy.m_5706_(leader);
        ArmyExample.tick(level, 30);
        // Taken from the original before the reload, so its raw values can be set against what the
        // copy writes back.
        CompoundTag leaderTag = leader.m_20240_(new CompoundTag());

        ServerLevel fresh = ArmyExample.newLevel();
        ZombieLeaderEntity loaded = reload(leader, fresh);
        assertEquals(leader.getLeaderState(), loaded.getLeaderState());
        assertTrue(loaded.isInCombat());
        assertTrue(loaded.isHostileType(EntityType.f_20532_));
        // The first seven squads are compared by index, so both lists need at least seven entries
        // in the same order after loading.
        for (int i = 0; i < 7; i++)
            assertEquals(leader.getSquads().get(i).getMembers(), loaded.getSquads().get(i).getMembers());
        CompoundTag again = loaded.m_20240_(new CompoundTag());
        // CompoundTag equality compares nested entries, so these keys must round-trip exactly, not
        // merely to close values.
        for (String key : new String[] {"LearnedSpeeds", "ArmyDirX", "ArmyDirZ", "TeamName"})
            assertEquals(leaderTag.get(key), again.get(key), key);
        assertEquals(leader.getTeamName(), loaded.m_5647_().m_5758_(), "the team is rebuilt");

        for (Squad squad : leader.getSquads()) {
            for (var id : squad.getMembers()) {
                ArmyZombieEntity soldier = (ArmyZombieEntity) level.m_8791_(id);
                ArmyZombieEntity copy = reload(soldier, fresh);
                assertEquals(leader.m_20148_(), copy.commanderId);
                assertEquals(soldier.getRole(), copy.getRole());
                assertEquals(soldier.getCommandPos(), copy.getCommandPos());
                assertEquals(soldier.getInfantryMode(), copy.getInfantryMode());
                assertEquals(soldier.alphaGuard, copy.alphaGuard);
                assertEquals(soldier.attackCooldown, copy.attackCooldown);
                // The cooldown is expected relative to f_19797_. A soldier at tick 100 blocking
                // until 130 loads as 30 on the untouched copy, and a cooldown already past loads
                // as 0.
                assertEquals(Math.max(0, soldier.blockCooldownUntil - soldier.f_19797_), copy.blockCooldownUntil);
                assertEquals(soldier.m_20240_(new CompoundTag()).get("FaceX"), copy.m_20240_(new CompoundTag()).get("FaceX"));
                if (copy.getRole() == ArmyZombieEntity.Role.CAVALRY) {
                    // Cavalry stats must come back as 8.0 for f_22284_ and 0.35 for f_22279_, and
                    // the look control must not be a plain LookControl.
                    assertEquals(8.0, copy.m_21133_(Attributes.f_22284_));
                    assertEquals(0.35, copy.m_21133_(Attributes.f_22279_));
                    assertNotSame(LookControl.class, copy.m_21563_().getClass(), "a rider's look control is switched off");
                }
            }
        }
    }

    @Test
    void aReloadedSoldierKeepsItsTierAndAnUnknownRoleOrModeLoadsAsOffensiveInfantry() {
        ServerLevel level = ArmyExample.newLevel();
        ArmyZombieEntity soldier = ModEntities.ARMY_ZOMBIE.get().m_20615_(level);
        soldier.setRole(ArmyZombieEntity.Role.CAVALRY);
        soldier.setInfantryMode(ArmyZombieEntity.InfantryMode.SHIELD_WALL);
        // f_19797_ is set to three upgrade intervals before the soldier enters the level. The tier
        // is then checked on the copy after one tick in its own level.
        soldier.f_19797_ = 3 * ModConfig.TIER_UPGRADE_INTERVAL;
        level.m_7967_(soldier);
        ArmyExample.tick(level, 1);
        ArmyZombieEntity copy = reload(soldier, ArmyExample.newLevel());
        // The copy lives in the new level made for it, reached through m_9236_, so that level is
        // the one ticked.
        ArmyExample.tick((ServerLevel) copy.m_9236_(), 1);
        assertEquals(3, copy.getEquipmentTier());

        CompoundTag tag = soldier.m_20240_(new CompoundTag());
        // Names no enum holds are written into a valid tag and loaded over the existing copy; role
        // and mode must fall back to INFANTRY and OFFENSIVE rather than throw.
        tag.m_128359_("Role", "ARCHER");
        tag.m_128359_("InfantryMode", "TESTUDO");
        copy.m_20258_(tag);
        assertEquals(ArmyZombieEntity.Role.INFANTRY, copy.getRole());
        assertEquals(ArmyZombieEntity.InfantryMode.OFFENSIVE, copy.getInfantryMode());
    }
}
