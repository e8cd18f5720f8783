package cmg.services.usermgmt.jaas.role;

/**
 * The role of a user with the rights "Supervisor".
 */
public class SupervisorRole extends Role {

	private static final long serialVersionUID = 1L;

	public SupervisorRole(String userName) {
		super(userName, "Supervisor");
	}
}
