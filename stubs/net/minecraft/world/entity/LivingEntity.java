// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    /** Share of its speed that a walker keeps from one tick to the next (ground friction). */
    private static final double FRICTION = 0.546;

    public float f_20883_;
    public int f_20916_;
    private float yHeadRot;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private int invulnerableTime;
    private float lastHurt;
    private boolean dead;
    private int deathTime;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useTicks;
    /** The walk the move control asked for this tick, in blocks per tick. */
    private Vec3 walk = Vec3.f_82478_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.getSupplier(type).values().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        health = m_21233_();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_);
    }

    @Override protected void m_8097_() {}

    // -------- attributes and health --------
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.get(attribute).m_22135_(); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0, Math.min(value, m_21233_())); }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }
    public boolean isDeadOrDying() { return health <= 0; }

    // -------- rotations --------
    @Override public void m_5616_(float rot) { yHeadRot = rot; }
    @Override public float m_6080_() { return yHeadRot; }
    @Override public void m_5618_(float rot) { f_20883_ = rot; }

    // -------- effects --------
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.getEffect());
        // A new instance with a lower amplifier is refused even if it lasts longer; the game keeps
        // such a one hidden and resumes it once the stronger one ends.
        if (old != null && (old.getAmplifier() > instance.getAmplifier()
                || old.getAmplifier() == instance.getAmplifier() && old.getDuration() >= instance.getDuration())) return false;
        effects.put(instance.getEffect(), instance);
        MobEffect e = instance.getEffect();
        if (e.attribute() != null && m_21051_(e.attribute()) != null)
            m_21051_(e.attribute()).setModifier(e.name(), e.amount() * (instance.getAmplifier() + 1), e.multiply());
        return true;
    }
    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(effects.values())) {
            if (instance.tick()) continue;
            MobEffect e = instance.getEffect();
            effects.remove(e);
            if (e.attribute() != null && m_21051_(e.attribute()) != null) m_21051_(e.attribute()).removeModifier(e.name());
        }
    }

    // -------- equipment and item use --------
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public InteractionHand m_7655_() { return usedHand; }
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        usedHand = hand;
        useTicks = 0;
    }
    public void m_5810_() { useItem = ItemStack.f_41583_; useTicks = 0; }
    /** A raised shield blocks once it has been up for 5 ticks. */
    public boolean m_21254_() { return useItem.m_150930_(Items.f_42740_) && useTicks >= 5; }
    /**
     * Empty here; the game starts the arm-swing animation.
     */
    public void m_6674_(InteractionHand hand) {}

    // -------- damage --------
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || dead || isDeadOrDying()) return false;
        // The game also wears the shield and knocks a living attacker back before returning.
        if (amount > 0 && blocksWithShield(source)) return false;
        boolean fresh = invulnerableTime <= 10;
        if (!fresh) {
            // Within the short invulnerability only the part above the last hit lands.
            if (amount <= lastHurt) return false;
            actuallyHurt(amount - lastHurt);
        } else {
            invulnerableTime = 20;
            f_20916_ = 10;
            actuallyHurt(amount);
        }
        lastHurt = amount;
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            lastHurtByMob = living;
            lastHurtByMobTimestamp = f_19797_;
        }
        if (fresh && attacker != null) m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        // No totem check: the game can cancel death when a totem of undying is held.
        if (isDeadOrDying()) m_6667_(source);
        return true;
    }

    private boolean blocksWithShield(DamageSource source) {
        Vec3 from = source.getSourcePosition();
        if (!m_21254_() || source.m_269533_(DamageTypeTags.f_276146_) || from == null) return false;
        float yaw = m_146908_() * (float) (Math.PI / 180.0);
        Vec3 facing = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 toSource = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
        return toSource.m_82526_(facing) > 0;
    }

    /** Armour takes its share, as the game's armour formula gives it (no toughness). */
    private void actuallyHurt(float amount) {
        AttributeInstance armorAttr = m_21051_(Attributes.f_22284_);
        double armor = armorAttr == null ? 0 : armorAttr.m_22135_();
        double reduced = Math.max(armor * 0.2, Math.min(20, armor - amount / 2.0));
        // Only armour lowers damage here; the game also applies resistance, protection
        // enchantments and absorption.
        m_21153_(health - (float) (amount * (1 - reduced / 25.0)));
    }

    public void m_147240_(double strength, double dx, double dz) {
        AttributeInstance resist = m_21051_(Attributes.f_22278_);
        strength *= 1 - (resist == null ? 0 : resist.m_22135_());
        if (strength <= 0) return;
        f_19812_ = true;
        Vec3 push = new Vec3(dx, 0, dz).m_82541_().m_82490_(strength);
        Vec3 v = m_20184_();
        // Vertical motion is set to 0; the game lifts a grounded target by up to 0.4.
        setDeltaMovement(new Vec3(v.f_82479_ / 2 - push.f_82479_, 0, v.f_82481_ / 2 - push.f_82481_));
    }

    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        // Only marks death; the game also drops loot and experience.
        dead = true;
    }

    // -------- tick --------
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (invulnerableTime > 0) invulnerableTime--;
        tickEffects();
        if (m_6117_()) {
            if (getItemInHand(usedHand) != useItem) m_5810_();
            else useTicks++;
        }
        if (isDeadOrDying()) {
            // The body lies for 20 ticks before it is removed.
            if (++deathTime >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
            return;
        }
        walk = Vec3.f_82478_;
        serverAiStep();
        if (!m_20159_()) travel();
    }

    protected void serverAiStep() {}

    /** Sets this tick's walk: along dir (horizontal) at speed blocks per tick once up to speed. */
    public void setWalk(Vec3 dir, double speed) { walk = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_().m_82490_(speed * (1 - FRICTION)); }

    private void travel() {
        // No gravity or collision: the game's travel also moves vertically and stops at blocks.
        Vec3 v = m_20184_().m_82549_(walk);
        m_6034_(m_20185_() + v.f_82479_, m_20186_(), m_20189_() + v.f_82481_);
        setDeltaMovement(new Vec3(v.f_82479_ * FRICTION, 0, v.f_82481_ * FRICTION));
    }

    // -------- save and load --------
    @Override
    protected void m_7380_(CompoundTag tag) {
        // Active effects and hurt and death timers are not saved, unlike the game.
        tag.m_128347_("Health", health);
        CompoundTag attrs = new CompoundTag();
        attributes.forEach((a, inst) -> attrs.m_128347_(a.name(), inst.m_22115_()));
        tag.m_128365_("Attributes", attrs);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        CompoundTag attrs = tag.m_128469_("Attributes");
        attributes.forEach((a, inst) -> { if (attrs.m_128441_(a.name())) inst.m_22100_(attrs.m_128459_(a.name())); });
        if (tag.m_128441_("Health")) m_21153_((float) tag.m_128459_("Health"));
    }
}
