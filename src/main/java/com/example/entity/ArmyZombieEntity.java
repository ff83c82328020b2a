package com.example.entity;

import com.example.ModConfig;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public class ArmyZombieEntity extends Zombie {

    public enum Role { INFANTRY, JAVELIN, CAVALRY }

    /**
     * Package-private because other units read it in the trident check. When it is null, all
     * commander lookups, despawn and range logic are skipped.
     */
    UUID commanderId = null;
    // Keep navigating to this position even after combat starts.
    private Vec3 commandPos = null;
    /**
     * behavior stays null until setRole runs, and every behavior call is null-guarded.
     */
    private Role role = Role.INFANTRY;
    private int equipmentTier = 0;
    int attackCooldown = 0;
    // Whether to raise the shield (when off cooldown).
    boolean shouldBlock = false;
    // When true, the unit stops moving and may block.
    boolean defending = false;
    // Tick until which blocking is on cooldown.
    int blockCooldownUntil = 30;
    // Cooldown before a cavalry can remount after dismounting.
    int remountCooldown = 0;
    // Whether this infantry unit was assigned the alpha-guard role.
    boolean alphaGuard = false;
    // Direction to face when not blocking (formation front direction).
    private Vec3 faceDir = null;

    // Ticks since the commander entity was last confirmed present.
    private int commanderMissingTicks = 0;
    /**
     * The counter must exceed this value, so the unit despawns on the 201st consecutive tick
     * without finding its commander.
     */
    private static final int COMMANDER_MISSING_THRESHOLD = 200;
    // Max horizontal rotation per tick for cavalry riders (degrees).
    private static final float MAX_RIDER_TURN_PER_TICK = 2.0f;

    // Server tick when the leader last issued a command to this unit.
    private int lastCommandTick = 0;

    // Active behavior (set by setRole); null during construction.
    private CombatBehavior behavior;

    // Max rotation per tick (degrees) for a unit turning on foot, to keep movement fluid.
    private static final float MAX_FOOT_TURN_PER_TICK = 6.0f;

    // Last issued move target; a path is only re-issued when the target moves
    // noticeably or the navigator is done.
    private Vec3 lastMoveTarget = null;

    public ArmyZombieEntity(EntityType<? extends Zombie> type, Level world) {
        super(type, world);
    }

    /** Infantry combat mode. */
    public enum InfantryMode {
        /** Default mode. */
        OFFENSIVE,
        /** Shield-wall mode. */
        SHIELD_WALL
    }

    // --- Per-unit multipliers / state ---

    /** Multiplied into movement speed each tick for Infantry only. */
    double infantrySpeedMult = 1.0;
    /** When > 0, overrides the shield cooldown after a successful block. */
    int infantryBlockCooldown = -1;
    /** When true, infantry keep their shield raised whenever blocking is off cooldown. */
    boolean infantryForceShield = false;
    /** When true, suppresses infantry melee attacks. */
    boolean infantrySuppressAttack = false;
    /** When true, infantry never raise their shield. */
    boolean infantrySuppressBlock = false;
    /** Ticks remaining in the counter-attack window after successfully blocking. */
    int infantryCounterWindow = 0;
    /** True while the unit is in the counter-attack window. */
    boolean infantryCounterReady = false;

    /** Infantry combat mode. */
    private InfantryMode infantryMode = InfantryMode.OFFENSIVE;

    // Whether a charge has been ordered; cleared when the commander is far away.
    private boolean chargeOrdered = false;

    public boolean isChargeOrdered() { return chargeOrdered; }
    public void setChargeOrdered(boolean v) { this.chargeOrdered = v; }

    // Lateral lane offset used for charges; 0.0 is the center.
    private double chargeLane = 0.0;

    public double getChargeLane() { return chargeLane; }
    public void setChargeLane(double v) { this.chargeLane = v; }

    public void setInfantryMode(InfantryMode mode) { this.infantryMode = mode; }

    public InfantryMode getInfantryMode() { return infantryMode; }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    public static AttributeSupplier.Builder createArmyAttributes() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /**
     * Given its initial false in m_8097_ after the parent's entries.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHARGING =
        SynchedEntityData.m_135353_(ArmyZombieEntity.class, EntityDataSerializers.f_135035_);

    public int m_8100_() { return 1000000; }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CHARGING, false);
    }

    public boolean isCharging() { return this.f_19804_.m_135370_(DATA_CHARGING); }

    public void setCharging(boolean v) { this.f_19804_.m_135381_(DATA_CHARGING, v); }

    public void setCommander(UUID id) { this.commanderId = id; }

    /**
     * Only the cavalry branch changes attributes and look control; the others just replace the
     * behavior. This is the only place behavior is assigned.
     */
    public void setRole(Role role) {
        this.role = role;
        // Install the appropriate behavior and apply role-specific stat changes.
        if (role == Role.CAVALRY) {
            this.m_21051_(Attributes.f_22284_).m_22100_(8.0);
            this.m_21051_(Attributes.f_22279_).m_22100_(0.35);
            this.behavior = new CavalryBehavior();
            disableLookControl();
        } else if (role == Role.JAVELIN) {
            this.behavior = new JavelinBehavior();
        } else {
            this.behavior = new InfantryBehavior();
        }
    }

    public Role getRole() { return role; }
    public int getEquipmentTier() { return equipmentTier; }
    public Vec3 getCommandPos() { return commandPos; }
    public void setAlphaGuard(boolean v) { this.alphaGuard = v; }

    /**
     * The first command is taken as given. Later commands move commandPos only a fraction of the
     * way toward the new position. From x=0 toward x=10, infantry (0.25) lands at 2.5, then 4.375
     * on the next identical command; cavalry (0.7) lands at 7.0.
     */
    public void receiveCommand(Vec3 pos, Vec3 dir) {
        if (this.commandPos == null) {
            this.commandPos = pos;
        } else {
            // Smooth the position transition to prevent sudden movement spikes.
            // Cavalry uses a larger smoothing factor so they react faster to direction changes.
            double smooth = (role == Role.CAVALRY) ? 0.7 : 0.25;
            this.commandPos = new Vec3(
                this.commandPos.f_82479_ + (pos.f_82479_ - this.commandPos.f_82479_) * smooth,
                this.commandPos.f_82480_ + (pos.f_82480_ - this.commandPos.f_82480_) * smooth,
                this.commandPos.f_82481_ + (pos.f_82481_ - this.commandPos.f_82481_) * smooth);
        }
        // faceDir is replaced without smoothing. Stamping lastCommandTick restarts the 60-tick
        // timeout that clears shouldBlock.
        this.faceDir     = dir;
        this.lastCommandTick = this.f_19797_;
    }

    public void setShouldBlock(boolean block) { this.shouldBlock = block; }
    public boolean performAttack(LivingEntity target) { return this.m_7327_(target); }

    /** Clamps the turn to at most {@code maxDelta} degrees toward {@code target}. */
    public static float smoothTurn(float current, float target, float maxDelta) {
        float diff = Mth.m_14177_(target - current);
        if (Math.abs(diff) <= maxDelta) return target;
        return current + (diff > 0 ? maxDelta : -maxDelta);
    }

    // -------------------- NBT persistence --------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.commanderId != null) tag.m_128362_("CommanderId", this.commanderId);
        tag.m_128405_("EquipmentTier", this.equipmentTier);
        tag.m_128359_("Role", this.role.name());
        if (this.commandPos != null) {
            tag.m_128347_("CmdX", this.commandPos.f_82479_);
            tag.m_128347_("CmdY", this.commandPos.f_82480_);
            tag.m_128347_("CmdZ", this.commandPos.f_82481_);
        }
        if (this.faceDir != null) {
            tag.m_128347_("FaceX", this.faceDir.f_82479_);
            tag.m_128347_("FaceY", this.faceDir.f_82480_);
            tag.m_128347_("FaceZ", this.faceDir.f_82481_);
        }
        tag.m_128379_("AlphaGuard", this.alphaGuard);
        tag.m_128379_("ShouldBlock", this.shouldBlock);
        tag.m_128405_("RemountCd", this.remountCooldown);
        tag.m_128405_("AtkCd", this.attackCooldown);
        // Stored as remaining ticks, floored at 0 so an expired cooldown is not saved as negative.
        // Example: a cooldown until tick 150, saved at tick 120, stores 30 and becomes tick 30
        // after a reload at tick 0.
        tag.m_128405_("BlockCdRemaining", Math.max(0, this.blockCooldownUntil - this.f_19797_));

        // Save last move target.
        if (this.lastMoveTarget != null) {
            tag.m_128347_("LastMoveX", this.lastMoveTarget.f_82479_);
            tag.m_128347_("LastMoveY", this.lastMoveTarget.f_82480_);
            tag.m_128347_("LastMoveZ", this.lastMoveTarget.f_82481_);
        }

        // Save tick-based timers as deltas so they survive chunk unload/reload
        // (f_19797_ resets to 0 on reload, making absolute tick values meaningless).
        tag.m_128405_("TicksSinceCommand",     this.f_19797_ - this.lastCommandTick);
        tag.m_128405_("CmdMissingTicks",        this.commanderMissingTicks);

        // Save infantry combat mode (OFFENSIVE / SHIELD_WALL).
        tag.m_128359_("InfantryMode", this.infantryMode.name());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("CommanderId")) this.commanderId = tag.m_128342_("CommanderId");
        this.equipmentTier = tag.m_128451_("EquipmentTier");
        // An unrecognized role name falls back to INFANTRY instead of failing the load.
        try { this.role = Role.valueOf(tag.m_128461_("Role")); } catch (IllegalArgumentException ignored) { this.role = Role.INFANTRY; }
        // Runs after the role is read so the matching behavior exists before the first tick. For
        // cavalry it also re-applies the attribute values after super.m_7378_ has run.
        setRole(this.role);
        if (tag.m_128441_("CmdX"))
            this.commandPos = new Vec3(tag.m_128459_("CmdX"), tag.m_128459_("CmdY"), tag.m_128459_("CmdZ"));
        if (tag.m_128441_("FaceX"))
            this.faceDir = new Vec3(tag.m_128459_("FaceX"), tag.m_128459_("FaceY"), tag.m_128459_("FaceZ"));
        this.alphaGuard = tag.m_128471_("AlphaGuard");
        this.shouldBlock = tag.m_128471_("ShouldBlock");
        this.remountCooldown = tag.m_128451_("RemountCd");
        this.attackCooldown = tag.m_128451_("AtkCd");
        // Add the saved remaining cooldown ticks to the current tick.
        this.blockCooldownUntil = this.f_19797_ + tag.m_128451_("BlockCdRemaining");

        // Restore last move target.
        if (tag.m_128441_("LastMoveX"))
            this.lastMoveTarget = new Vec3(tag.m_128459_("LastMoveX"), tag.m_128459_("LastMoveY"), tag.m_128459_("LastMoveZ"));

        // Restore tick timers relative to the current f_19797_.
        this.lastCommandTick      = this.f_19797_ - tag.m_128451_("TicksSinceCommand");
        this.commanderMissingTicks = tag.m_128451_("CmdMissingTicks");

        // Restore infantry combat mode.
        try {
            this.infantryMode = InfantryMode.valueOf(tag.m_128461_("InfantryMode"));
        } catch (IllegalArgumentException ignored) {
            this.infantryMode = InfantryMode.OFFENSIVE;
        }
    }

    // -------------------- Tick --------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below is skipped while f_46443_ is true.
        if (this.m_9236_().f_46443_) return;

        // Stop blocking if no orders were received for 3 seconds.
        if (this.f_19797_ - this.lastCommandTick > 60) {
            this.shouldBlock = false;
        }

        // Alpha guard: keep speed at 1.1x the leader's (or its mount's) current speed.
        // When the role is revoked, reset speed to infantry base.
        if (alphaGuard && this.commanderId != null) {
            // If the commander is missing or is not a ZombieLeaderEntity, the guard keeps its
            // current speed. The infantry reset below does not run while alphaGuard is set.
            Entity cmdForSpeed = ((ServerLevel) this.m_9236_()).m_8791_(this.commanderId);
            if (cmdForSpeed instanceof ZombieLeaderEntity leader) {
                double leaderBaseSpeed = leader.m_20159_() && leader.m_20202_() instanceof LivingEntity mount
                    ? mount.m_21051_(Attributes.f_22279_).m_22115_()
                    : leader.m_21051_(Attributes.f_22279_).m_22115_();
                // Example: a leader speed of 0.25 gives 0.275. A mounted leader's mount speed is
                // used instead. The inequality check avoids re-setting an equal value every tick.
                double guardSpeed = leaderBaseSpeed * 1.1;  // guard is 10% faster than leader
                if (this.m_21051_(Attributes.f_22279_).m_22115_() != guardSpeed)
                    this.m_21051_(Attributes.f_22279_).m_22100_(guardSpeed);
            }
        } else if (!alphaGuard && getRole() == Role.INFANTRY) {
            // Reset to base infantry speed when not a guard (or guard role was revoked).
            if (this.m_21051_(Attributes.f_22279_).m_22115_() != 0.25)
                this.m_21051_(Attributes.f_22279_).m_22100_(0.25);
        }

        // Despawn guard: if the commander entity is missing for too long, despawn.
        if (commanderId != null) {
            // Three outcomes. Not found counts toward the threshold. Found but removed or dead
            // despawns at once. Found and alive resets the count. Each despawn returns so nothing
            // else runs that tick.
            Entity cmd = ((ServerLevel) this.m_9236_()).m_8791_(this.commanderId);
            if (cmd == null) {
                if (++commanderMissingTicks > COMMANDER_MISSING_THRESHOLD) {
                    this.m_146870_();
                    return;
                }
            } else if (cmd.m_213877_() || !cmd.m_6084_()) {
                // Commander is discarded or dead — despawn immediately.
                this.m_146870_();
                return;
            } else {
                commanderMissingTicks = 0;
            }
        }

        // Commander too far away (more than ~115 blocks): fall back to the commander's
        // position and drop any charge order and target.
        if (commanderId != null) {
            Entity cmd = ((ServerLevel) this.m_9236_()).m_8791_(this.commanderId);
            if (cmd != null && cmd.m_6084_()) {
                // 13271.04 is 115.2 squared. It is compared with the squared distance, so no
                // square root is taken.
                final double CMD_DEFEND_RADIUS_SQ = 13271.04;
                if (this.m_20280_(cmd) > CMD_DEFEND_RADIUS_SQ) {
                    // Snaps straight to the commander's position, bypassing the smoothing in
                    // receiveCommand.
                    this.commandPos = cmd.m_20182_();
                    this.setChargeOrdered(false);
                    this.m_6710_(null);
                }
            }
        }

        // Tier upgrades run before onTickStart, so the behavior sees the current tier.
        upgradeEquipment();
        if (behavior != null) behavior.onTickStart(this);

        LivingEntity target = this.m_5448_();
        // Clear stale/invalid targets.
        if (target != null && (!target.m_6084_() || (target instanceof Player p && (p.m_7500_() || p.m_5833_())))) {
            this.m_6710_(null);
            target = null;
        }

        // Fallback: if there is no commandPos but we have a commander,
        // generate a fresh random position around the commander.
        if (commandPos == null && commanderId != null) {
            Entity cmdEntity = ((ServerLevel) this.m_9236_()).m_8791_(this.commanderId);
            if (cmdEntity != null && cmdEntity.m_6084_()) {
                Vec3 base = cmdEntity.m_20182_();
                double angle = Math.random() * Math.PI * 2;
                double dist  = 2.0 + Math.random() * 4.0;
                commandPos = base.m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
            }
        }

        boolean isCavalryMounted = (role == Role.CAVALRY && this.m_20159_());
        boolean inCombat = (target != null && target.m_6084_()
            && !(target instanceof Player p && (p.m_7500_() || p.m_5833_())));

        // Manage movement. A path is only re-issued when the target has moved
        // meaningfully or the navigator has no current path, so the unit is not
        // given the same destination again every tick.
        if (defending || commandPos == null) {
            // Clearing lastMoveTarget makes the next move count as changed, so a path is issued
            // straight away.
            this.m_21573_().m_26573_();
            lastMoveTarget = null;
            if (isCavalryMounted) {
                Entity horse = this.m_20202_();
                if (horse instanceof SkeletonHorse horseEntity) horseEntity.m_21573_().m_26573_();
            }
        } else {
            Vec3 moveTarget = commandPos;
            // Cavalry charge: the behavior may override the move target.
            if (role == Role.CAVALRY && behavior instanceof CavalryBehavior cb) {
                Vec3 chargeOverride = cb.chargeMoveTarget(this);
                if (chargeOverride != null) moveTarget = chargeOverride;
            }
            double distSq = this.m_20182_().m_82557_(moveTarget);
            // Treat the destination as new only when it moved more than 2.5 blocks.
            boolean targetChanged = (lastMoveTarget == null || lastMoveTarget.m_82557_(moveTarget) > 6.25);
            double speed;
            // Cavalry uses 1.5 and other roles 0.8. Out of combat, alpha guards use 1.0. Infantry
            // then scales by infantrySpeedMult: 0.8 with a multiplier of 0.5 gives 0.4.
            if (inCombat) {
                speed = (role == Role.CAVALRY) ? 1.5 : 0.8;
            } else {
                // Alpha guards move at 1.0; other units use their role's marching speed.
                speed = alphaGuard ? 1.0 : (role == Role.CAVALRY) ? 1.5 : 0.8;
            }
            // Apply per-unit order speed multiplier.
            if (role == Role.INFANTRY) speed *= infantrySpeedMult;
            if (!isCavalryMounted) {
                // Non-null only for an alpha guard with m_21254_ true and an InfantryBehavior. It
                // then strafes toward the move target instead of pathing.
                LivingEntity guardTarget = alphaGuard && this.m_21254_()
                    && behavior instanceof InfantryBehavior ib ? ib.getFaceTarget() : null;
                if (guardTarget != null && distSq > 1.0) {
                    // Strafe toward the move target while keeping the current facing.
                    double targetFacingDeg = Math.atan2(moveTarget.f_82481_ - this.m_20189_(), moveTarget.f_82479_ - this.m_20185_()) * (180.0 / Math.PI) - 90.0;
                    double currentFaceDeg  = this.m_146908_();
                    double diffRad         = Math.toRadians(Mth.m_14177_((float) targetFacingDeg - (float) currentFaceDeg));
                    this.m_21566_().m_6849_(moveTarget.f_82479_, moveTarget.f_82480_, moveTarget.f_82481_, speed);
                    this.m_21566_().m_24988_((float) Math.cos(diffRad), (float) -Math.sin(diffRad));
                    lastMoveTarget = moveTarget;
                } else if (guardTarget != null) {
                    this.m_21573_().m_26573_();
                    lastMoveTarget = null;
                } else {
                    // Navigate when the navigator is idle or the target has moved,
                    // except when already within 2 blocks of the target.
                    boolean needsRepath = this.m_21573_().m_26571_() || targetChanged;
                    // 4.0 is 2 squared. Between 2 blocks and a finished path with an unchanged
                    // target, nothing is issued and the current path keeps running.
                    if (needsRepath && distSq > 4.0) {
                        this.m_21573_().m_26519_(moveTarget.f_82479_, moveTarget.f_82480_, moveTarget.f_82481_, speed);
                        lastMoveTarget = moveTarget;
                    } else if (distSq <= 4.0) {
                        // Already within 2 blocks of target — stop and clear stuck tracking.
                        this.m_21573_().m_26573_();
                        lastMoveTarget = null;
                    }
                }
            } else {
                // Mounted cavalry: drive the horse directly through its MoveControl.
                Entity vehicle = this.m_20202_();
                if (vehicle instanceof SkeletonHorse horseEntity) {
                    double stoppingDistSq = 1.0;
                    // Inside 1 block no new move is issued to the horse. Only SkeletonHorse
                    // vehicles are driven here.
                    if (distSq > stoppingDistSq) {
                        horseEntity.m_21566_().m_6849_(moveTarget.f_82479_, moveTarget.f_82480_, moveTarget.f_82481_, speed);
                    }
                }
            }

            // Near the destination, face the formation front or the current target.
            // Skip turning entirely when mounted.
            if (!isCavalryMounted && distSq <= 6.25) {
                if (shouldBlock && faceDir != null) {
                    // Rotate body + head to face formation forward while blocking.
                    double yaw = Math.atan2(faceDir.f_82481_, faceDir.f_82479_) * (180.0 / Math.PI) - 90.0;
                    float newYaw = smoothTurn(this.m_146908_(), (float) yaw, MAX_FOOT_TURN_PER_TICK);
                    this.m_146922_(newYaw); this.m_5616_(newYaw); this.m_5618_(newYaw);
                } else if (inCombat && this.m_5448_() != null) {
                    this.m_21563_().m_24960_(this.m_5448_(), 30f, 30f);
                } else if (faceDir != null) {
                    double yaw = Math.atan2(faceDir.f_82481_, faceDir.f_82479_) * (180.0 / Math.PI) - 90.0;
                    float newYaw = smoothTurn(this.m_146908_(), (float) yaw, MAX_FOOT_TURN_PER_TICK);
                    this.m_146922_(newYaw); this.m_5616_(newYaw); this.m_5618_(newYaw);
                }
            }
        }

        // Blocking is updated before the wall push, so applyShieldWallCollision sees this tick's
        // shield state.
        handleBlocking();
        if (!this.m_9236_().f_46443_) applyShieldWallCollision();

        // Never drops below zero through this step.
        if (attackCooldown > 0) attackCooldown--;
        if (behavior != null) behavior.onTickEnd(this);

        // Body-yaw sync: when stationary (or near the command position) and not mounted,
        // turn the body-yaw toward the head-yaw a few degrees per tick.
        if (!this.m_9236_().f_46443_ && !this.m_20159_() && commandPos != null &&
                !shouldBlock && (this.m_21573_().m_26571_() || this.m_20182_().m_82557_(commandPos) <= 4.0)) {
            float newBody = smoothTurn(this.f_20883_, this.m_146908_(), MAX_FOOT_TURN_PER_TICK);
            this.m_5618_(newBody); // f_20883_ ← smoothed body toward head
        }
    }

    // -------------------- Mounted ride tick --------------------

    @Override
    public void m_6083_() {
        super.m_6083_();
        if (behavior != null) behavior.onRideTick(this);
    }

    // -------------------- Backup jockey removal helper --------------------

    /**
     * Overrides entity removal so that any entity leaving the world for a
     * non-dimension-transfer reason also removes the mount.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The mount is read before super.m_142687_ runs, then discarded unless the reason is
        // CHANGED_DIMENSION.
        Entity mount = this.m_20202_();
        super.m_142687_(reason);
        // Only remove the mount when the rider is truly gone from the world;
        // CHANGED_DIMENSION is excluded.
        if (mount != null && reason != Entity.RemovalReason.CHANGED_DIMENSION)
            mount.m_146870_();
    }

    // Remove the mount when the rider dies.
    @Override
    public void m_6667_(DamageSource source) {
        // The mount is read before super.m_6667_ runs and discarded afterwards.
        Entity mount = this.m_20202_();
        super.m_6667_(source);
        if (mount != null)
            mount.m_146870_();
    }

    // -------------------- Block --------------------

    private void handleBlocking() {
        ItemStack offhand = this.m_6844_(EquipmentSlot.OFFHAND);
        boolean cooldownExpired = this.f_19797_ >= blockCooldownUntil;
        // Normal block logic: shouldBlock/defending + cooldown expired + has shield.
        boolean blockCondition;
        // Precedence: suppression beats forcing, and forcing ignores shouldBlock and defending.
        // Every branch except suppression still waits for the cooldown.
        if (infantrySuppressBlock) {
            // Never block — suppress completely.
            blockCondition = false;
        } else if (infantryForceShield && cooldownExpired) {
            blockCondition = true;                          // force shield once off cooldown
        } else if (infantryForceShield) {
            blockCondition = false;                         // cooldown active — can't re-raise yet
        } else {
            blockCondition = cooldownExpired && (shouldBlock || defending);
        }
        // Enable or disable blocking. Only toggle the animation state once to avoid
        // resetting it every tick (which causes the shield to flicker).
        if (blockCondition && offhand.m_150930_(Items.f_42740_)) {
            // Starts the offhand use only when it is not already running, so the animation is not
            // restarted every tick.
            if (!this.m_6117_() || this.m_7655_() != InteractionHand.OFF_HAND) {
                this.m_5810_();
                this.m_6672_(InteractionHand.OFF_HAND);
            }
        } else if (this.m_6117_() && this.m_7655_() == InteractionHand.OFF_HAND) {
            this.m_5810_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Prevent trident friendly fire
        if (source.m_7640_() instanceof ThrownTrident trident) {
            Entity owner = trident.m_19749_();
            UUID ownerCommanderId = null;
            if (owner instanceof ArmyZombieEntity za) ownerCommanderId = za.commanderId;
            else if (owner instanceof ZombieLeaderEntity leader) ownerCommanderId = leader.m_20148_();
            // A trident counts as friendly when its thrower shares this unit's commander or is
            // that commander. Units without a commander take the hit.
            if (commanderId != null && commanderId.equals(ownerCommanderId)) return false;
        }

        // Blocking depends on the flags with suppression off, an offhand shield, an expired
        // cooldown and a damage type outside the f_276146_ tag. A source with no attacker entity
        // is never blocked.
        if (!infantrySuppressBlock && (defending || shouldBlock || infantryForceShield)
                && this.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42740_)
                && this.f_19797_ >= blockCooldownUntil
                && !source.m_269533_(DamageTypeTags.f_276146_)) {
            Entity attacker = source.m_7639_();
            if (attacker != null) {
                double dx = attacker.m_20185_() - this.m_20185_();
                double dz = attacker.m_20189_() - this.m_20189_();
                // Converts the direction to the attacker into the same yaw scale as the unit. An
                // attacker straight along +z gives 0, so it is blocked when the unit's yaw is 0.
                // Hits within 90 degrees either side count, which is a 180-degree front arc.
                float attackerYaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                float yawDiff = Mth.m_14177_(attackerYaw - this.m_146908_());
                if (Math.abs(yawDiff) < 90.0f) {
                    // Alpha units have a much shorter block cooldown.
                    // infantryBlockCooldown > 0 overrides the default.
                    int blockCD = infantryBlockCooldown > 0 ? infantryBlockCooldown
                            : (alphaGuard ? 20 : 40);
                    blockCooldownUntil = this.f_19797_ + blockCD;
                    // Play shield block sound so players can confirm the hit registered.
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12346_, this.m_5720_(),
                        1.0f, 0.8f + this.f_19796_.m_188501_() * 0.4f);
                    if (behavior instanceof InfantryBehavior ib && attacker instanceof LivingEntity la)
                        ib.onBlockSuccess(this, la);
                    return false;
                }
            }
        }
        // Alert the leader so they can react to the attacker.
        if (source.m_7639_() instanceof LivingEntity attacker
                && !(attacker instanceof ArmyZombieEntity) && !(attacker instanceof ZombieLeaderEntity)) {
            if (commanderId != null) {
                Entity cmd = ((ServerLevel) this.m_9236_()).m_8791_(commanderId);
                if (cmd instanceof ZombieLeaderEntity leader) leader.reportAggro(attacker);
            }
        }
        return super.m_6469_(source, amount);
    }

    // -------------------- Shield wall collision --------------------

    private void applyShieldWallCollision() {
        // While the shield is raised, push nearby non-allied entities away.
        if (!this.m_21254_()) return;
        // Widened by 0.35 on x and z only.
        AABB wall = this.m_20191_().m_82377_(0.35, 0, 0.35);
        for (LivingEntity victim : this.m_9236_().m_6443_(LivingEntity.class, wall, this::isWallTarget)) {
            double dx = victim.m_20185_() - this.m_20185_();
            double dz = victim.m_20189_() - this.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            // When the two positions coincide, the push direction comes from this unit's yaw
            // (degrees times pi/180) to avoid dividing by near zero.
            if (len < 1.0E-4) {
                float yawRad = this.m_146908_() * 0.017453292F;
                dx = -Mth.m_14031_(yawRad); dz = Mth.m_14089_(yawRad); len = 1.0;
            }
            // Horizontal push of 0.6 along the unit vector, plus 0.05 upward.
            victim.m_5997_(dx / len * 0.6, 0.05, dz / len * 0.6);
            victim.f_19812_ = true;
        }
    }

    /**
     * Filters out this unit, dead entities, players with m_7500_ or m_5833_, same-team entities,
     * and this unit's rider or mount. A unit without a team does not filter out other army units
     * here.
     */
    private boolean isWallTarget(LivingEntity candidate) {
        if (candidate == this || !candidate.m_6084_()) return false;
        if (candidate instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        Team team = this.m_5647_();
        if (team != null && team.m_83536_(candidate.m_5647_())) return false;
        return candidate.m_20202_() != this && this.m_20202_() != candidate;
    }

    // -------------------- Equipment upgrade --------------------

    /** Raises the equipment tier over time, up to tier 4. */
    private void upgradeEquipment() {
        // Integer division, so the tier steps once per ModConfig.TIER_UPGRADE_INTERVAL ticks and
        // stops at 4. With an interval of 1200, tick 2500 gives tier 2. The loop only raises the
        // tier, so a reloaded unit keeps its saved equipmentTier while f_19797_ counts up again.
        int targetTier = Math.min(4, this.f_19797_ / ModConfig.TIER_UPGRADE_INTERVAL);
        // Each skipped tier is applied in order. A jump from 0 to 3 calls applyEquipment with 1,
        // then 2, then 3.
        while (equipmentTier < targetTier) {
            equipmentTier++;
            if (behavior != null) behavior.applyEquipment(this, equipmentTier);
        }

        // At max tier, fully repair damaged gear every 100 ticks and re-equip missing head/main-hand items.
        if (equipmentTier >= 4 && this.f_19797_ % 100 == 0) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                var stack = this.m_6844_(slot);
                if (!stack.m_41619_() && stack.m_41763_()) stack.m_41721_(0);
            }
            if (this.m_6844_(EquipmentSlot.HEAD).m_41619_() || this.m_6844_(EquipmentSlot.MAINHAND).m_41619_()) {
                // equipmentTier is at least 4 here, so this always re-equips with tier 3.
                if (behavior != null) behavior.applyEquipment(this, Math.min(equipmentTier, 3));
            }
        }
    }

    /**
     * Every look call becomes a no-op, so the m_24960_ call in the tick does nothing for units set
     * to cavalry.
     */
    private void disableLookControl() {
        this.f_21365_ = new LookControl(this) {
            @Override public void m_8128_() { /* no-op */ }
            @Override public void m_24964_(Vec3 pos) { /* no-op */ }
            @Override public void m_24946_(double x, double y, double z) { /* no-op */ }
            @Override public void m_24950_(double x, double y, double z, float deltaYaw, float deltaPitch) { /* no-op */ }
            @Override public void m_148051_(Entity entity) { /* no-op */ }
            @Override public void m_24960_(Entity entity, float deltaYaw, float deltaPitch) { /* no-op */ }
        };
    }

    /**
     * super.m_8099_ is not called, so FloatGoal at priority 0 is the only goal added here.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }
}
