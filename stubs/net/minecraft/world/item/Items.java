// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.item;

/**
 * These are plain items here, where the game makes the armour pieces armour items and the swords
 * sword items with their own attack damage.
 */
public class Items {
    public static final Item f_42407_ = new Item("leather_helmet", 55);
    public static final Item f_42468_ = new Item("iron_helmet", 165);
    public static final Item f_42469_ = new Item("iron_chestplate", 240);
    public static final Item f_42470_ = new Item("iron_leggings", 225);
    public static final Item f_42471_ = new Item("iron_boots", 195);
    public static final Item f_42472_ = new Item("diamond_helmet", 363);
    public static final Item f_42473_ = new Item("diamond_chestplate", 528);
    public static final Item f_42474_ = new Item("diamond_leggings", 495);
    public static final Item f_42475_ = new Item("diamond_boots", 429);
    public static final Item f_42480_ = new Item("netherite_helmet", 407);
    public static final Item f_42481_ = new Item("netherite_chestplate", 592);
    public static final Item f_42482_ = new Item("netherite_leggings", 555);
    public static final Item f_42483_ = new Item("netherite_boots", 481);
    public static final Item f_42420_ = new Item("wooden_sword", 59);
    public static final Item f_42383_ = new Item("iron_sword", 250);
    public static final Item f_42388_ = new Item("diamond_sword", 1561);
    public static final Item f_42393_ = new Item("netherite_sword", 2031);
    public static final Item f_42740_ = new Item("shield", 336);
    public static final Item f_42713_ = new Item("trident", 250);
    public static final Item f_42653_ = new HorseArmorItem(11, "diamond_horse_armor");
}
