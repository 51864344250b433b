/*
 * Declares a method annotation that stays visible at runtime through reflection and must be given
 * a name.
 */
package de.melletor.eiframe.plc.channel.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Synchronized {
  // Required element, so every use of the annotation has to supply a name string.
  String name();
}
