package com.example.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 领袖坐骑：可以披马铠的骷髅马（马铠槽为 401）。
 */
public class LeaderHorseEntity extends SkeletonHorse {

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
}
