// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null);

    private final Item item;
    private int damage;

    public ItemStack(Item item) { this.item = item; }

    public Item m_41720_() { return item; }
    /**
     * There is no count here, so a stack is empty only when it holds no item.
     */
    public boolean m_41619_() { return item == null; }
    public boolean m_150930_(Item other) { return item != null && item == other; }
    public boolean m_41763_() { return item != null && item.getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }
    public void m_41721_(int value) { damage = Math.max(0, value); }
    public ItemStack copy() {
        ItemStack c = new ItemStack(item);
        c.damage = damage;
        return c;
    }
    @Override public String toString() { return m_41619_() ? "empty" : item.toString(); }
}
