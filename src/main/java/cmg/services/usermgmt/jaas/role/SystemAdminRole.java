package cmg.services.usermgmt.jaas.role;

/**
 * The role of a user with the rights "System Admin".
 */
public class SystemAdminRole extends Role {

	private static final long serialVersionUID = 1L;

	public SystemAdminRole(String userName) {
		super(userName, "System Admin", "STOP COMPONENT");
	}
}
