/*
 * Checks where Squad places its members. One test recruits a real army and expects each soldier's
 * command position to match its slot, with the soldier standing near it. The others fill squads
 * with made-up ids and call calculatePositions directly, passing the leader position, a heading,
 * an enemy position or null, and a leader state. getPositionForMember(i) is read afterwards,
 * indexed as in getMembers().
 */
package com.example.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import demo.ArmyExample;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SquadTest {

    /**
     * Leader position shared by the geometry tests; block slots are expected to keep its y of 65.
     */
    private static final Vec3 LEADER = new Vec3(0, 65, 0);

    @Test
    void recruitedMembersAreGivenTheirSquadSlotsAndWalkThere() {
        ArmyExample.loadMod();
        ServerLevel level = ArmyExample.newLevel();
        ZombieLeaderEntity leader = ArmyExample.summonLeader(level, 0.5, 64.0, 0.5);
        // Thirty zombies within 20 blocks and 400 ticks, so the whole group is recruited and has
        // time to walk out; the final count needs all 30 in squads.
        ArmyExample.spawnWildZombies(level, leader.m_20182_(), 30, 20.0);
        ArmyExample.tick(level, 400);

        int checked = 0;
        for (Squad squad : leader.getSquads()) {
            List<UUID> ids = squad.getMembers();
            for (int i = 0; i < ids.size(); i++) {
                ArmyZombieEntity member = (ArmyZombieEntity) level.m_8791_(ids.get(i));
                Vec3 slot = squad.getPositionForMember(i);
                // The command position must lie within 0.1 of the slot and the body within 2.5 by
                // m_165924_ of the offset; every pair of slots in a squad is compared once and
                // must be at least 1.5 apart.
                assertTrue(member.getCommandPos().m_82554_(slot) < 0.1, squad.getType() + " #" + i);
                assertTrue(member.m_20182_().m_82546_(slot).m_165924_() <= 2.5, squad.getType() + " #" + i);
                for (int j = 0; j < i; j++) assertTrue(slot.m_82554_(squad.getPositionForMember(j)) >= 1.5);
                checked++;
            }
        }
        assertEquals(30, checked);
    }

    @Test
    void betaFollowsInColumnOutOfCombatAndFormsABlockFacingTheEnemyUnderFangzhen() {
        Squad beta = squad(Squad.SquadType.BETA, 6, SquadFormation.FOLLOW, Squad.CombatDoctrine.FANGZHEN);
        // FOLLOW with a heading of +z and no enemy: all six slots share member 0's x, and each z
        // lies more than 1.5 below the previous one, the first below -4, so the squad forms one
        // file behind a leader at z = 0.
        beta.calculatePositions(LEADER, new Vec3(0, 0, 1), null, ZombieLeaderEntity.LeaderState.SEEKING);
        for (int i = 0; i < 6; i++) {
            Vec3 p = beta.getPositionForMember(i);
            assertEquals(beta.getPositionForMember(0).f_82479_, p.f_82479_, 1e-9);
            assertTrue(p.f_82481_ < (i == 0 ? -4 : beta.getPositionForMember(i - 1).f_82481_ - 1.5));
        }

        beta.setFormation(SquadFormation.BLOCK);
        // The enemy at (20, 64, 0) lies along +x while the heading stays +z, and getFacing must
        // come out as (1, 0, 0), so the enemy and not the heading sets the facing.
        beta.calculatePositions(LEADER, new Vec3(0, 0, 1), new Vec3(20, 64, 0), ZombieLeaderEntity.LeaderState.SEEKING);
        assertTrue(beta.getFacing().m_82557_(new Vec3(1, 0, 0)) < 1e-9);
        var ranks = new HashSet<Double>();
        for (int i = 0; i < 6; i++) {
            Vec3 p = beta.getPositionForMember(i);
            assertTrue(p.f_82479_ > 3 && p.f_82480_ == 65, "ahead of the leader toward the enemy");
            // x in hundredths, rounded, collects the distinct depths; six slots on exactly three
            // depths means three ranks.
            ranks.add(Math.rint(p.f_82479_ * 100));
        }
        assertEquals(3, ranks.size());
    }

    @Test
    void betaAndBeta2HalvesMirrorEachOtherAndDoctrinesDiffer() {
        var infantry = new SquadFormation[]{SquadFormation.BLOCK, SquadFormation.HALF_WEDGE,
                SquadFormation.HALF_FAN, SquadFormation.HALF_CRESCENT};
        var fronts = new HashSet<Vec3>();
        // Each doctrine takes the formation at its ordinal in infantry[], so the array needs one
        // formation per CombatDoctrine constant, in order; the later check of four fronts expects
        // exactly four doctrines.
        for (Squad.CombatDoctrine doctrine : Squad.CombatDoctrine.values()) {
            List<Squad> pair = new ArrayList<>();
            for (Squad.SquadType type : List.of(Squad.SquadType.BETA, Squad.SquadType.BETA_2)) {
                Squad squad = squad(type, 7, infantry[doctrine.ordinal()], doctrine);
                squad.calculatePositions(LEADER, new Vec3(1, 0, 0), new Vec3(0, 64, 30), ZombieLeaderEntity.LeaderState.ENCAMPED);
                pair.add(squad);
            }
            for (int i = 0; i < 7; i++) {
                Vec3 left = pair.get(0).getPositionForMember(i), right = pair.get(1).getPositionForMember(i);
                assertTrue(left.f_82479_ > 0.5, doctrine + " BETA stays on its (left) side");
                // BETA_2 with x negated must equal BETA: a BETA slot at (2, 65, 3) needs a BETA_2
                // slot at (-2, 65, 3), and BETA must keep x above 0.5.
                assertTrue(left.m_82557_(new Vec3(-right.f_82479_, right.f_82480_, right.f_82481_)) < 1e-9, doctrine + " #" + i);
            }
            // Member 0 of BETA must land on a different point under each doctrine.
            fronts.add(pair.get(0).getPositionForMember(0));
        }
        assertEquals(4, fronts.size());
    }

    private static Squad squad(Squad.SquadType type, int members, SquadFormation formation, Squad.CombatDoctrine doctrine) {
        Squad squad = new Squad(type);
        // The squad type's ordinal and the member index give each test member a fixed, distinct id
        // with no randomness.
        for (int i = 0; i < members; i++) squad.addMember(new UUID(type.ordinal(), i));
        squad.setFormation(formation);
        squad.setDoctrine(doctrine);
        return squad;
    }
}
