package cmg.services.usermgmt.jaas.role;

/**
 * The role of a user with the rights "User Admin".
 */
public class UserAdminRole extends Role {

	private static final long serialVersionUID = 1L;

	public UserAdminRole(String userName) {
		super(userName, "User Admin", "CREATE USER", "MODIFY USER", "DELETE USER");
	}
}
