// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends PathfinderMob {
    private boolean tamed;
    /** Slot 0 the saddle, slot 1 the armour. */
    protected SimpleContainer f_30520_ = new SimpleContainer(2);

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_30627_() {
        return Mob.createMobAttributes().m_22268_(Attributes.f_22276_, 53.0).m_22268_(Attributes.f_22279_, 0.225);
    }

    @Override protected void m_8099_() { f_21345_.m_25352_(0, new FloatGoal(this)); }

    public boolean m_30614_() { return tamed; }
    public void m_30651_(boolean tamed) { this.tamed = tamed; }

    public boolean m_7482_() { return false; }
    public boolean m_6010_(ItemStack stack) { return false; }
    public boolean m_7481_() { return !m_6844_(EquipmentSlot.CHEST).m_41619_(); }

    /** Here the game only sets the saddled flag; a horse that wears armour puts it on here. */
    protected void m_7493_() {}

    /** Slot 401 is the armour slot: it puts horse armour into the inventory of a horse that can wear it. */
    @Override
    public SlotAccess m_141942_(int slot) {
        if (slot != 401) return super.m_141942_(slot);
        if (!m_7482_()) return SlotAccess.NULL;
        return stack -> {
            if (!stack.m_41619_() && !m_6010_(stack)) return false;
            f_30520_.m_6836_(1, stack);
            m_7493_();
            return true;
        };
    }
}
