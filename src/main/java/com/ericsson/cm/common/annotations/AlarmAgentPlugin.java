package com.ericsson.cm.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an alarm agent: the alarm standards that it supports and the class that implements them.
 * The alarm profile offers the standards of the agents that it finds as its choices.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AlarmAgentPlugin {

	String[] getSupportedStandards();

	String getImplementingClass();
}
