// Stand-in for the Mixin library annotation (plain annotation only: the stand-in game applies no mixin).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ModifyVariable {
    String[] method() default {};
    At at();
    int index() default -1;
    int ordinal() default -1;
    boolean remap() default true;
}
