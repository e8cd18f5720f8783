package com.ericsson.cm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property of a profile that is shown or hidden by the value of another property, its
 * dependee, named by its field name: it is enabled when the dependee holds one of the values
 * (disabled instead if enableOnMatch is false).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DependentInfo {

	String dependee();

	boolean enableOnMatch();

	String[] values();
}
