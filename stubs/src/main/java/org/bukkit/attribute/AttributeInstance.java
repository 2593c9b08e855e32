// Stand-in for the Paper API.
package org.bukkit.attribute;

public class AttributeInstance {
    private double base;

    public AttributeInstance(Attribute a) { base = a.base; }
    /**
     * This stub has no modifiers, so this returns the base value, while Paper adds attribute
     * modifiers on top.
     */
    public double getValue() { return base; }
    public double getBaseValue() { return base; }
    public void setBaseValue(double value) { base = value; }
}
