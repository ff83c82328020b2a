/*
 * Holds one squad's roster as a UUID list, its formation, doctrine and charge style, and the
 * positions computed for it. calculatePositions must run before getPositionForMember: it fixes the
 * facing, picks the anchor from the squad type, leader state and doctrine, then builds one slot
 * per member in list order. Slot i therefore belongs to members.get(i) as of that call. Left and
 * right squads share one set of offsets, mirrored by side(). The center given to setSquadCenter is
 * only stored and returned.
 */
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
    /**
     * Order matters: a member's index here selects its slot, so adding or removing members shifts
     * the slots of those after it until the next calculatePositions.
     */
    private final List<UUID> members = new ArrayList<>();
    private SquadFormation formation = SquadFormation.FOLLOW;
    /**
     * null until a style is set.
     */
    private ChargeStyle chargeStyle = null;
    private CombatDoctrine doctrine = CombatDoctrine.FANGZHEN;

    private Vec3 anchor = Vec3.f_82478_;
    private final List<Vec3> slots = new ArrayList<>();
    private Vec3 facing = new Vec3(0, 0, 1);
    private Vec3 squadCenter = Vec3.f_82478_;

    public Squad(SquadType type) {
        this.type = type;
    }

    public SquadType getType() { return type; }
    public List<UUID> getMembers() { return members; }

    public void addMember(UUID id) {
        // A duplicate UUID is ignored, so a member never holds two slots.
        if (!members.contains(id)) members.add(id);
    }

    public void removeIf(Predicate<UUID> filter) { members.removeIf(filter); }
    public void clear() { members.clear(); }

    /** 读取 saveSquad 写下的 UUID 字符串列表，替换当前编制。 */
    public void loadMembersFromNbt(ListTag list) {
        // The old roster is dropped even when every entry turns out unparsable, leaving the squad
        // empty.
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

    /**
     * 算出本队朝向、锚点和每名成员的站位。朝向：交战时由领袖指向 targetPos（水平），否则沿 leaderDir。
     * 站位只由输入决定（不含随机数），同样的输入给出同样的位置，成员每次下令都回到自己的位置。
     */
    public void calculatePositions(Vec3 leaderPos, Vec3 leaderDir, Vec3 targetPos, ZombieLeaderEntity.LeaderState state) {
        // Facing falls back from the horizontal direction to the target, to the leader's
        // horizontal direction, to +Z, whenever the earlier choice is missing or too short.
        facing = targetPos == null ? null : horizontal(targetPos.m_82546_(leaderPos));
        if (facing == null) facing = horizontal(leaderDir);
        if (facing == null) facing = new Vec3(0, 0, 1);
        anchor = anchorFor(leaderPos, targetPos, state);
        slots.clear();
        int n = members.size();
        for (int i = 0; i < n; i++) slots.add(slot(i, n, leaderPos));
    }

    /** 第 i 名成员的站位；没有站位时给出锚点。 */
    public Vec3 getPositionForMember(int index) {
        // An index outside the slots from the last calculation, including any request before the
        // first call, yields the anchor.
        return index >= 0 && index < slots.size() ? slots.get(index) : anchor;
    }

    public Vec3 getFacing() { return facing; }
    public Vec3 getCenterPos() { return squadCenter; }
    public void setSquadCenter(Vec3 center) { this.squadCenter = center; }

    /** 左侧小队（BETA、GAMMA、DELTA）取 -1，右侧与 ALPHA 取 +1：两侧用同一套偏移，互为镜像。 */
    private double side() {
        return switch (type) {
            // Example: facing +Z with out 3 puts a right-side squad at x - 3 and a left-side squad
            // at x + 3.
            case BETA, GAMMA, DELTA -> -1;
            default -> 1;
        };
    }

    /**
     * 以 base 为原点、按朝向取位：ahead 为前方格数，out 为离开中线的格数（乘以 side 后左队向左、右队向右）。
     * 朝 +Z 时右手是 -X，即 right = (-facing.z, 0, facing.x)。高度沿用 base，即领袖的高度。
     */
    private Vec3 at(Vec3 base, double ahead, double out) {
        double o = out * side();
        // Example: base at the origin, facing (0, 0, 1), ahead 2 and out 1 on a +1 side give (-1,
        // y, 2).
        return new Vec3(base.f_82479_ + facing.f_82479_ * ahead - facing.f_82481_ * o, base.f_82480_,
                base.f_82481_ + facing.f_82481_ * ahead + facing.f_82479_ * o);
    }

    private Vec3 anchorFor(Vec3 leaderPos, Vec3 targetPos, ZombieLeaderEntity.LeaderState state) {
        // ALPHA is anchored on the leader itself in every state.
        if (type == SquadType.ALPHA) return leaderPos;
        if (targetPos == null && state == ZombieLeaderEntity.LeaderState.ENCAMPED) {
            // 驻扎：六队在 9 格外围成营地——步兵前方两侧 30°，骑兵两翼 90°，标枪兵后方两侧 150°
            double angle = Math.toRadians(switch (type) {
                case BETA, BETA_2 -> 30;
                case DELTA, DELTA_2 -> 90;
                default -> 150;
            });
            // For BETA at 30° this is about 7.79 blocks ahead and 4.5 out, while the default 150°
            // gives -7.79 ahead, placing the GAMMA squads behind.
            return at(leaderPos, 9 * Math.cos(angle), 9 * Math.sin(angle));
        }
        // {前出, 宽度}：步兵锚点在前方 ahead 格、离中线 wide 格。方阵紧靠成一整块，锋矢最远最窄，
        // 鹤翼展得最宽，偃月压得最近。非交战时按行军布置。
        double[] aw = targetPos == null ? new double[]{8, 2} : switch (doctrine) {
            case FANGZHEN -> new double[]{8, 1};
            case FENGSHI -> new double[]{10, 1};
            case HEYI -> new double[]{6, 3};
            case YANYUE -> new double[]{5, 2};
        };
        return switch (type) {
            // With FENGSHI, BETA sits 10 ahead and 1 out, GAMMA 6 behind and 5 out, and DELTA
            // level with the leader and 11 out.
            case BETA, BETA_2 -> at(leaderPos, aw[0], aw[1]);
            case GAMMA, GAMMA_2 -> at(leaderPos, -6, aw[1] + 4); // 步兵（含 ALPHA 盾圆）之后
            default -> at(leaderPos, 0, aw[1] + 10);             // 两翼外侧
        };
    }

    /**
     * 第 i 个站位（共 n 个）。圆阵与纵队以领袖为准；其余以锚点为准，成排成块的阵型从锚点起向外侧
     * 展开，所以左右两队不会越过中线。间距都不小于 1.5 格。
     */
    private Vec3 slot(int i, int n, Vec3 leaderPos) {
        return switch (formation) {
            case CIRCLE -> ring(leaderPos, i, n, 4.0);
            case SHIELD_CIRCLE -> ring(leaderPos, i, n, 2.5);
            // A column behind the leader, one member every 2 blocks starting 6 back, 1 block out
            // to the squad's side.
            case FOLLOW -> at(leaderPos, -6 - 2 * i, 1.0);      // 让开 ALPHA 的圆阵
            case SKIRMISH -> at(anchor, 0, 2.5 * i);
            case LOOSE -> {
                // 向日葵式散布：半径随 √i 增长，每人转过约 137.5°
                double r = 2.5 * Math.sqrt(i + 0.5), a = i * 2.4;
                yield at(anchor, r * Math.cos(a), r * Math.sin(a));
            }
            case SQUARE -> {
                // s is the side of the smallest square grid that holds n; for n = 10, s = 4, and
                // member 5 lands at ahead 1, out -1 on a grid centred on the anchor.
                int s = (int) Math.ceil(Math.sqrt(n));
                yield at(anchor, (s - 1) - 2.0 * (i / s), 2.0 * (i % s) - (s - 1));
            }
            case WEDGE -> {
                // 0 号在尖端，其后交替排在左右两臂
                int k = (i + 1) / 2;
                yield at(anchor, -1.5 * k, i % 2 == 1 ? -1.5 * k : 1.5 * k);
            }
            // Rows of four, 2 blocks apart, each row 2 blocks further back.
            case BAND -> at(anchor, -2.0 * (i / 4), 2.0 * (i % 4));
            case BLOCK -> {
                // cols is n / 3 rounded up; n = 10 gives 4 columns, and member 5 sits in the
                // second row, second column, at (-1.6, 1.6).
                int cols = (n + 2) / 3; // 三排纵深
                yield at(anchor, -1.6 * (i / cols), 1.6 * (i % cols));
            }
            case HALF_WEDGE -> at(anchor, -1.5 * i, 1.5 * i);
            case HALF_FAN -> arc(i, n, 1);
            case HALF_CRESCENT -> arc(i, n, -1);
        };
    }

    /** 环绕 center 的圆环：弧长间距 2 格，半径不小于 radius。 */
    private Vec3 ring(Vec3 center, int i, int n, double radius) {
        // A radius of at least n / π makes the circumference at least 2n, so neighbours are at
        // least 2 blocks apart along the ring; with n = 20 the radius becomes about 6.37 instead
        // of 4.
        double r = Math.max(radius, n / Math.PI), a = 2 * Math.PI * i / n;
        return at(center, r * Math.cos(a), r * Math.sin(a));
    }

    /**
     * 从锚点向外侧弯出的四分之一圆弧，弧长间距 2 格。sweep = 1 向前弯（扇形，两半合成开口朝敌的扇面），
     * sweep = -1 向后弯（半月，两半合成凸向敌人的月弧）。
     */
    private Vec3 arc(int i, int n, double sweep) {
        // r = (n - 1)·4/π gives a quarter arc of length 2(n - 1), so the angle step 2/r spaces
        // members 2 blocks apart and the last one reaches 90°; for n = 10, r ≈ 11.46. When that is
        // under 6, the radius stays 6 and the arc is shorter than a quarter.
        double r = Math.max(6, (n - 1) * 4 / Math.PI), a = i * 2 / r;
        return at(anchor, sweep * r * (1 - Math.cos(a)), r * Math.sin(a));
    }

    /** 水平单位向量；太短时为 null。 */
    private static Vec3 horizontal(Vec3 v) {
        if (v == null) return null;
        Vec3 h = new Vec3(v.f_82479_, 0, v.f_82481_);
        // The 1e-6 threshold on the squared length is a horizontal length of about 0.001 blocks.
        return h.m_82556_() < 1e-6 ? null : h.m_82541_();
    }
}
