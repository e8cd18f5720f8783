package cmg.services.usermgmt.jaas.role;

/**
 * The role of a user with the rights "Operator".
 */
public class OperatorRole extends Role {

	private static final long serialVersionUID = 1L;

	public OperatorRole(String userName) {
		super(userName, "Operator");
	}
}
