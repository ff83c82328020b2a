// Stand-in for Minecraft 1.20.1 / Forge 47, not the game.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    /** Modifiers by name or UUID: added to the base, or (multiply) summed and applied to the total. */
    private final Map<Object, double[]> modifiers = new HashMap<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) { baseValue = value; }

    public void setModifier(String name, double amount, boolean multiply) { modifiers.put(name, new double[] {amount, multiply ? 1 : 0}); }
    public void removeModifier(String name) { modifiers.remove(name); }

    public void m_22120_(UUID id) { modifiers.remove(id); }
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id(), new double[] {modifier.amount(), 0});
    }

    /**
     * Multiply modifiers sum into one factor, and the result only stops at 0; the game applies
     * each multiplier in turn and clamps the value to the attribute's own range.
     */
    public double m_22135_() {
        double add = 0, mult = 1;
        for (double[] m : modifiers.values()) {
            if (m[1] == 1) mult += m[0]; else add += m[0];
        }
        return Math.max(0, (baseValue + add) * mult);
    }
}
