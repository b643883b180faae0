package org.torbelor.core.data.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the constructor that the PersistenceManager calls to rebuild a stored object; parameters names
 * the fields whose values are stored and handed to it, in order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface RecoveryConstructor {

    String[] parameters();
}
