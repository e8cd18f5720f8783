package com.ericsson.cm.common.compiler;

/**
 * The compiler of the code that a configuration's value routers and Java formatters hold: a
 * configuration keeps it by this type, and the server's compiler service implements it.
 */
public interface CompilerServiceInterface {
}
