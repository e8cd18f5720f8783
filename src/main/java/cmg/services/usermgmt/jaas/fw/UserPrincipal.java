/*
 * Wraps a login name as a Principal whose equality and hash code depend only on that name, so
 * instances built from the same name are interchangeable in sets and maps.
 */
package cmg.services.usermgmt.jaas.fw;

import java.io.Serializable;
import java.security.Principal;

/**
 * The user that a login module authenticated.
 */
public class UserPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public UserPrincipal(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object object) {
		// String.valueOf keeps a null name from throwing; hashCode uses the same conversion, so
		// equal principals always hash alike.
		return object instanceof UserPrincipal && String.valueOf(name).equals(String.valueOf(((UserPrincipal) object).name));
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}

	@Override
	public String toString() {
		return "UserPrincipal: " + name;
	}
}
