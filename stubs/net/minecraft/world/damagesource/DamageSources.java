// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * All tag sets are empty, so trident lacks the game's projectile tag.
     */
    public static final DamageType GENERIC = new DamageType("generic", Set.of());
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    public static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    public static final DamageType TRIDENT = new DamageType("trident", Set.of());

    public DamageSource generic() { return new DamageSource(GENERIC, null, null); }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob, mob); }
    public DamageSource m_269075_(Player player) { return new DamageSource(PLAYER_ATTACK, player, player); }
    public DamageSource m_269525_(Entity trident, Entity thrower) { return new DamageSource(TRIDENT, trident, thrower); }
}
