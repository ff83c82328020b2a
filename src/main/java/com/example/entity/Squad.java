package com.example.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.phys.Vec3;

/**
 * 小队：成员编制（UUID 列表，未加载的成员保留席位）、阵型与站位。
 */
public class Squad {

    public enum SquadType { ALPHA, BETA, BETA_2, GAMMA, GAMMA_2, DELTA, DELTA_2 }

    /** 作战原则：方阵、锋矢、鹤翼、偃月。 */
    public enum CombatDoctrine { FANGZHEN, FENGSHI, HEYI, YANYUE }

    /** 骑兵冲锋风格：楔形分道冲锋，或按目标分群追杀。 */
    public enum ChargeStyle { WEDGE, GROUP }

    private final SquadType type;
    private final List<UUID> members = new ArrayList<>();
    private SquadFormation formation = SquadFormation.FOLLOW;
    private ChargeStyle chargeStyle = null;
    private CombatDoctrine doctrine = CombatDoctrine.FANGZHEN;

    private Vec3 anchor = Vec3.f_82478_;
    private Vec3 facing = new Vec3(0, 0, 1);
    private Vec3 squadCenter = Vec3.f_82478_;

    public Squad(SquadType type) {
        this.type = type;
    }

    public SquadType getType() { return type; }
    public List<UUID> getMembers() { return members; }

    public void addMember(UUID id) {
        if (!members.contains(id)) members.add(id);
    }

    public void removeIf(Predicate<UUID> filter) { members.removeIf(filter); }
    public void clear() { members.clear(); }

    /** 读取 saveSquad 写下的 UUID 字符串列表，替换当前编制。 */
    public void loadMembersFromNbt(ListTag list) {
        members.clear();
        for (int i = 0; i < list.size(); i++) {
            try {
                addMember(UUID.fromString(list.m_128778_(i)));
            } catch (IllegalArgumentException ignored) {
                // 无法解析的条目跳过
            }
        }
    }

    public SquadFormation getFormation() { return formation; }
    public void setFormation(SquadFormation formation) { this.formation = formation; }
    public ChargeStyle getChargeStyle() { return chargeStyle; }
    public void setChargeStyle(ChargeStyle style) { this.chargeStyle = style; }
    public CombatDoctrine getDoctrine() { return doctrine; }
    public void setDoctrine(CombatDoctrine doctrine) { this.doctrine = doctrine; }

    public void calculatePositions(Vec3 leaderPos, Vec3 leaderDir, Vec3 targetPos, ZombieLeaderEntity.LeaderState state) {
        anchor = leaderPos;
        facing = leaderDir;
    }

    public Vec3 getPositionForMember(int index) { return anchor; }
    public Vec3 getFacing() { return facing; }
    public Vec3 getCenterPos() { return squadCenter; }
    public void setSquadCenter(Vec3 center) { this.squadCenter = center; }
}
