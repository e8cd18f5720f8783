/*
 * Builds each role's access list once, at construction. The role's user becomes the AclEntry
 * principal, and every task name, the own-password task first, becomes a UserPermission that
 * AclEntry.checkPermission tests with implies.
 */
package cmg.services.usermgmt.jaas.role;

import cmg.services.usermgmt.jaas.fw.AclEntry;
import cmg.services.usermgmt.jaas.fw.UserPermission;
import cmg.services.usermgmt.jaas.fw.UserPrincipal;

import java.io.Serializable;

/**
 * A user's role: its name and the tasks that it permits.
 */
public abstract class Role implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Every role may change its own password. */
	protected static final String CHANGE_OWN_PASSWORD = "CHANGE OWN PASSWORD";

	private final String roleName;
	private final AclEntry aclEntry;

	protected Role(String userName, String roleName, String... tasks) {
		this.roleName = roleName;
		aclEntry = new AclEntry(new UserPrincipal(userName));
		// Granted before the subclass's tasks, so a role that passes no tasks, such as Operator,
		// still permits changing its own password.
		aclEntry.addPermission(new UserPermission(CHANGE_OWN_PASSWORD));
		for (String task : tasks) {
			aclEntry.addPermission(new UserPermission(task));
		}
	}

	public String getRoleName() {
		return roleName;
	}

	public AclEntry getAclEntry() {
		return aclEntry;
	}

	@Override
	public String toString() {
		return roleName;
	}
}
