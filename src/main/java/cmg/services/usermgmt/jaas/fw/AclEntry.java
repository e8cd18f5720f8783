package cmg.services.usermgmt.jaas.fw;

import java.io.Serializable;
import java.security.Permission;
import java.util.LinkedList;
import java.util.List;

/**
 * The permissions that a role grants to its user.
 */
public class AclEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final UserPrincipal principal;
	private final List<Permission> permissions = new LinkedList<Permission>();

	public AclEntry(UserPrincipal principal) {
		this.principal = principal;
	}

	public UserPrincipal getPrincipal() {
		return principal;
	}

	public void addPermission(Permission permission) {
		permissions.add(permission);
	}

	/**
	 * True when one of the granted permissions implies the given one.
	 */
	public boolean checkPermission(Permission permission) {
		for (Permission granted : permissions) {
			if (granted.implies(permission)) {
				return true;
			}
		}
		return false;
	}
}
