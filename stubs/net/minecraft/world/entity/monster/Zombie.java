// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_34328_() {
        return Mob.createMobAttributes().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0);
    }

    public void m_6863_(boolean baby) { this.baby = baby; }
    public boolean isBaby() { return baby; }

    /** A spawned zombie may come as a baby or with a sword in hand. */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData spawnData, CompoundTag dataTag) {
        m_6863_(f_19796_.m_188501_() < 0.05F);
        // The game arms a zombie with a 5% chance on hard and 1% otherwise, giving a sword or a
        // shovel; here the chance scales with effective difficulty and only an iron sword is
        // given.
        if (f_19796_.m_188501_() < 0.05F * difficulty.effectiveDifficulty) m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        return super.m_6518_(level, difficulty, reason, spawnData, dataTag);
    }
}
