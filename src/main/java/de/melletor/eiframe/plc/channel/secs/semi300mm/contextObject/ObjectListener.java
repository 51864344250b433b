package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks handler listener interfaces and the context object methods that register them.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ObjectListener {

}
