// Stand-in for NeoForge 21.1 / FML (not the real host): classes whose static listeners the loader registers.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * Marks a class whose static {@code @SubscribeEvent} methods the loader registers on a bus.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** @return the sides on which the class is registered */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** @return the id of the mod that owns the class */
    String modid() default "";

    /** @return the bus the class is registered on */
    Bus bus() default Bus.GAME;

    /** The buses a subscriber may go on. */
    enum Bus {
        /** The game bus, {@code NeoForge.EVENT_BUS}. */
        GAME,
        /** The bus of the owning mod. */
        MOD
    }
}
