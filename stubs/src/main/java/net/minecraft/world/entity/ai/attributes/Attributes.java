// Stand-in for Minecraft 1.21.1 (not the real game): the attributes the mod names.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /**
     * Minecraft's are Holder<Attribute>; these are plain Attribute.
     */
    public static final Attribute MAX_HEALTH = new Attribute("attribute.name.generic.max_health", 20.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("attribute.name.generic.movement_speed", 0.7);
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("attribute.name.generic.knockback_resistance", 0.0);
    public static final Attribute FOLLOW_RANGE = new Attribute("attribute.name.generic.follow_range", 32.0);

    private Attributes() {
    }
}
