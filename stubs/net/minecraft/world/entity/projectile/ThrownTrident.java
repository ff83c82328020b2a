// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    private ItemStack tridentItem;
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }

    public ThrownTrident(Level level, LivingEntity owner, ItemStack stack) {
        super(EntityType.f_20487_, owner, level);
        this.tridentItem = stack.copy();
    }

    @Override
    protected boolean canHitEntity(Entity e) { return !dealtDamage && super.canHitEntity(e); }

    /** A trident hits once for 8, then drops. */
    @Override
    protected void onHitEntity(LivingEntity target) {
        dealtDamage = true;
        Entity owner = m_19749_();
        // Damage is always 8 here, where the game adds the trident's enchantment damage bonus;
        // loyalty and channeling are also absent.
        target.m_6469_(m_269291_().m_269525_(this, owner == null ? this : owner), 8.0F);
        setDeltaMovement(m_20184_().m_82542_(-0.01, -0.1, -0.01));
    }
}
