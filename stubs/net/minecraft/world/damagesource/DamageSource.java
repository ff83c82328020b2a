// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity m_7640_() { return directEntity; }
    public Entity m_7639_() { return causingEntity; }
    public boolean m_269533_(TagKey<DamageType> tag) { return type.tags().contains(tag); }
    /**
     * The game returns a stored source position first, if one was given.
     */
    public Vec3 getSourcePosition() { return directEntity != null ? directEntity.m_20182_() : null; }
}
