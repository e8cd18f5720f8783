package cmg.services.usermgmt.jaas.role;

/**
 * The role of a user with the rights "Configuration Admin".
 */
public class ConfigurationAdminRole extends Role {

	private static final long serialVersionUID = 1L;

	public ConfigurationAdminRole(String userName) {
		super(userName, "Configuration Admin");
	}
}
