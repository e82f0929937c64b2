/*
 * Runtime-visible marker annotation for types journaled as containers; the constant exposes the
 * annotation class for reflective lookups.
 */
package com.talmetra.cejournal.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a type to be a journaled CEContainer.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CEContainer {
	
	public static final Class<CEContainer> CLS_CEContainer = CEContainer.class;
}
