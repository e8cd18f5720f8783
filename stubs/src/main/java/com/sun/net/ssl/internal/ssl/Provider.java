/*
 * Stand-in for the old JSSE provider class com.sun.net.ssl.internal.ssl.Provider, gone from Java 17,
 * which Start, StartServer and StartTracer add to the security providers. The JDK's own JSSE is
 * built in under the name SunJSSE, so this provider bears that name and adds no service:
 * Security.addProvider leaves the installed JSSE in place.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "17", "Stand-in for the JSSE provider built into the JDK");
	}
}
