/*
 * Runs a zombie commander that keeps its army as UUID lists in seven squads, together with the
 * army's horses and scoreboard team. m_8119_ drives the work through counters: ambient sounds,
 * pruning of dead members, remounting, team repair, removal of incoming friendly tridents, a
 * debounced combat state machine, patrol watching, kiting, recruiting, reinforcing, a full command
 * broadcast and smoothed position updates. Targeting starts in reportAggro, which records an
 * attacker's type in hostileTypes. scanThreatTable then ranks nearby entities of those types into
 * engagedEnemies, which drives formations, cavalry groups and the threat center. Leaving combat
 * turns the accumulated enemy max health into heals and recruits. m_7380_/m_7378_ persist squads,
 * timers and learned data.
 */
package com.example.entity;

import com.example.ModConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

public class ZombieLeaderEntity extends Zombie {
    /**
     * The squads store member UUIDs rather than entity references, so every pass resolves members
     * through the ServerLevel lookup and skips ids that don't resolve. allSquads returns them in
     * the fixed order Alpha, Beta, Beta2, Gamma, Gamma2, Delta, Delta2, and every squad loop below
     * follows that order.
     */
    private final Squad squadAlpha = new Squad(Squad.SquadType.ALPHA);
    private final Squad squadBeta = new Squad(Squad.SquadType.BETA);
    private final Squad squadGamma = new Squad(Squad.SquadType.GAMMA);
    private final Squad squadDelta = new Squad(Squad.SquadType.DELTA);
    private final Squad squadBeta2 = new Squad(Squad.SquadType.BETA_2);
    private final Squad squadGamma2 = new Squad(Squad.SquadType.GAMMA_2);
    private final Squad squadDelta2 = new Squad(Squad.SquadType.DELTA_2);

    // —— 巡逻注视（非战斗时）——
    private LivingEntity watchTarget = null;
    /**
     * Counts down once per handlePatrolWatch call. The nearest-target search reruns when it
     * reaches zero, every WATCH_SCAN_INTERVAL = 10 calls. It also reruns sooner when the current
     * watch target fails the liveness or removal checks or lies beyond WATCH_RANGE squared (144).
     */
    private int watchScanTimer = 0;
    static final double WATCH_RANGE = 12.0;
    static final int WATCH_SCAN_INTERVAL = 10;

    // —— 交战威胁表：战斗中所有围攻军队的敌人，自动排除友军 ——
    private final List<LivingEntity> engagedEnemies = new ArrayList<>();

    /**
     * Linear scan of the threat table that keeps the entry with the smallest m_20280_ value from
     * `from`. It applies the same liveness and player-mode filters used elsewhere in this class,
     * and returns null when the table is empty or every entry is skipped.
     */
    public LivingEntity getNearestEngagedEnemy(LivingEntity from) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : engagedEnemies) {
            if (!e.m_6084_() || e.m_213877_()) continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = from.m_20280_(e);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    // 随军仇恨表：根据曾攻击过领袖的生物类型，自动成为本部队的敌人
    private final Set<String> hostileTypes = new HashSet<>();
    // 观察学习：每种敌人的实测最大移动速度（仅接地测量，排除腾空）
    private final Map<String, Double> learnedSpeeds = new HashMap<>();
    // 骑兵群攻：每个骑兵 → 目标（避免全员集火）
    private final Map<UUID, LivingEntity> cavalryGroupAssignment = new HashMap<>();
    // 骑兵群攻目标列表（按顺序分群，轮换复用）
    private final List<UUID> cavalryGroupTargetIds = new ArrayList<>();
    /**
     * Caps cavalryGroupTargetIds in rebuildCavalryGroups. With more eligible enemies than this,
     * the extras get no group until an existing group target leaves the pool.
     */
    private static final int MAX_CAVALRY_GROUPS = 8;

    // 威胁扫描计时器
    private int threatScanTimer = 0;

    /**
     * List.of builds a new immutable list on each call, so callers can iterate it but cannot add
     * or remove squads through it.
     */
    private List<Squad> allSquads() {
        return List.of(squadAlpha, squadBeta, squadBeta2, squadGamma, squadGamma2, squadDelta, squadDelta2);
    }

    // 战斗结算：记录首次进入威胁表实体的最大生命值；交战结束折算治疗/补兵
    private double combatMeritTotal = 0.0;
    /**
     * Works together with combatMeritTotal. scanThreatTable adds an entity's m_21233_ value to the
     * total only when its UUID is new to this set, so an enemy seen in many scans counts once per
     * engagement. settleCombatRewards resets both.
     */
    private final Set<UUID> combatEngagedIds = new HashSet<>();

    /**
     * Built in m_6518_ as "army_" plus the first 8 characters of the leader's UUID string; for
     * example, a UUID starting 1a2b3c4d gives "army_1a2b3c4d". It stays null until spawn setup or
     * a load supplies it, and every team step below is skipped while it is null.
     */
    private String teamName = null;
    /**
     * These three counters count up in m_8119_ and reset at their thresholds: 20 for commands, 40
     * for recruiting and ModConfig.REINFORCE_COOLDOWN for reinforcements. All three are saved and
     * restored, so their phase survives a reload.
     */
    private int commandCooldown = 0;
    private int recruitCooldown = 0;
    private int reinforceCooldown = 0;
    private boolean inCombat = false;
    /**
     * Decremented on each m_8119_ call. While it is positive, combat can be neither entered nor
     * left. Entering sets it to COMBAT_EXIT_LOCK, and it is refreshed to that value on every call
     * that still has a valid target, so exit comes at least 60 calls after the last valid target.
     * Leaving sets COMBAT_ENTER_LOCK, so re-entry waits 20 calls.
     */
    private int combatLockTimer = 0; // 状态切换防抖冷却
    private static final int COMBAT_ENTER_LOCK = 20; // 脱战后锁定 1s
    private static final int COMBAT_EXIT_LOCK = 60;  // 交战中持续刷新 3s

    /**
     * Read only through getRevengeTarget, which treats it as absent once f_19797_ reaches
     * revengeExpireTime or the entity fails the liveness or removal checks. The field itself is
     * not cleared at that point.
     */
    private LivingEntity revengeTarget = null; // 领袖复仇目标
    private long revengeExpireTime = 0;
    private static final int REVENGE_DURATION = 200; // 复仇目标有效期 10s

    /**
     * updateLeaderState sets SEEKING while the army is below half of ModConfig.MAX_ARMY_SIZE, and
     * ENCAMPED otherwise when not fighting.
     */
    public enum LeaderState { SEEKING, ENCAMPED }
    /**
     * Counts calls while in combat, and evaluateDoctrine runs when it reaches 100. It is not reset
     * when combat ends, so the first evaluation of a later fight can come sooner than 100 calls
     * in.
     */
    private int formationEvalTimer = 0; // 战斗阵型动态评估计时器
    /**
     * evaluateDoctrine allows a doctrine change only when f_19797_ is at least 400 past this
     * value. Combat entry backdates it by 400 so that the first evaluation may switch at once.
     */
    private int lastFormationSwitchTick = 0; // 变阵防抖：上次切换阵型的 tick
    private LeaderState leaderState = LeaderState.SEEKING;
    /**
     * While m_20159_ is true it is pinned at 200. Otherwise it counts down, so a replacement horse
     * spawns on the 200th call without one, and the cooldown then restarts at 200.
     */
    private int leaderRemountCooldown = 0; // 领袖落马后补回坐骑的冷却
    /**
     * Alternates between 0 and 1, so smoothUpdatePositions runs on every second call.
     */
    private int posUpdateTick = 0; // 2tick 平滑计时器
    // 领袖风筝模式：近了跑开、太远了靠近再停下
    private static final double KITE_FLEE_ENTER = 20.0; // 距目标 < 此值 → 跑开
    /**
     * Each move has different enter and exit thresholds, which gives hysteresis. Fleeing starts
     * below 20 and stops at 30 or more; approaching starts above 50 and stops at 40 or less.
     * Between 20 and 50, a standing leader stays put, and a moving one doesn't flip back and forth
     * at a single boundary.
     */
    private static final double KITE_FLEE_EXIT = 30.0;  // 距目标 >= 此值 → 停下
    private static final double KITE_APPROACH_ENTER = 50.0; // 距目标 > 此值 → 靠近
    private static final double KITE_APPROACH_EXIT = 40.0;  // 距目标 <= 此值 → 停下
    private static final double GUARD_BLOCKING_SPEED_MULT = 0.6;
    /**
     * Only handleCombatPositioning changes this field. m_8119_ also resets it to 0 whenever the
     * kiting conditions fail.
     */
    private int kiteMode = 0; // 0=站位 1=逃跑 2=前进
    /**
     * The last destination sent to the navigator. Null means no kite move is active, which lets
     * the stand branch stop navigation just once instead of on every call.
     */
    private Vec3 kiteDest = null;
    // 环境音节流：每支小队各自的长间隔
    private static final int SQUAD_AMBIENT_INTERVAL = 800; // 40s
    /**
     * After each play the next cooldown is 800 plus a random value below 200, so a squad replays
     * every 800 to 999 calls. The constructor and m_7378_ seed each squad with a random value
     * below 800 so that the first plays are staggered.
     */
    private static final int SQUAD_AMBIENT_VARIANCE = 200; // +0~10s
    private final Map<Squad.SquadType, Integer> squadAmbientCooldowns = new HashMap<>();
    // 当前作战原则（开战时轮换，战中按局势变阵）
    private Squad.CombatDoctrine combatDoctrine = Squad.CombatDoctrine.FANGZHEN;
    /**
     * Incremented on each combat entry and taken modulo DOCTRINE_CYCLE.length, so successive
     * fights open with FANGZHEN, FENGSHI, HEYI, YANYUE and then repeat. Neither this counter nor
     * combatDoctrine is saved, so a reload restarts the rotation.
     */
    private int doctrineCycle = 0;
    private static final Squad.CombatDoctrine[] DOCTRINE_CYCLE = {
        Squad.CombatDoctrine.FANGZHEN, Squad.CombatDoctrine.FENGSHI,
        Squad.CombatDoctrine.HEYI, Squad.CombatDoctrine.YANYUE
    };

    /**
     * Returns false for every distance argument.
     */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    // 复仇：记录攻击者类型为敌对类型，并设为复仇目标
    public void reportAggro(LivingEntity attacker) {
        // Hits from army members and other leaders are ignored, so friendly fire doesn't add their
        // types. Attackers that fail the player-mode or m_6084_ checks are also ignored.
        if (attacker instanceof ArmyZombieEntity || attacker instanceof ZombieLeaderEntity) return;
        if (attacker instanceof Player p && (p.m_7500_() || p.m_5833_())) return;
        if (!attacker.m_6084_()) return;
        // The key is the entity type's registry id string, the same form used by isHostileType and
        // the saved HostileTypes list. Adding a key that is already present leaves the set
        // unchanged.
        String id = BuiltInRegistries.f_256780_.m_7981_(attacker.m_6095_()).toString();
        hostileTypes.add(id);
        // 无论是什么目标，设为复仇目标
        this.revengeTarget = attacker;
        // Each new report replaces the previous revenge target and restarts its 200-count window.
        // For example, a hit at f_19797_ = 1000 keeps that attacker ranked first until 1200.
        this.revengeExpireTime = this.f_19797_ + REVENGE_DURATION;
    }

    /**
     * Turns the head toward the nearest watchable entity on each call, and the body too when not
     * moving fast. The target is cached between scans so the search over nearby entities doesn't
     * run every call.
     */
    private void handlePatrolWatch() {
        if (--watchScanTimer <= 0 || watchTarget == null || !watchTarget.m_6084_()
                || watchTarget.m_213877_() || m_20280_(watchTarget) > WATCH_RANGE * WATCH_RANGE) {
            watchScanTimer = WATCH_SCAN_INTERVAL;
            watchTarget = findNearestWatchTarget(this, WATCH_RANGE);
        }
        if (watchTarget == null) return;
        double dx = watchTarget.m_20185_() - this.m_20185_();
        double dz = watchTarget.m_20189_() - this.m_20189_();
        // Skips the turn when the target is horizontally on top of the leader, where atan2 of a
        // zero vector would give a meaningless angle.
        if (dx * dx + dz * dz < 1e-6) return;
        // atan2 gives the angle from +X in degrees, and subtracting 90 moves zero to +Z. For
        // example, dx = 0 and dz = 1 gives 90 − 90 = 0.
        float yaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        // Uses the same 0.0025 threshold as m_6083_. While the vehicle moves faster than that,
        // only the head turns here and m_6083_ aligns the body with the mount, so the two never
        // fight over body yaw.
        boolean movingFast = this.m_20202_() instanceof LivingEntity v && v.m_20184_().m_165925_() > 0.0025;
        // smoothTurn limits each call to 6 degrees, so a target directly behind takes 30 calls to
        // face.
        this.m_5616_(smoothTurn(this.m_6080_(), yaw, 6.0F));
        if (!movingFast) {
            this.m_146922_(smoothTurn(this.m_146908_(), yaw, 6.0F));
            this.m_5618_(this.m_146908_());
        }
    }

    /**
     * Returns the entity passing isWatchable with the smallest m_20280_ value inside the bounding
     * box inflated by range, or null when there is none. The search is a box, so corner entities
     * can be slightly farther than range.
     */
    static LivingEntity findNearestWatchTarget(LivingEntity from, double range) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : from.m_9236_().m_6443_(LivingEntity.class,
                from.m_20191_().m_82400_(range), e -> isWatchable(from, e))) {
            double d = from.m_20280_(e);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    /**
     * Rejects the source itself, entities failing liveness or removal checks, players failing the
     * m_5833_ check, army members, leaders, and horses ridden by an army member or leader.
     */
    private static boolean isWatchable(LivingEntity from, LivingEntity e) {
        if (e == from || !e.m_6084_() || e.m_213877_()) return false;
        if (e instanceof Player p && p.m_5833_()) return false;
        if (e instanceof ArmyZombieEntity || e instanceof ZombieLeaderEntity) return false;
        // 我军骑兵坐骑本身不算
        if (e instanceof AbstractHorse h && h.m_146895_() instanceof LivingEntity rider
                && (rider instanceof ArmyZombieEntity || rider instanceof ZombieLeaderEntity)) return false;
        return true;
    }

    /**
     * Looks up the type's registry id in the learned set, in the same string form that reportAggro
     * stores.
     */
    public boolean isHostileType(EntityType<?> type) {
        return hostileTypes.contains(BuiltInRegistries.f_256780_.m_7981_(type).toString());
    }

    /**
     * True for entries in the current threat table and for the still-valid revenge target; null
     * gives false.
     */
    public boolean isEngaged(LivingEntity e) {
        return e != null && (engagedEnemies.contains(e) || e == getRevengeTarget());
    }

    private LivingEntity getRevengeTarget() {
        if (revengeTarget != null && f_19797_ < revengeExpireTime && revengeTarget.m_6084_() && !revengeTarget.m_213877_()) return revengeTarget;
        return null;
    }

    /**
     * Sort key for scanThreatTable: 0 for the valid revenge target, 1 for players, 2 for anything
     * else. Ties are broken by m_20270_ distance.
     */
    private int targetPriority(LivingEntity e) {
        if (e == getRevengeTarget()) return 0;
        if (e instanceof Player) return 1;
        return 2;
    }
    public ZombieLeaderEntity(EntityType<? extends Zombie> entityType, Level level) {
        super(entityType, level);
        // Seeds each squad's ambient cooldown with a random value below 800, so the squads don't
        // all sound on the same call.
        for (Squad squad : allSquads()) {
            squadAmbientCooldowns.put(squad.getType(), this.f_19796_.m_188503_(SQUAD_AMBIENT_INTERVAL));
        }
    }

    public static AttributeSupplier.Builder createLeaderAttributes() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22278_, 0.5)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData, CompoundTag dataTag) {
        // After the superclass setup, the leader gets an empty main hand and four armour pieces,
        // each with drop chance 0. Only when the level's f_46443_ flag is false is the level cast
        // to ServerLevel, the team built and the horse spawned.
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        m_6863_(false);
        // 仅穿戴盔甲，不装备武器
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42472_));
        m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42473_));
        m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42474_));
        m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42475_));
        // 装备不掉落
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        this.m_21409_(EquipmentSlot.HEAD, 0.0F);
        this.m_21409_(EquipmentSlot.CHEST, 0.0F);
        this.m_21409_(EquipmentSlot.LEGS, 0.0F);
        this.m_21409_(EquipmentSlot.FEET, 0.0F);
        // 团队：按领袖 UUID 建队，碰撞规则为仅推开其他队伍
        if (!m_9236_().f_46443_) {
            ServerLevel sw = (ServerLevel) m_9236_();
            Scoreboard scoreboard = sw.m_6188_();
            this.teamName = "army_" + this.m_20148_().toString().substring(0, 8);
            PlayerTeam team = scoreboard.m_83492_(this.teamName);
            team.m_83362_(false);
            team.m_83355_(false);
            team.m_83344_(Team.CollisionRule.PUSH_OTHER_TEAMS);
            scoreboard.m_6546_(this.m_6302_(), team);
            // 生成并骑上领袖坐骑
            spawnAndMountLeaderHorse();
        }
        return data;
    }

    /**
     * Spawns the leader's horse at the leader's position and yaw, tames it, strips its goals
     * through CavalryBehavior.clearMobGoals and sets its base speed to 0.25. It then fills slot
     * 401, joins the horse to the team and mounts the leader. Returns without effect if creating
     * the horse gives null.
     */
    private void spawnAndMountLeaderHorse() {
        LeaderHorseEntity horse = ModEntities.LEADER_HORSE.get().m_20615_(m_9236_());
        if (horse == null) return;
        horse.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0);
        horse.m_30651_(true); // 设为已驯服
        this.m_9236_().m_7967_(horse);
        CavalryBehavior.clearMobGoals(horse);
        horse.m_21051_(Attributes.f_22279_).m_22100_(0.25); // 移动速度设为 0.25
        horse.m_141942_(401).m_142104_(new ItemStack(Items.f_42653_)); // 装备马铠
        // 坐骑加入领袖队伍
        if (this.teamName != null) {
            var scoreboard = ((ServerLevel) m_9236_()).m_6188_();
            var team = scoreboard.m_83489_(this.teamName);
            if (team != null) scoreboard.m_6546_(horse.m_6302_(), team);
        }
        // 禁用坐骑自身的视线控制
        horse.f_21365_ = new LookControl(horse) { @Override public void m_8128_() {} };
        this.m_20329_(horse); // 领袖骑在马上
    }

    // 领袖落马后 10 秒补回坐骑（CD 期间不刷马，避免反复刷出满地马）
    private void handleLeaderMount() {
        if (this.m_20159_()) { leaderRemountCooldown = 200; return; }
        if (--leaderRemountCooldown > 0) return;
        spawnAndMountLeaderHorse();
        leaderRemountCooldown = 200;
    }

    /**
     * After the superclass step, while the vehicle moves above the 0.0025 threshold, the body yaw
     * eases toward the vehicle's yaw by at most 3 degrees per call. Below the threshold,
     * handlePatrolWatch controls the body instead.
     */
    @Override
    public void m_6083_() {
        super.m_6083_();
        // 身体朝向锁定骑马朝向（带平滑）
        if (this.m_20202_() instanceof LivingEntity v && v.m_20184_().m_165925_() > 0.0025) {
            float horseYaw = v.m_146908_();
            float currentBody = this.m_146908_();
            float newBody = smoothTurn(currentBody, horseYaw, 3.0F);
            this.m_5618_(newBody);
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // 跨维度时不清坐骑
        Entity vehicle = this.m_20202_();
        super.m_142687_(reason);
        if (vehicle != null && reason != Entity.RemovalReason.CHANGED_DIMENSION) vehicle.m_146870_();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // 死亡时清理坐骑并移除团队
        Entity vehicle = this.m_20202_();
        super.m_6667_(source);
        if (vehicle != null) vehicle.m_146870_();
        if (!m_9236_().f_46443_) {
            ServerLevel sw = (ServerLevel) m_9236_();
            if (this.teamName != null) {
                Scoreboard scoreboard = sw.m_6188_();
                PlayerTeam team = scoreboard.m_83489_(this.teamName);
                if (team != null) scoreboard.m_83475_(team);
            }
            // 子部队同死
            for (Squad squad : allSquads()) discardSquad(squad, sw);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage whose direct source is a ThrownTrident owned by one of this leader's own army
        // members returns false without calling super or reportAggro. A friendly javelin therefore
        // does no damage and doesn't mark ArmyZombieEntity as hostile.
        if (source.m_7640_() instanceof ThrownTrident trident) {
            var owner = trident.m_19749_();
            if (owner instanceof ArmyZombieEntity a && a.commanderId != null && a.commanderId.equals(this.m_20148_()))
                return false;
        }
        // Any living cause of damage is reported, which records its type and makes it the revenge
        // target. reportAggro still drops army members, leaders and players it filters.
        if (source.m_7639_() instanceof LivingEntity attacker) {
            this.reportAggro(attacker);
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only when the f_46443_ flag is false. The order matters: dead
        // members are pruned before positions are used, and the combat state is updated before
        // patrol watching and kiting read inCombat.
        if (m_9236_().f_46443_) return;

        // 每支小队：长间隔随机播放环境音（各小队独立计时器）
        for (Squad squad : allSquads()) {
            Squad.SquadType type = squad.getType();
            // getOrDefault covers a squad type missing from the map. For example, a squad seeded
            // with 5 plays on its 5th call, then waits 800 plus a random value below 200 calls.
            int cd = squadAmbientCooldowns.getOrDefault(type, 0) - 1;
            if (cd <= 0) {
                playSquadAmbient(squad);
                cd = SQUAD_AMBIENT_INTERVAL + this.f_19796_.m_188503_(SQUAD_AMBIENT_VARIANCE);
            }
            squadAmbientCooldowns.put(type, cd);
        }

        // 清理死亡/消失的部队成员
        for (Squad squad : allSquads()) cleanupSquad(squad);

        // 领袖落马后按冷却补回坐骑
        handleLeaderMount();

        // 周期性修复领袖与坐骑的队伍归属
        if (this.teamName != null) {
            // Reassigns the leader, and its horse if it has one, whenever their current team is
            // missing or has another name. A missing team is recreated only in m_7378_, not here.
            var scoreboard = ((ServerLevel) m_9236_()).m_6188_();
            var team = scoreboard.m_83489_(this.teamName);
            if (team != null) {
                if (this.m_5647_() == null || !this.teamName.equals(this.m_5647_().m_5758_()))
                    scoreboard.m_6546_(this.m_6302_(), team);
                Entity vehicle = this.m_20202_();
                if (vehicle instanceof AbstractHorse horse
                        && (horse.m_5647_() == null || !this.teamName.equals(horse.m_5647_().m_5758_())))
                    scoreboard.m_6546_(horse.m_6302_(), team);
            }
        }
        // 友军三叉戟：坐骑 2 格内正飞向坐骑的本部三叉戟直接移除
        Entity vehicle = this.m_20202_();
        // Looks at tridents within 2 blocks of the vehicle whose owner resolves to this leader,
        // either directly or through commanderId. It discards those whose velocity has a positive
        // dot product with the vector to the vehicle, meaning they are still closing in. Ownerless
        // or foreign tridents give a null or different id and are left alone.
        if (vehicle != null) {
            var myTridents = m_9236_().m_45976_(ThrownTrident.class, vehicle.m_20191_().m_82400_(2.0));
            for (var trident : myTridents) {
                var owner = trident.m_19749_();
                UUID ownerCmd = null;
                if (owner instanceof ArmyZombieEntity a) ownerCmd = a.commanderId;
                else if (owner instanceof ZombieLeaderEntity l) ownerCmd = l.m_20148_();
                if (this.m_20148_().equals(ownerCmd)) {
                    var toHorse = vehicle.m_20182_().m_82546_(trident.m_20182_());
                    var vel = trident.m_20184_();
                    if (vel.m_82526_(toHorse) > 0) trident.m_146870_();
                }
            }
        }

        // 战斗状态机（带防抖）
        if (combatLockTimer > 0) combatLockTimer--;
        // Leaving combat needs both shouldExitCombat returning true and the lock expired.
        // shouldExitCombat may itself switch to the next threat entry and return false, which
        // keeps the fight going.
        if (inCombat) {
            if (shouldExitCombat()) {
                if (combatLockTimer <= 0) {
                    inCombat = false;
                    this.m_6710_(null);
                    // Settling rewards comes after the exit, so combatMeritTotal covers every
                    // entity that entered the table during this fight.
                    combatLockTimer = COMBAT_ENTER_LOCK; // 脱战后也锁定一段时间
                    settleCombatRewards();
                }
            } else {
                // The lock is refreshed while a target holds. When f_19797_ is a multiple of 100
                // the table is rescanned at radius 96, and an empty result clears the target, so a
                // later shouldExitCombat call can end the fight.
                combatLockTimer = COMBAT_EXIT_LOCK; // 有目标持续刷新锁
                // 每5s复查威胁表，无有效目标则清空主目标
                if (f_19797_ % 100 == 0 && !scanThreatTable(96.0))
                    this.m_6710_(null);
            }
            // 战斗中记录敌人实测接地速度
            if (inCombat && f_19797_ % 10 == 5) recordObservedSpeeds();
            // 战斗阵型动态评估（每5s一次）
            if (++formationEvalTimer >= 100) {
                // Every 100 in-combat calls the doctrine is re-evaluated around the weighted
                // threat center; the change itself is still limited by the 400-count debounce.
                formationEvalTimer = 0;
                evaluateDoctrine(getThreatCenter());
            }
        } else {
            // 威胁扫描（每0.5s一次）
            if (++threatScanTimer >= 10) {
                threatScanTimer = 0;
                // Entry is triggered by the 48-block scan or a cavalry sighting, but only once the
                // lock has expired, after which the 96-block rescan widens the table. While the
                // lock blocks entry, a successful 48-block scan has still set the target and
                // filled the table.
                if (scanThreatTable(48.0) || cavalrySpotCheck()) {
                    // 以更大范围刷新威胁表
                    if (combatLockTimer <= 0) {
                        scanThreatTable(96.0);
                        inCombat = true;
                        // For example, doctrineCycle 0 gives FANGZHEN, and 5 gives 5 % 4 = 1,
                        // which is FENGSHI. The post-increment advances the counter for the next
                        // fight.
                        combatDoctrine = DOCTRINE_CYCLE[doctrineCycle++ % DOCTRINE_CYCLE.length];
                        lastFormationSwitchTick = f_19797_ - 400; // 开战首阵立即生效，防抖窗口预留给变阵
                        combatLockTimer = COMBAT_EXIT_LOCK;
                        // The speed effect and horn fire once per entry, not on each call in
                        // combat.
                        applyFormationSpeedBoost();
                        playWarHorn(); // 接敌瞬间：战争号角，全军入阵
                        LivingEntity t = this.m_5448_();
                        System.out.println("[ZL诊断] 开战触发，主目标=" + (t == null ? "null" : BuiltInRegistries.f_256780_.m_7981_(t.m_6095_()) + " 距离=" + String.format("%.1f", this.m_20270_(t)) + " 位置=" + t.m_20183_()) + " 威胁表大小=" + engagedEnemies.size());
                    }
                }
            }
        }

        // 巡逻注视：非战斗时，身体朝向平滑转动到 12 格内最近的非友军实体
        if (!inCombat) {
            // Clearing watchTarget during combat forces a fresh scan on the first patrol call
            // after the fight.
            handlePatrolWatch();
        } else {
            watchTarget = null;
        }

        // 每5tick：交战时领袖风筝跑位
        if (f_19797_ % 5 == 0) {
            // Kiting is checked when f_19797_ is a multiple of 5, and needs a live target that
            // passes the player-mode checks. Otherwise only the kite fields are reset, and the
            // out-of-combat navigation stops in executeCommand and smoothUpdatePositions halt any
            // leftover movement.
            LivingEntity kiteTarget = this.m_5448_();
            if (inCombat && kiteTarget != null && kiteTarget.m_6084_()
                    && (!(kiteTarget instanceof Player p) || !p.m_7500_() && !p.m_5833_())) {
                handleCombatPositioning(kiteTarget);
            } else if (kiteMode != 0) {
                kiteMode = 0;
                kiteDest = null;
            }
        }

        // 64格内有非旁观玩家或交战中时开启
        boolean playerNearby = !m_9236_().m_6443_(Player.class,
                m_20191_().m_82400_(64.0),
                p -> !p.m_5833_()).isEmpty();
        // Passes true when a player that fails the m_5833_ check is within 64 blocks of the
        // bounding box, or when the army is fighting.
        m_146915_(playerNearby || inCombat);

        // 每40tick扫描周围野僵尸招募
        if (++recruitCooldown >= 40) {
            // Recruiting and stray recovery share the 40-call interval. Both stop early once
            // ModConfig.MAX_ARMY_SIZE is reached.
            recruitCooldown = 0;
            recruitNearby();
            recoverStrays();  // 回收编制外脱队随从
        }

        // 按配置间隔尝试自动增兵
        if (++reinforceCooldown >= ModConfig.REINFORCE_COOLDOWN) {
            // At most one reinforcement is spawned per interval while below the cap. Unloaded
            // members still count toward the size, because cleanupSquad keeps ids that don't
            // resolve.
            reinforceCooldown = 0;
            int totalSize = getTotalArmySize();
            if (totalSize < ModConfig.MAX_ARMY_SIZE) {
                spawnReinforcement();
            }
        }

        // 指令广播（每秒一次）
        if (++commandCooldown >= 20) {
            // Once every 20 calls, formations, infantry modes, cavalry orders and member targets
            // are all reassigned.
            commandCooldown = 0;
            executeCommand();
        }

        // 平滑位置更新（每2tick = 10Hz，战斗/驻扎时）
        if (++posUpdateTick >= 2) {
            // Between full broadcasts, slots are recomputed every second call during combat or
            // when not SEEKING, so members follow a moving leader or threat center. A SEEKING army
            // out of combat waits for executeCommand instead.
            posUpdateTick = 0;
            if (inCombat || leaderState != LeaderState.SEEKING) {
                smoothUpdatePositions();
            }
        }
    }

    // 战斗中记录敌人实测接地速度（排除腾空/受击帧）
    private void recordObservedSpeeds() {
        // Samples only live table entries with m_20096_ true and f_20916_ at 0. merge with
        // Math::max keeps the largest horizontal speed seen for each type, so the stored value can
        // only rise, and it is saved with the entity.
        for (var e : engagedEnemies) {
            if (!e.m_6084_() || e.m_213877_() || !e.m_20096_() || e.f_20916_ > 0) continue;
            double speed = e.m_20184_().m_165924_(); // 水平速度（受击中则已跳过）
            String id = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString();
            learnedSpeeds.merge(id, speed, Math::max);
        }
    }

    /**
     * The last non-degenerate army heading, kept across calls so a stationary army keeps its
     * previous direction. It starts as +Z and is saved as its X and Z parts only.
     */
    private Vec3 armyDir = new Vec3(0, 0, 1);

    // 推进方向：交战 = 朝向主目标，行军 = 坐骑/自身移动方向
    private Vec3 resolveArmyDir(LivingEntity target, boolean inCombatNow, Vec3 leaderPos) {
        // In combat the direction is the unit vector from leaderPos to the target; callers pass
        // inCombatNow only when the target is non-null. Out of combat it follows the horizontal
        // velocity of the vehicle, or of the leader when unmounted, once the squared length
        // exceeds 1e-4, which is a speed above 0.01.
        if (inCombatNow) {
            Vec3 diff = target.m_20182_().m_82546_(leaderPos);
            if (diff.m_82556_() >= 1e-6) armyDir = diff.m_82541_();
        } else {
            Entity mover = this.m_20202_() != null ? this.m_20202_() : this;
            Vec3 v = mover.m_20184_();
            if (v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_ > 1.0E-4)
                armyDir = new Vec3(v.f_82479_, 0, v.f_82481_).m_82541_();
        }
        // Falls back to +Z if the stored heading has become degenerate.
        if (armyDir.m_82556_() < 1e-6) armyDir = new Vec3(0, 0, 1);
        return armyDir;
    }

    // 2tick 平滑更新（战斗/驻扎中），无瞬移
    private void smoothUpdatePositions() {
        // Recomputes slots with the formations and doctrine already set, but doesn't reassign
        // formations, targets or infantry modes; those change only in executeCommand.
        Vec3 leaderPos = this.m_20182_();
        LivingEntity target = this.m_5448_();
        boolean inCombatNow = inCombat && target != null && target.m_6084_();
        Vec3 leaderDir = resolveArmyDir(target, inCombatNow, leaderPos);
        Vec3 targetPos = inCombatNow ? getThreatCenter() : null;

        // 各小队计算位置
        for (Squad squad : allSquads()) {
            squad.calculatePositions(leaderPos, leaderDir, targetPos, leaderState);
        }

        // 直接下发计算好的位置和朝向
        ServerLevel sw = (ServerLevel) m_9236_();
        for (Squad squad : allSquads()) {
            List<UUID> members = squad.getMembers();
            // A member's slot is its list index, so unloaded or dead entries keep their slots and
            // the other members don't shift.
            for (int i = 0; i < members.size(); i++) {
                UUID id = members.get(i);
                Entity e = sw.m_8791_(id);
                if (e instanceof ArmyZombieEntity member && member.m_6084_()) {
                    Vec3 pos = squad.getPositionForMember(i);
                    member.receiveCommand(pos, squad.getFacing());
                }
            }
        }

        // 非交战时停止领袖（或坐骑）的寻路
        if (!inCombatNow) {
            // Mirrors the end of executeCommand. The mount is checked first because
            // handleCombatPositioning steers the mount's navigation when the leader is mounted.
            if (this.m_20202_() instanceof Mob mount && !mount.m_21573_().m_26571_()) {
                mount.m_21573_().m_26573_();
            } else if (!this.m_21573_().m_26571_()) {
                this.m_21573_().m_26573_();
            }
        }
    }

    // 每支小队独立的长间隔：让成员播放自身环境音
    private void playSquadAmbient(Squad squad) {
        // Calls m_8032_ on each loaded, live member, so the sounds come from the members' own
        // positions.
        ServerLevel sw = (ServerLevel) m_9236_();
        for (UUID id : squad.getMembers()) {
            Entity e = sw.m_8791_(id);
            if (e instanceof ArmyZombieEntity member && member.m_6084_() && !member.m_213877_()) {
                member.m_8032_();
            }
        }
    }

    @Override
    protected void m_8099_() {
        // super.m_8099_ is not called, so the leader gets only these three goals and none of the
        // usual zombie ones.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SeekWildZombieGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    /**
     * Each loaded live member gets a MobEffects.f_19596_ effect lasting 100 with amplifier 1. The
     * vehicle of any member with m_20159_ true gets the same effect, with the last flag set to
     * true instead of false.
     */
    private void applyFormationSpeedBoost() {
        ServerLevel sw = (ServerLevel) m_9236_();
        for (Squad squad : allSquads()) {
            for (UUID id : squad.getMembers()) {
                Entity e = sw.m_8791_(id);
                if (e instanceof ArmyZombieEntity member && member.m_6084_()) {
                    member.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 1, false, false)); // 加速
                    // 骑兵坐骑同步加速
                    if (member.m_20159_() && member.m_20202_() instanceof LivingEntity mount) {
                        mount.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 1, false, true));
                    }
                }
            }
        }
    }

    private void handleCombatPositioning(LivingEntity target) {
        // Example trace: a standing leader 25 blocks away stays put. At 18 it flees until reaching
        // 30 or more; at 55 it approaches until within 40. The exit checks run before the entry
        // checks, so a move that just ended can restart in the same call.
        double dist = m_20270_(target);
        // 滞回切换状态
        if (kiteMode == 1 && dist >= KITE_FLEE_EXIT) kiteMode = 0;
        else if (kiteMode == 2 && dist <= KITE_APPROACH_EXIT) kiteMode = 0;
        if (kiteMode == 0) {
            if (dist < KITE_FLEE_ENTER) kiteMode = 1;
            else if (dist > KITE_APPROACH_ENTER) kiteMode = 2;
        }

        // Navigation orders go to the mount when there is a Mob vehicle, because the leader itself
        // doesn't drive movement while riding.
        Mob mover = this.m_20202_() instanceof Mob mount ? mount : this;

        // 1. 站位：清除移动状态，不覆写领袖移动
        if (kiteMode == 0) {
            // Stops the navigator only once, on the first stand call after a move, so other
            // movement in stand mode is not cancelled repeatedly.
            if (kiteDest != null) { kiteDest = null; mover.m_21573_().m_26573_(); }
            return;
        }

        // 2. 移动模式：计算目标位置
        Vec3 dest;
        if (kiteMode == 1) {
            // The flee destination lies along the horizontal away vector at distance
            // KITE_FLEE_EXIT − dist + 4. For example, at 18 blocks it aims 16 blocks farther away,
            // about 34 from the target and beyond the 30-block exit.
            Vec3 away = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
            away = away.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : away.m_82541_();
            dest = this.m_20182_().m_82549_(away.m_82490_(KITE_FLEE_EXIT - dist + 4.0));
        } else {
            dest = target.m_20182_(); // 前进：直接导航到目标
        }

        // 3. 仅在目标点偏移超过2格或导航结束时才重发导航，避免卡顿
        if (kiteDest == null || kiteDest.m_82557_(dest) > 4.0 || mover.m_21573_().m_26571_()) {
            mover.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, leaderKiteSpeed());
            kiteDest = dest;
        }
    }

    // 领袖风筝移动速度
    private double leaderKiteSpeed() {
        // A constant speed argument for m_26519_ during both fleeing and approaching.
        return 0.528;
    }

    // 战争号角：从注册表取山羊角音效 item.goat_horn.sound.0
    private void playWarHorn() {
        // This horn and playChangeHorn differ only in the sound id. Both play at the leader's
        // position in the HOSTILE source with volume 16 and pitch 0.85.
        SoundEvent horn = BuiltInRegistries.f_256894_
                .m_7745_(new ResourceLocation("minecraft", "item.goat_horn.sound.0"));
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                horn, SoundSource.HOSTILE, 16.0F, 0.85F);
    }

    // 变阵号角：item.goat_horn.sound.3
    private void playChangeHorn() {
        SoundEvent horn = BuiltInRegistries.f_256894_
                .m_7745_(new ResourceLocation("minecraft", "item.goat_horn.sound.3"));
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                horn, SoundSource.HOSTILE, 16.0F, 0.85F);
    }

    // 骑兵侦察：DELTA/DELTA2 成员周围 16 格内有有效目标即视为接敌
    private boolean cavalrySpotCheck() {
        // Scans 16 blocks around each loaded Delta or Delta2 rider and returns on the first hit.
        // isValidTarget measures the 16-block height limit from the leader, not from the rider.
        ServerLevel sw = (ServerLevel) m_9236_();
        for (Squad squad : new Squad[]{squadDelta, squadDelta2}) {
            for (UUID id : squad.getMembers()) {
                Entity e = sw.m_8791_(id);
                if (e instanceof ArmyZombieEntity member && member.m_6084_()) {
                    if (!m_9236_().m_6443_(LivingEntity.class,
                            member.m_20191_().m_82400_(16.0), this::isValidTarget).isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 扫描并刷新威胁表，按优先级选择主目标，返回是否有有效目标
    private boolean scanThreatTable(double radius) {
        // Collects entities that pass isValidTarget in the inflated box and adds the valid revenge
        // target even when it lies outside. An empty result clears the table and returns false but
        // leaves the current target unchanged.
        List<LivingEntity> candidates = new ArrayList<>(m_9236_()
                .m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius), this::isValidTarget));
        LivingEntity revenge = getRevengeTarget();
        if (revenge != null && !candidates.contains(revenge)) candidates.add(revenge);
        if (candidates.isEmpty()) { engagedEnemies.clear(); return false; }
        // For example, a revenge target 30 blocks away ranks before a player at 5, which ranks
        // before any other entity at 2.
        candidates.sort(Comparator.comparingInt(this::targetPriority)
                .thenComparingDouble(this::m_20270_));
        this.m_6710_(candidates.get(0));
        engagedEnemies.clear();
        // Up to 256 entries are kept in ranked order, so engagedEnemies.get(0) in shouldExitCombat
        // is the best-ranked entry of the last scan. For example, first-time enemies with max
        // health 20 and 40 add 60 to the merit total.
        for (int i = 0; i < candidates.size() && i < 256; i++) {
            LivingEntity e = candidates.get(i);
            engagedEnemies.add(e);
            // 战斗结算：首次进入威胁表的实体记入总最大生命值（每实体只算一次）
            if (combatEngagedIds.add(e.m_20148_())) combatMeritTotal += e.m_21233_();
        }
        return true;
    }

    // 交战结束：总最大生命值 / 4 作为奖励池，先治疗负伤成员，剩余折算新兵
    private void settleCombatRewards() {
        // Example: merit 200 gives a pool of 50. Members missing 10 and 25 health are healed in
        // full, leaving 15, which gives 15 / 20 = 0 recruits. Merit 400 with no wounded gives 100,
        // which means 5 recruits unless the cap stops them first.
        if (combatMeritTotal <= 0) return;
        double pool = combatMeritTotal / 4.0;
        combatMeritTotal = 0.0;
        combatEngagedIds.clear();
        ServerLevel sw = (ServerLevel) m_9236_();
        // 血量比例最低者优先治疗
        List<ArmyZombieEntity> wounded = new ArrayList<>();
        for (Squad squad : allSquads())
            for (UUID id : squad.getMembers()) {
                Entity e = sw.m_8791_(id);
                if (e instanceof ArmyZombieEntity m && m.m_6084_() && m.m_21223_() < m.m_21233_())
                    wounded.add(m);
            }
        // The member with the lowest health ratio is healed first, so a member at 10 % comes
        // before one at 50 % even if the latter is missing more health.
        wounded.sort(Comparator.comparingDouble(m -> m.m_21223_() / m.m_21233_()));
        for (ArmyZombieEntity m : wounded) {
            if (pool <= 0) break;
            float need = m.m_21233_() - m.m_21223_();
            // A member receives at most its missing health, and the last member may get a partial
            // heal when the pool runs out.
            float heal = (float) Math.min(need, pool);
            m.m_21153_(m.m_21223_() + heal);
            pool -= heal;
            sw.m_8767_(ParticleTypes.f_123744_, m.m_20185_(), m.m_20186_() + 1,
                    m.m_20189_(), 12, 0.3, 0.5, 0.3, 0.01);
        }
        // Integer division discards any remainder; for example, a pool of 59 gives 2 recruits.
        int recruits = (int) (pool / 20.0); // 每20生命值折算1人
        for (int i = 0; i < recruits && getTotalArmySize() < ModConfig.MAX_ARMY_SIZE; i++) {
            spawnReinforcement();
        }
    }

    /**
     * Rejects self and any Zombie or subclass, anything more than 16 blocks above or below the
     * leader, and players failing the mode checks. Everything else must have a type recorded in
     * hostileTypes.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == this) return false;
        if (entity instanceof ArmyZombieEntity) return false;
        if (entity instanceof ZombieLeaderEntity) return false;
        if (entity instanceof Zombie) return false;
        // 高度差过大（上下层/矿洞）不算目标
        if (Math.abs(entity.m_20186_() - this.m_20186_()) > 16.0) return false;
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) return false;
        // 仅随军仇恨类型
        return isHostileType(entity.m_6095_());
    }

    /**
     * Counts ids, so unloaded members are included.
     */
    public int getTotalArmySize() {
        int total = 0;
        for (Squad squad : allSquads()) {
            total += squad.getMembers().size();
        }
        return total;
    }

    public String getTeamName() {
        return teamName;
    }

    public boolean isInCombat() {
        return inCombat;
    }

    public List<Squad> getSquads() {
        return allSquads();
    }

    public LeaderState getLeaderState() {
        return leaderState;
    }

    // 未加载的成员保留在编制中
    private void cleanupSquad(Squad squad) {
        // Drops only ids that resolve to an entity failing the removal or liveness checks.
        // Unresolved ids stay, so both the army size and the slot indices include them.
        ServerLevel sw = (ServerLevel) m_9236_();
        squad.removeIf(id -> {
            Entity e = sw.m_8791_(id);
            return e != null && (e.m_213877_() || !e.m_6084_());
        });
    }

    /**
     * Moves current toward target by at most maxDelta, using the difference normalized by
     * Mth.m_14177_. For example, 10 toward 30 with max 6 gives 16, while 10 toward 13 returns 13.
     */
    private float smoothTurn(float current, float target, float maxDelta) {
        float delta = Mth.m_14177_(target - current);
        if (Math.abs(delta) <= maxDelta) return target;
        return current + (delta > 0 ? maxDelta : -maxDelta);
    }

    /**
     * Converts each Zombie or subclass within 24 blocks, other than leaders and army members. The
     * cap is checked again before each conversion, because every conversion adds a squad member.
     */
    private void recruitNearby() {
        if (getTotalArmySize() >= ModConfig.MAX_ARMY_SIZE) return;

        List<Zombie> nearby = m_9236_().m_6443_(Zombie.class,
                this.m_20191_().m_82400_(24.0),
                z -> z != this && !(z instanceof ZombieLeaderEntity) && !(z instanceof ArmyZombieEntity));

        for (Zombie wild : nearby) {
            if (getTotalArmySize() >= ModConfig.MAX_ARMY_SIZE) break;
            convertToArmy(wild);
        }
    }

    // 回收编制外的本部随从
    private void recoverStrays() {
        // Finds army zombies within 48 blocks whose commanderId is this leader but whose UUID is
        // in no squad, and files them again under their existing role without choosing a new one.
        if (getTotalArmySize() >= ModConfig.MAX_ARMY_SIZE) return;
        List<ArmyZombieEntity> strays = m_9236_().m_6443_(ArmyZombieEntity.class,
                this.m_20191_().m_82400_(48.0),
                z -> z.m_6084_() && z.commanderId != null && z.commanderId.equals(this.m_20148_())
                        && allSquads().stream().noneMatch(s -> s.getMembers().contains(z.m_20148_())));
        for (ArmyZombieEntity s : strays) {
            if (getTotalArmySize() >= ModConfig.MAX_ARMY_SIZE) break;
            assignToSquad(s); // 按角色重新编入小队
        }
    }

    /**
     * The new member copies only the wild zombie's position and angles, so health and equipment
     * are not carried over. The wild zombie is removed last, after the new member has been added
     * to the world.
     */
    private void convertToArmy(Zombie wild) {
        ArmyZombieEntity army = ModEntities.ARMY_ZOMBIE.get().m_20615_(m_9236_());
        if (army == null) return;

        army.m_7678_(wild.m_20185_(), wild.m_20186_(), wild.m_20189_(), wild.m_146908_(), wild.m_146909_());
        army.setCommander(this.m_20148_());
        // Must run before assignToSquad. The ratios are computed from the current members without
        // the newcomer, and assignToSquad then files the recruit by the chosen role.
        assignRole(army);

        // 所有军队带头盔，防止晒伤点燃
        army.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
        army.m_21409_(EquipmentSlot.HEAD, 0.0F);

        if (army.getRole() == ArmyZombieEntity.Role.CAVALRY) {
            spawnAndMountHorse(army);
        }

        if (army.getRole() == ArmyZombieEntity.Role.JAVELIN) {
            ItemStack trident = new ItemStack(Items.f_42713_);
            army.m_8061_(EquipmentSlot.MAINHAND, trident);
            army.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        }

        if (army.getRole() == ArmyZombieEntity.Role.INFANTRY) {
            ItemStack sword = new ItemStack(Items.f_42420_);
            army.m_8061_(EquipmentSlot.MAINHAND, sword);
            army.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        }

        // 同队
        if (this.teamName != null) {
            Scoreboard scoreboard = ((ServerLevel) m_9236_()).m_6188_();
            PlayerTeam team = scoreboard.m_83489_(this.teamName);
            if (team != null) {
                scoreboard.m_6546_(army.m_6302_(), team);
            }
        }

        assignToSquad(army);
        m_9236_().m_7967_(army);
        playRecruitEffect(army);
        wild.m_146870_();
    }

    // 增兵：在领袖身边直接刷新同队随从（队伍/头盔/装备/编队与 convertToArmy 相同）
    private void spawnReinforcement() {
        // Places the recruit at a random angle, at a distance from 2 up to but not including 5
        // blocks, at the leader's height and with a random yaw. The rest matches convertToArmy,
        // except that no wild zombie is removed.
        ArmyZombieEntity army = ModEntities.ARMY_ZOMBIE.get().m_20615_(m_9236_());
        if (army == null) return;
        double angle = this.f_19796_.m_188500_() * Math.PI * 2;
        double dist = 2.0 + this.f_19796_.m_188500_() * 3.0;
        army.m_7678_(this.m_20185_() + Math.cos(angle) * dist, this.m_20186_(),
                this.m_20189_() + Math.sin(angle) * dist, this.f_19796_.m_188501_() * 360.0F, 0.0F);
        army.setCommander(this.m_20148_());
        assignRole(army);
        army.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42407_));
        army.m_21409_(EquipmentSlot.HEAD, 0.0F);
        if (army.getRole() == ArmyZombieEntity.Role.CAVALRY) {
            spawnAndMountHorse(army);
        }
        if (army.getRole() == ArmyZombieEntity.Role.JAVELIN) {
            army.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42713_));
            army.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        }
        if (army.getRole() == ArmyZombieEntity.Role.INFANTRY) {
            army.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42420_));
            army.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        }
        if (this.teamName != null) {
            Scoreboard scoreboard = ((ServerLevel) m_9236_()).m_6188_();
            PlayerTeam team = scoreboard.m_83489_(this.teamName);
            if (team != null) scoreboard.m_6546_(army.m_6302_(), team);
        }
        assignToSquad(army);
        m_9236_().m_7967_(army);
        playRecruitEffect(army);
    }

    private void playRecruitEffect(ArmyZombieEntity army) {
        ServerLevel sw = (ServerLevel) m_9236_();
        // 招募粒子
        sw.m_8767_(ParticleTypes.f_123755_, army.m_20185_(), army.m_20186_() + 1.0, army.m_20189_(), 24, 0.4, 0.6, 0.4, 0.02);
        // 招募音效
        sw.m_6263_(null, army.m_20185_(), army.m_20186_(), army.m_20189_(),
                SoundEvents.f_12031_, SoundSource.HOSTILE, 1.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
    }

    /**
     * The first recruit is infantry. For example, if ModConfig.CAVALRY_RATIO is 0.2 and there are
     * 10 members with 1 cavalry, 0.1 < 0.2 picks cavalry; cavalry fills before javelins. Unloaded
     * ids count in total but not in the role counts, which lowers both ratios.
     */
    private void assignRole(ArmyZombieEntity army) {
        int total = getTotalArmySize();
        if (total == 0) {
            army.setRole(ArmyZombieEntity.Role.INFANTRY);
            return;
        }

        long cavalryCount = countRoleInSquad(ArmyZombieEntity.Role.CAVALRY);
        long javelinCount = countRoleInSquad(ArmyZombieEntity.Role.JAVELIN);

        double cavalryRatio = (double) cavalryCount / total;
        double javelinRatio = (double) javelinCount / total;

        if (cavalryRatio < ModConfig.CAVALRY_RATIO) {
            army.setRole(ArmyZombieEntity.Role.CAVALRY);
        } else if (javelinRatio < ModConfig.JAVELIN_RATIO) {
            army.setRole(ArmyZombieEntity.Role.JAVELIN);
        } else {
            army.setRole(ArmyZombieEntity.Role.INFANTRY);
        }
    }

    private long countRoleInSquad(ArmyZombieEntity.Role role) {
        ServerLevel sw = (ServerLevel) m_9236_();
        long count = 0;
        for (Squad squad : allSquads()) {
            for (UUID id : squad.getMembers()) {
                Entity e = sw.m_8791_(id);
                if (e instanceof ArmyZombieEntity member && member.getRole() == role) count++;
            }
        }
        return count;
    }

    /**
     * Infantry fill Alpha up to 10 members, then go to the smaller of Beta and Beta2. Javelins and
     * cavalry go to the smaller of their pair, and ties go to the first squad of the pair.
     */
    private void assignToSquad(ArmyZombieEntity army) {
        switch (army.getRole()) {
            case INFANTRY -> {
                if (squadAlpha.getMembers().size() < 10) squadAlpha.addMember(army.m_20148_());
                else smallerOf(squadBeta, squadBeta2).addMember(army.m_20148_());
            }
            case JAVELIN -> smallerOf(squadGamma, squadGamma2).addMember(army.m_20148_());
            case CAVALRY -> smallerOf(squadDelta, squadDelta2).addMember(army.m_20148_());
        }
    }

    private Squad smallerOf(Squad a, Squad b) {
        return a.getMembers().size() <= b.getMembers().size() ? a : b;
    }

    /**
     * Spawns a tamed SkeletonHorse for the rider at the rider's position and yaw, with the same
     * goal stripping, 0.25 speed and team join as the leader's horse. Unlike the leader's horse,
     * it gets no slot-401 item and no replaced look control.
     */
    void spawnAndMountHorse(ArmyZombieEntity rider) {
        SkeletonHorse horse = EntityType.f_20525_.m_20615_(m_9236_());
        if (horse == null) return;

        horse.m_7678_(rider.m_20185_(), rider.m_20186_(), rider.m_20189_(), rider.m_146908_(), 0.0F);
        horse.m_30651_(true);
        m_9236_().m_7967_(horse);
        // 清空坐骑自身 AI 目标
        CavalryBehavior.clearMobGoals(horse);

        // 移动速度设为 0.25
        horse.m_21051_(Attributes.f_22279_).m_22100_(0.25);

        // 坐骑加入领袖队伍
        if (this.teamName != null) {
            Scoreboard scoreboard = ((ServerLevel) m_9236_()).m_6188_();
            PlayerTeam team = scoreboard.m_83489_(this.teamName);
            if (team != null) {
                scoreboard.m_6546_(horse.m_6302_(), team);
            }
        }

        rider.m_20329_(horse);
    }

    private void executeCommand() {
        LivingEntity target = this.m_5448_();

        Vec3 leaderPos = this.m_20182_();
        boolean inCombatNow = inCombat && target != null && target.m_6084_();
        // The order is state, direction, formations, slots, broadcast. Formations must be set
        // before calculatePositions, and cavalry groups must be rebuilt before broadcastCommands
        // reads cavalryGroupAssignment.
        updateLeaderState(leaderPos, inCombatNow);
        Vec3 leaderDir = resolveArmyDir(target, inCombatNow, leaderPos);
        Vec3 targetPos = inCombatNow ? getThreatCenter() : null;

        // 按状态机分配阵型
        if (inCombatNow) {
            assignCombatFormations(targetPos);
            rebuildCavalryGroups(); // 骑兵按威胁表重新分群
        } else {
            switch (leaderState) {
                case SEEKING -> assignPatrolFormations();
                case ENCAMPED -> assignGarrisonFormations();
            }
        }

        for (Squad squad : allSquads()) {
            squad.calculatePositions(leaderPos, leaderDir, targetPos, leaderState);
        }

        for (Squad squad : allSquads()) {
            broadcastCommands(squad, inCombatNow);
        }

        // 非交战时停止领袖（或坐骑）的寻路
        if (!inCombatNow) {
            if (this.m_20202_() instanceof Mob mount && !mount.m_21573_().m_26571_()) {
                mount.m_21573_().m_26573_();
            } else if (!this.m_21573_().m_26571_()) {
                this.m_21573_().m_26573_();
            }
        }
    }

    // 兵力不足上限一半 → SEEKING；否则非交战时转为 ENCAMPED
    private void updateLeaderState(Vec3 leaderPos, boolean inCombatNow) {
        // Example with MAX_ARMY_SIZE 40: 19 members means SEEKING even during a fight. With 20 or
        // more, the state becomes ENCAMPED when not fighting, and during a fight the previous
        // state is kept.
        boolean seekingPhase = getTotalArmySize() < ModConfig.MAX_ARMY_SIZE * 0.5;
        if (seekingPhase) { leaderState = LeaderState.SEEKING; return; }
        if (inCombatNow) return; // 不打断战斗布阵
        if (leaderState != LeaderState.ENCAMPED) leaderState = LeaderState.ENCAMPED;
    }

    private void assignPatrolFormations() {
        squadAlpha.setFormation(SquadFormation.CIRCLE);
        squadBeta.setFormation(SquadFormation.FOLLOW);
        squadBeta2.setFormation(SquadFormation.FOLLOW);
        squadGamma.setFormation(SquadFormation.SKIRMISH);
        squadGamma2.setFormation(SquadFormation.SKIRMISH);
        squadDelta.setFormation(SquadFormation.LOOSE);
        squadDelta2.setFormation(SquadFormation.LOOSE);
        // A null charge style makes broadcastCommands clear the charge order and lane for every
        // cavalry member.
        squadDelta.setChargeStyle(null);
        squadDelta2.setChargeStyle(null);
    }

    private void assignGarrisonFormations() {
        // 驻扎：ALPHA 圆阵，其余小队方阵
        squadAlpha.setFormation(SquadFormation.CIRCLE);
        squadBeta.setFormation(SquadFormation.SQUARE);
        squadBeta2.setFormation(SquadFormation.SQUARE);
        squadGamma.setFormation(SquadFormation.SQUARE);
        squadGamma2.setFormation(SquadFormation.SQUARE);
        squadDelta.setFormation(SquadFormation.SQUARE);
        squadDelta2.setFormation(SquadFormation.SQUARE);
        squadDelta.setChargeStyle(null);
        squadDelta2.setChargeStyle(null);
    }

    private void assignCombatFormations(Vec3 targetPos) {
        // Every squad receives the current doctrine. The infantry formation follows the doctrine,
        // and the cavalry formation follows the charge style.
        if (targetPos == null) return;
        // 作战原则 → 阵型联动
        for (Squad squad : allSquads()) squad.setDoctrine(combatDoctrine);
        squadAlpha.setFormation(SquadFormation.SHIELD_CIRCLE);
        // 骑兵：按冲锋风格选阵型（GROUP → 散兵，WEDGE → 楔形）
        Squad.ChargeStyle chargeStyle = assessCavalryChargeStyle();
        SquadFormation cavFormation = chargeStyle == Squad.ChargeStyle.GROUP
                ? SquadFormation.SKIRMISH : SquadFormation.WEDGE;
        squadDelta.setChargeStyle(chargeStyle);
        squadDelta2.setChargeStyle(chargeStyle);
        squadDelta.setFormation(cavFormation);
        squadDelta2.setFormation(cavFormation);
        squadGamma.setFormation(SquadFormation.BAND);
        squadGamma2.setFormation(SquadFormation.BAND);
        SquadFormation infFormation = switch (combatDoctrine) {
            case FANGZHEN -> SquadFormation.BLOCK;
            case FENGSHI -> SquadFormation.HALF_WEDGE;
            case HEYI -> SquadFormation.HALF_FAN;
            case YANYUE -> SquadFormation.HALF_CRESCENT;
        };
        squadBeta.setFormation(infFormation);
        squadBeta2.setFormation(infFormation);
    }

    // 骑兵战术风格：存在精英（战斗力≥60）或敌数≤5 → GROUP（分群追杀），否则 WEDGE
    private Squad.ChargeStyle assessCavalryChargeStyle() {
        // For example, 6 enemies all below 60 combat power give WEDGE. If one of them has 40 max
        // health and attack 5 (40 + 5 × 4 = 60), the result is GROUP.
        int alive = 0;
        boolean hasElite = false;
        for (var e : engagedEnemies) {
            if (!e.m_6084_() || e.m_213877_()) continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            alive++;
            if (combatPower(e) >= 60.0) hasElite = true;
        }
        boolean few = alive <= 5;
        return (hasElite || few) ? Squad.ChargeStyle.GROUP : Squad.ChargeStyle.WEDGE;
    }

    // 战斗阵型动态评估：按敌数/聚集程度/领袖血量确定作战原则
    // YANYUE：领袖残血<30%；FENGSHI：敌数≤5；HEYI：敌群半径≤4格；其余 FANGZHEN
    private void evaluateDoctrine(Vec3 targetPos) {
        // Checks in priority order: low health, then few enemies, then a clustered group. With no
        // live entries, alive is 0, which counts as few and gives FENGSHI unless the leader is
        // below 30 % health. For example, 8 enemies all within 4 blocks of the center give HEYI.
        int alive = 0;
        double maxDistSqr = 0.0;
        for (var e : engagedEnemies) {
            if (!e.m_6084_() || e.m_213877_()) continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            alive++;
            double d = e.m_20182_().m_82557_(targetPos);
            if (d > maxDistSqr) { maxDistSqr = d; }
        }
        boolean few = alive <= 5;
        boolean clustered = Math.sqrt(maxDistSqr) <= 4.0;
        boolean lowHp = this.m_21223_() < this.m_21233_() * 0.3;
        Squad.CombatDoctrine want;
        if (lowHp) want = Squad.CombatDoctrine.YANYUE;
        else if (few) want = Squad.CombatDoctrine.FENGSHI;
        else if (clustered) want = Squad.CombatDoctrine.HEYI;
        else want = Squad.CombatDoctrine.FANGZHEN;
        System.out.println("[ZL诊断] 变阵评估: 敌数=" + alive + " 抱团=" + clustered
                + " 残血=" + lowHp + " 当前=" + combatDoctrine + " 判定=" + want
                + " 保持=" + (this.f_19797_ - lastFormationSwitchTick) + "/400");
        // Applies a change only 400 counts after the previous one, and plays the change horn when
        // it does.
        if (want != combatDoctrine && this.f_19797_ - lastFormationSwitchTick >= 400) {
            combatDoctrine = want;
            lastFormationSwitchTick = this.f_19797_;
            playChangeHorn();
        }
    }

    // 扫描所有威胁目标，分配骑兵群攻目标，保留已有分群防止来回跳
    private void rebuildCavalryGroups() {
        // The assignment map is rebuilt from scratch on each call, but the group target list
        // persists across calls, so riders keep chasing the same targets while those targets stay
        // valid.
        cavalryGroupAssignment.clear();

        List<LivingEntity> elites = new ArrayList<>();
        List<LivingEntity> alive = new ArrayList<>();
        for (LivingEntity e : engagedEnemies) {
            if (!e.m_6084_() || e.m_213877_()) continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            alive.add(e);
            if (combatPower(e) >= 60.0) elites.add(e);
        }
        // When any enemy has combat power of at least 60, only those elites receive groups.
        List<LivingEntity> pool = elites.isEmpty() ? alive : elites;

        // 目标群为空：清除目标列表，返回
        if (pool.isEmpty()) {
            cavalryGroupTargetIds.clear();
            return;
        }

        // Drops group targets that no longer resolve, have died or have left the pool. New pool
        // members then fill the remaining places up to 8 in pool order, and existing groups keep
        // their positions in the list.
        ServerLevel sw = (ServerLevel) m_9236_();

        // 已存分群目标不在世界中、已死亡或不在此池中：移除
        cavalryGroupTargetIds.removeIf(id -> {
            Entity e = sw.m_8791_(id);
            return !(e instanceof LivingEntity le) || !le.m_6084_() || !pool.contains(le);
        });

        // 新目标 → 开辟新群（上限8），已有群组不变（保持追击）
        for (LivingEntity e : pool) {
            if (cavalryGroupTargetIds.size() >= MAX_CAVALRY_GROUPS) break;
            if (!cavalryGroupTargetIds.contains(e.m_20148_())) {
                cavalryGroupTargetIds.add(e.m_20148_());
            }
        }

        // 骑兵均分：所有骑兵（跨小队）按顺序切片分给各群
        int groups = cavalryGroupTargetIds.size();
        if (groups == 0) return;
        // Riders are ordered Delta first, then Delta2, so each group gets a contiguous slice
        // across both squads.
        List<UUID> allCavalry = new ArrayList<>(squadDelta.getMembers());
        allCavalry.addAll(squadDelta2.getMembers());
        int total = allCavalry.size();
        for (int idx = 0; idx < total; idx++) {
            // The long cast keeps idx × groups from overflowing. For example, 3 groups and 7
            // riders give groups 0, 0, 0, 1, 1, 2, 2.
            int groupIdx = (int)((long) idx * groups / total);
            Entity te = sw.m_8791_(cavalryGroupTargetIds.get(groupIdx));
            if (te instanceof LivingEntity target) {
                cavalryGroupAssignment.put(allCavalry.get(idx), target);
            }
        }
    }

    // 战斗力 = 最大生命值 + 攻击力×4
    private double combatPower(LivingEntity e) {
        // For example, 20 max health and attack 3 give 32. An entity without the attack attribute
        // counts only its health.
        double hp = e.m_21233_();
        AttributeInstance atk = e.m_21051_(Attributes.f_22281_);
        return hp + (atk != null ? atk.m_22135_() : 0) * 4.0;
    }

    // 快敌判定：速度效果 或 观察学习实测最大速度达阈值
    private boolean isFastMover(LivingEntity e) {
        if (e.m_21023_(MobEffects.f_19596_)) return true;
        String id = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString();
        return learnedSpeeds.getOrDefault(id, 0.0) >= ModConfig.FAST_SPEED_THRESHOLD;
    }

    private void broadcastCommands(Squad squad, boolean inCombatNow) {
        ServerLevel sw = (ServerLevel) m_9236_();
        List<UUID> members = squad.getMembers();

        SquadFormation formation = squad.getFormation();
        // 阵型级举盾：盾圆阵整队举盾
        boolean squadShouldBlock = formation == SquadFormation.SHIELD_CIRCLE;

        // Every member receives the leader's current target unless a cavalry group assigns
        // another. Out of combat null is sent, which clears member targets.
        LivingEntity syncTarget = (inCombat && m_5448_() != null && m_5448_().m_6084_() &&
                !(m_5448_() instanceof Player p && (p.m_7500_() || p.m_5833_())))
                ? this.m_5448_() : null;

        boolean isAlpha = (squad == squadAlpha);

        // 累加已加载成员位置 → 小队质心
        Vec3 centerSum = Vec3.f_82478_;
        int centerCount = 0;

        for (int i = 0; i < members.size(); i++) {
            UUID id = members.get(i);
            Entity e = sw.m_8791_(id);
            // Unloaded, removed or dead entries are skipped but keep their index i, so the slots
            // of the others don't change.
            if (!(e instanceof ArmyZombieEntity member) || member.m_213877_() || !member.m_6084_()) continue;
            centerSum = centerSum.m_82549_(member.m_20182_());
            centerCount++;

            LivingEntity memberTarget = syncTarget;

            Vec3 pos = squad.getPositionForMember(i);
            // 盾圆阵：朝向=背离中心向外
            Vec3 faceDir;
            if (formation == SquadFormation.SHIELD_CIRCLE) {
                // Each slot faces away from squad.getCenterPos. When that center is within 0.1 of
                // the origin (squared below 0.01), the leader's position is used instead. For
                // example, a slot 3 blocks east of the center faces east.
                Vec3 center = squad.getCenterPos();
                if (center.m_82557_(Vec3.f_82478_) < 0.01) center = this.m_20182_();
                Vec3 outward = pos.m_82546_(center).m_82541_();
                if (outward.m_82556_() < 1e-6) outward = new Vec3(0, 0, 1);
                faceDir = outward;
            } else if (formation == SquadFormation.CIRCLE) {
                // 圆阵：沿用小队朝向
                faceDir = squad.getFacing();
            } else {
                faceDir = squad.getFacing();
            }
            member.receiveCommand(pos, faceDir);

            if (member.getRole() == ArmyZombieEntity.Role.INFANTRY) {
                // ALPHA：交战时盾墙；其他步队：仅方阵/偃月时盾墙，否则进攻
                ArmyZombieEntity.InfantryMode mode;
                boolean shouldBlock;
                // Alpha holds a shield wall for the whole fight. Other infantry do so only under
                // FANGZHEN or YANYUE, and attack otherwise.
                if (isAlpha) {
                    if (inCombatNow) { mode = ArmyZombieEntity.InfantryMode.SHIELD_WALL; shouldBlock = true; }
                    else { mode = ArmyZombieEntity.InfantryMode.OFFENSIVE; shouldBlock = false; }
                } else {
                    boolean shieldOrder = inCombatNow
                            && (combatDoctrine == Squad.CombatDoctrine.FANGZHEN
                            || combatDoctrine == Squad.CombatDoctrine.YANYUE);
                    if (shieldOrder) { mode = ArmyZombieEntity.InfantryMode.SHIELD_WALL; shouldBlock = true; }
                    else { mode = ArmyZombieEntity.InfantryMode.OFFENSIVE; shouldBlock = false; }
                }
                member.setInfantryMode(mode);
                member.setShouldBlock(shouldBlock);
            } else if (member.getRole() == ArmyZombieEntity.Role.JAVELIN) {
                member.setShouldBlock(squadShouldBlock);
            } else {
                // 骑兵风格由 assignCombatFormations 设定；冲锋时不举盾
                member.setShouldBlock(false);
                Squad.ChargeStyle style = squad.getChargeStyle();
                boolean chargeOrdered = inCombatNow && style != null;
                member.setChargeOrdered(chargeOrdered);
                if (!chargeOrdered) {
                    member.setChargeLane(0.0);
                } else if (style == Squad.ChargeStyle.WEDGE) {
                    // 楔形：lane = (i - (N-1)/2) × 2
                    double lane = (i - (members.size() - 1) / 2.0) * 2.0;
                    // For example, 5 list entries give lanes −4, −2, 0, 2 and 4 for i = 0 to 4.
                    // Unloaded entries still take a lane, so the lane pattern stays the same as
                    // members load and unload.
                    member.setChargeLane(lane);
                } else {
                    // 群攻：使用分群指定的目标
                    member.setChargeLane(0.0);
                    LivingEntity assigned = cavalryGroupAssignment.get(id);
                    // Only GROUP-style riders with an entry in cavalryGroupAssignment replace the
                    // shared target.
                    if (assigned != null) memberTarget = assigned;
                }
            }

            member.m_6710_(memberTarget); // 同步交战目标
            // 仅 ALPHA 守卫领袖
            member.setAlphaGuard(isAlpha);
        }
        if (centerCount > 0) {
            // The stored center is the mean position of the members processed here. A squad with
            // none keeps its previous center.
            squad.setSquadCenter(centerSum.m_82490_(1.0 / centerCount));
        }
    }

    // 每成员独立选目标：按角色选目标，非全员集火
    private LivingEntity pickTargetFor(ArmyZombieEntity member, boolean isAlpha, LivingEntity fallback) {
        if (engagedEnemies.isEmpty()) return fallback;
        switch (member.getRole()) {
            case INFANTRY:
                if (isAlpha) {
                    // ALPHA：领袖 8 格内最近的敌人
                    LivingEntity best = null; double bd = 8.0;
                    for (var e : engagedEnemies) {
                        if (!e.m_6084_()) continue;
                        double d = this.m_20270_(e); // 以领袖为中心测距
                        if (d < bd) { bd = d; best = e; }
                    }
                    return best;
                } else {
                    // 其他步兵：离自身 12 格内最近的敌人
                    LivingEntity best = null; double bd = 12.0;
                    for (var e : engagedEnemies) {
                        if (!e.m_6084_()) continue;
                        double d = member.m_20270_(e);
                        if (d < bd) { bd = d; best = e; }
                    }
                    return best != null ? best : fallback;
                }
            case JAVELIN: {
                // 标枪兵：优先周围敌群最密集者
                LivingEntity best = null; int bestCrowd = -1;
                for (var e : engagedEnemies) {
                    if (!e.m_6084_()) continue;
                    int crowd = 0;
                    for (var other : engagedEnemies) {
                        if (other.m_6084_() && other.m_20270_(e) < 6.0) crowd++;
                    }
                    if (crowd > bestCrowd) { bestCrowd = crowd; best = e; }
                }
                return best != null ? best : fallback;
            }
            case CAVALRY: {
                // 骑兵：离威胁中心最远的敌人
                Vec3 center = getThreatCenter();
                LivingEntity best = null; double bd = -1.0;
                for (var e : engagedEnemies) {
                    if (!e.m_6084_()) continue;
                    double d = e.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_);
                    if (d > bd) { bd = d; best = e; }
                }
                return best != null ? best : fallback;
            }
            default: return fallback;
        }
    }

    // 移除小队全部已加载成员并清空编制
    private void discardSquad(Squad squad, ServerLevel sw) {
        // Iterates a copy of the member list. Unloaded ids are not touched, but squad.clear still
        // removes them from the squad.
        for (UUID id : new ArrayList<>(squad.getMembers())) {
            Entity e = sw.m_8791_(id);
            if (e != null) e.m_146870_();
        }
        squad.clear();
    }

    // 退出条件由威胁表驱动：主目标失效时重选，威胁表清空才退出
    private boolean shouldExitCombat() {
        // A target within 96 blocks that passes the checks keeps the fight going. Otherwise the
        // table is pruned and its first remaining entry, the best-ranked at the last scan, becomes
        // the target. Combat ends only when the table is empty.
        LivingEntity t = this.m_5448_();
        boolean targetInvalid = t == null || !t.m_6084_() || t.m_213877_()
                || t instanceof Player p && (p.m_7500_() || p.m_5833_())
                || this.m_20270_(t) > 96.0;
        if (!targetInvalid) return false;
        // 清理威胁表死目标/创造/旁观, 重选主目标继续战斗
        engagedEnemies.removeIf(e -> !e.m_6084_() || e.m_213877_()
                || e instanceof Player p1 && (p1.m_7500_() || p1.m_5833_()));
        if (!engagedEnemies.isEmpty()) {
            this.m_6710_(engagedEnemies.get(0));
            return false;
        }
        this.m_6710_(null);
        return true;
    }

    // 威胁表加权质心 — 复仇目标×3 > 玩家×2 > 其他×1
    private Vec3 getThreatCenter() {
        // Revenge target weight 3, players 2, others 1. For example, the revenge target at x = 0
        // and a player at x = 6 give (0 × 3 + 6 × 2) / 5 = 2.4. With no live entries it returns
        // the target's position, or the leader's when there is no target.
        Vec3 sum = Vec3.f_82478_;
        double weightSum = 0;
        for (LivingEntity e : engagedEnemies) {
            if (!e.m_6084_() || e.m_213877_()) continue;
            double w = (e == getRevengeTarget()) ? 3.0 : (e instanceof Player) ? 2.0 : 1.0;
            sum = sum.m_82549_(e.m_20182_().m_82490_(w));
            weightSum += w;
        }
        if (weightSum < 1e-6) {
            LivingEntity t = this.m_5448_();
            return t != null ? t.m_20182_() : this.m_20182_();
        }
        return sum.m_82490_(1.0 / weightSum);
    }

    // 小队编制等状态随存档持久化
    @Override
    public void m_7380_(CompoundTag tag) {
        // engagedEnemies, revenge data, doctrine and cavalry groups are not written. After a load
        // with InCombat true, the threat table therefore starts empty.
        super.m_7380_(tag);
        if (this.teamName != null) tag.m_128359_("TeamName", this.teamName);
        tag.m_128365_("SquadAlpha", saveSquad(squadAlpha));
        tag.m_128365_("SquadBeta", saveSquad(squadBeta));
        tag.m_128365_("SquadGamma", saveSquad(squadGamma));
        tag.m_128365_("SquadDelta", saveSquad(squadDelta));
        tag.m_128365_("SquadBeta2", saveSquad(squadBeta2));
        tag.m_128365_("SquadGamma2", saveSquad(squadGamma2));
        tag.m_128365_("SquadDelta2", saveSquad(squadDelta2));
        tag.m_128359_("LeaderState", leaderState.name());
        tag.m_128379_("InCombat", inCombat);
        tag.m_128405_("CommandCooldown", commandCooldown);
        tag.m_128405_("PosUpdateTick", posUpdateTick);
        tag.m_128405_("RecruitCooldown", recruitCooldown);
        tag.m_128405_("ReinforceCooldown", reinforceCooldown);
        tag.m_128405_("CombatLockTimer", combatLockTimer);
        tag.m_128405_("LeaderRemountCd", leaderRemountCooldown);
        ListTag hostile = new ListTag();
        for (String s : hostileTypes) hostile.add(StringTag.m_129297_(s));
        tag.m_128365_("HostileTypes", hostile);
        tag.m_128347_("ArmyDirX", armyDir.f_82479_);
        tag.m_128347_("ArmyDirZ", armyDir.f_82481_);
        CompoundTag speeds = new CompoundTag();
        learnedSpeeds.forEach(speeds::m_128347_);
        tag.m_128365_("LearnedSpeeds", speeds);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("TeamName")) this.teamName = tag.m_128461_("TeamName");
        loadSquad(squadAlpha, tag, "SquadAlpha");
        loadSquad(squadBeta, tag, "SquadBeta");
        loadSquad(squadGamma, tag, "SquadGamma");
        loadSquad(squadDelta, tag, "SquadDelta");
        loadSquad(squadBeta2, tag, "SquadBeta2");
        loadSquad(squadGamma2, tag, "SquadGamma2");
        loadSquad(squadDelta2, tag, "SquadDelta2");
        // A missing or unknown name makes valueOf throw, and the catch sets ENCAMPED.
        // updateLeaderState resets the state to SEEKING on the next command if the army is below
        // half the cap.
        try { leaderState = LeaderState.valueOf(tag.m_128461_("LeaderState")); } catch (Exception e) { leaderState = LeaderState.ENCAMPED; }
        inCombat = tag.m_128471_("InCombat");
        commandCooldown = tag.m_128451_("CommandCooldown");
        posUpdateTick = tag.m_128451_("PosUpdateTick");
        recruitCooldown = tag.m_128451_("RecruitCooldown");
        reinforceCooldown = tag.m_128451_("ReinforceCooldown");
        combatLockTimer = tag.m_128451_("CombatLockTimer");
        leaderRemountCooldown = tag.m_128451_("LeaderRemountCd");
        // 队伍不存在时重建
        if (this.teamName != null && !m_9236_().f_46443_) {
            ServerLevel sw = (ServerLevel) m_9236_();
            Scoreboard scoreboard = sw.m_6188_();
            if (scoreboard.m_83489_(this.teamName) == null) {
                PlayerTeam team = scoreboard.m_83492_(this.teamName);
                team.m_83362_(false);
                team.m_83355_(false);
                team.m_83344_(Team.CollisionRule.PUSH_OTHER_TEAMS);
                scoreboard.m_6546_(this.m_6302_(), team);
            }
        }
        // Reads the list as string tags (type 8), matching the StringTag entries written by
        // m_7380_.
        hostileTypes.clear();
        for (int i = 0; i < tag.m_128437_("HostileTypes", 8).size(); i++)
            hostileTypes.add(tag.m_128437_("HostileTypes", 8).m_128778_(i));
        learnedSpeeds.clear();
        CompoundTag speeds = tag.m_128469_("LearnedSpeeds");
        for (String key : speeds.m_128431_()) learnedSpeeds.put(key, speeds.m_128459_(key));
        // Ambient cooldowns are not saved; they are reseeded randomly like in the constructor.
        squadAmbientCooldowns.clear();
        for (Squad squad : allSquads()) squadAmbientCooldowns.put(squad.getType(), this.f_19796_.m_188503_(SQUAD_AMBIENT_INTERVAL));
        // armyDir 从存档恢复
        if (tag.m_128441_("ArmyDirX")) {
            armyDir = new Vec3(tag.m_128459_("ArmyDirX"), 0, tag.m_128459_("ArmyDirZ"));
        }
    }

    @Override
    public int m_8100_() {
        return 800;
    }

    private ListTag saveSquad(Squad squad) {
        ListTag list = new ListTag();
        for (UUID id : squad.getMembers()) list.add(StringTag.m_129297_(id.toString()));
        return list;
    }

    private void loadSquad(Squad squad, CompoundTag tag, String key) {
        // Skips keys that are absent or not list tags (type 9), which leaves that squad's current
        // members in place.
        if (tag.m_128425_(key, 9)) squad.loadMembersFromNbt(tag.m_128437_(key, 8));
    }

    // 标枪兵数量
    public int getJavelinCount() {
        // Counts ids in both Gamma squads, so unloaded javelin members are included.
        return squadGamma.getMembers().size() + squadGamma2.getMembers().size();
    }
}
