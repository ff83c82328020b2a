// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    public int f_19797_;
    protected final RandomSource f_19796_;
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    public boolean f_19812_;

    private final EntityType<?> type;
    private final Level level;
    private UUID uuid;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private boolean glowingTag;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19796_ = RandomSource.create(level.nextSeed());
        this.uuid = new UUID(level.nextSeed() & ~0xF000L | 0x4000L, level.nextSeed() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
        m_8097_();
    }

    protected abstract void m_8097_();
    protected abstract void m_7380_(CompoundTag tag);
    protected abstract void m_7378_(CompoundTag tag);

    public Level m_9236_() { return level; }
    public EntityType<?> m_6095_() { return type; }
    public UUID m_20148_() { return uuid; }
    public RandomSource m_217043_() { return f_19796_; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    // -------- position, motion, rotation --------
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double scale) { return y + type.getHeight() * scale; }
    public double getEyeY() { return y + type.getHeight() * 0.85; }
    public float m_20205_() { return type.getWidth(); }
    public AABB m_20191_() {
        double w = type.getWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }
    /** The flat world has no blocks to fall from: whatever rides nothing stands on the ground. */
    public boolean m_20096_() { return vehicle == null; }

    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }
    public Vec3 m_20184_() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void m_5997_(double dx, double dy, double dz) { deltaMovement = deltaMovement.m_82520_(dx, dy, dz); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    /**
     * Non-finite angles are stored as given; the game logs them and keeps the old angle.
     */
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void m_5616_(float yHeadRot) {}
    public float m_6080_() { return 0.0F; }
    public void m_5618_(float yBodyRot) {}

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // -------- riding --------
    public boolean m_20159_() { return vehicle != null; }
    public Entity m_20202_() { return vehicle; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    public boolean m_20329_(Entity newVehicle) {
        // Unlike the game, nothing stops riding a vehicle that already rides this entity, directly
        // or further down.
        if (newVehicle == vehicle || newVehicle == this || !newVehicle.canAddPassenger(this)) return false;
        if (vehicle != null) m_8127_();
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        newVehicle.positionRider(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }
    /** A rider sits on its vehicle's back. */
    public void positionRider(Entity passenger) { passenger.m_6034_(x, y + type.getHeight() * 0.55, z); }

    // -------- life --------
    public void m_8119_() {}
    public void m_6083_() {
        deltaMovement = Vec3.f_82478_;
        m_8119_();
        if (vehicle != null) vehicle.positionRider(this);
    }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        // Every reason ends the ride here; the game leaves the vehicle only when the entity is
        // killed or discarded.
        m_8127_();
        for (Entity p : m_20197_()) p.m_8127_();
        level.entityRemoved(this);
    }
    public boolean m_213877_() { return removalReason != null; }
    public boolean m_6084_() { return !m_213877_(); }

    // -------- teams, sounds, slots --------
    public String m_6302_() { return uuid.toString(); }
    public Team m_5647_() { return level.m_6188_().getPlayersTeam(m_6302_()); }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    /**
     * The game skips this for a silent entity; there is no silent check here.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) { level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch); }
    public SlotAccess m_141942_(int slot) { return SlotAccess.NULL; }
    public void m_146915_(boolean glowing) { glowingTag = glowing; }

    // -------- save and load --------
    public CompoundTag m_20240_(CompoundTag tag) {
        // The game saves position and angles as Pos and Rotation lists, plus motion and other
        // state.
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128347_("YRot", yRot);
        tag.m_128347_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        m_7380_(tag);
        return tag;
    }
    /** tickCount is not saved: a loaded entity counts its ticks from 0 again. */
    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), (float) tag.m_128459_("YRot"), (float) tag.m_128459_("XRot"));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_7378_(tag);
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
