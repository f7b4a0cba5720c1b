// Stand-in for the host (Minecraft): marks a GameTest method.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** template. */
    String m_177046_() default "";
    /** timeoutTicks. */
    int m_177042_() default 100;
}
