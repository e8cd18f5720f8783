package cmg.services.usermgmt.jaas.fw;

import java.security.BasicPermission;

/**
 * Permission to run one task of the user management, named by the task ("CREATE USER").
 */
public class UserPermission extends BasicPermission {

	private static final long serialVersionUID = 1L;

	public UserPermission(String name) {
		super(name);
	}
}
