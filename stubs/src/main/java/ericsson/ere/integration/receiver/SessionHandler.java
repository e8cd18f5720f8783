/*
 * Stand-in for the session handler of the rating engine's management web interface (outside code,
 * not served), written from its caller cmg.stdapp.ere.EREPool: the users who may log in.
 */
package ericsson.ere.integration.receiver;

import java.util.HashMap;
import java.util.Map;

public class SessionHandler {
	private final Map<String, String> users = new HashMap<String, String>();

	public synchronized void addUser(String name, String password) {
		users.put(name, password);
	}

	public synchronized boolean isValidUser(String name, String password) {
		return password != null && password.equals(users.get(name));
	}
}
