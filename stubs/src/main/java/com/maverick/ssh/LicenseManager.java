/*
 * Stand-in for the licence hook of the SSH library's older package name. The served SSH library
 * (com.sshtools, j2ssh-maverick) needs no key, so the key is taken and nothing is checked.
 */
package com.maverick.ssh;

public class LicenseManager {
	public static void addLicense(String key) {
	}
}
