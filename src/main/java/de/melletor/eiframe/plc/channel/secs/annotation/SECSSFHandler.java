package de.melletor.eiframe.plc.channel.secs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for the stream and function to be processed.
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SECSSFHandler
{
    /**
     * RUNTIME retention keeps these values readable by reflection on the annotated method.
     */
    int stream();

    int function();
}
