// Stand-in for the host class net.neoforged.fml.common.EventBusSubscriber (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

// The launcher sends each listener to the bus named by bus(); under the default, BOTH, it routes by
// the listener's event type (IModBusEvent -> mod bus, else the game bus).
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    Bus bus() default Bus.BOTH;

    enum Bus {
        GAME,
        MOD,
        BOTH
    }
}
