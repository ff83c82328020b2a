/*
 * Skeleton horse that can wear horse armour: it reports an armour slot and accepts only
 * HorseArmorItem stacks there. Each time m_7493_ runs on the server, after the parent's handling,
 * it copies inventory slot 1 into the chest slot and adds that armour's protection as a modifier
 * on the armour attribute.
 */
package com.example.entity;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 领袖坐骑：可以披马铠的骷髅马（马铠槽为 401）。
 */
public class LeaderHorseEntity extends SkeletonHorse {

    private static final UUID ARMOR_MODIFIER_UUID = UUID.fromString("7d3c5e0a-2f41-4b8e-9a6d-1c0b5f3e8a27");

    public LeaderHorseEntity(EntityType<? extends SkeletonHorse> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_7482_() {
        return true;
    }

    @Override
    public boolean m_6010_(ItemStack stack) {
        return stack.m_41720_() instanceof HorseArmorItem;
    }

    /** 骷髅马自身不穿马铠：像普通马一样把物品栏 1 号格的马铠穿到胸甲槽，并按其护甲值加护甲属性。 */
    @Override
    protected void m_7493_() {
        super.m_7493_();
        // On the client the method ends right after the parent call.
        if (this.m_9236_().f_46443_) return; // 只在服务器端穿戴，客户端由同步得到
        ItemStack armor = this.f_30520_.m_8020_(1);
        // An empty slot 1 also lands here and clears the chest slot.
        this.m_8061_(EquipmentSlot.CHEST, armor);
        this.m_21409_(EquipmentSlot.CHEST, 0.0F);
        AttributeInstance armorAttr = this.m_21051_(Attributes.f_22284_);
        // The old bonus is always removed by its fixed UUID before any new one is added, so
        // swapping or removing the armour replaces the bonus instead of stacking it.
        armorAttr.m_22120_(ARMOR_MODIFIER_UUID);
        if (this.m_6010_(armor)) {
            int protection = ((HorseArmorItem) armor.m_41720_()).m_41368_();
            // Armour with zero protection adds no modifier at all.
            if (protection != 0) {
                armorAttr.m_22118_(new AttributeModifier(ARMOR_MODIFIER_UUID, "Horse armor bonus", protection,
                        AttributeModifier.Operation.ADDITION));
            }
        }
    }
}
