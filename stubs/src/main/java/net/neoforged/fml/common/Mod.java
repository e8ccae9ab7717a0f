// Stand-in for NeoForge 21.1 / FML (not the real host): marks the entry class of a mod.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * Marks a mod's entry class. The loader constructs it with the mod bus and the mod's container.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** @return the mod id */
    String value();

    /** @return the sides on which this class is loaded */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
