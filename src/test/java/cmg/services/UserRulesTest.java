/*
 * Checks the rights behind each role with a User built from a rights value. Checks the password
 * rules with the validator and a PwdSettings of minimum 6, maximum 32 and digits required.
 */
package cmg.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cmg.services.usermgmt.ResultCode;
import cmg.services.usermgmt.pwdcheck.PasswordValidationImpl;
import cmg.services.usermgmt.pwdcheck.PwdSettings;

import java.util.logging.Logger;

import org.junit.Test;

/**
 * The rules that a login and a new user rest on: what each role may do, and the password rules.
 */
public class UserRulesTest {

	/**
	 * The role, and with it the permissions, comes from the rights value passed to loadUserRole.
	 */
	private static User withRights(int rights) {
		User user = new User("someone");
		user.loadUserRole("someone", rights);
		return user;
	}

	@Test
	public void rolesPermitTheirTasksOnly() {
		// A user admin may create and delete users but not stop components. A system admin is the
		// reverse.
		User userAdmin = withRights(User.USER_ADMIN_RIGHTS);
		assertTrue(userAdmin.hasPermission("CREATE USER"));
		assertTrue(userAdmin.hasPermission("DELETE USER"));
		assertFalse(userAdmin.hasPermission("STOP COMPONENT"));
		User systemAdmin = withRights(User.SYSTEM_ADMIN_RIGHTS);
		assertTrue(systemAdmin.hasPermission("STOP COMPONENT"));
		assertFalse(systemAdmin.hasPermission("CREATE USER"));
		// An operator may change its own password but not modify users.
		User operator = withRights(User.OPERATOR_RIGHTS);
		assertFalse(operator.hasPermission("MODIFY USER"));
		assertTrue(operator.hasPermission("CHANGE OWN PASSWORD"));
		// the inactivation flag added to a supervisor's rights gives no user admin's tasks
		assertFalse(withRights(User.SUPERVISOR_RIGHTS + User.PERMISSION_USER_CANNOT_GET_INACTIVATE).hasPermission("CREATE USER"));
	}

	@Test
	public void newPasswordIsCheckedByTheRules() throws Exception {
		// Passwords must be 6 to 32 characters long and contain a digit.
		PwdSettings settings = new PwdSettings();
		settings.setMinLength(6);
		settings.setMaxLength(32);
		settings.setNumbersReqd(true);
		PasswordValidationImpl rules = new PasswordValidationImpl(Logger.getLogger("test"), "users.ini", "pub", "sig");
		// "ab1" is 3 characters, under 6, so length is reported even though it holds a digit.
		assertEquals(ResultCode.PASSWORD_LENGTH, rules.isValidPassword(settings, "newuser", null, "ab1", null));
		// Seven letters pass the length rule but contain no digit.
		assertEquals(ResultCode.PASSWORD_NUMS_REQD, rules.isValidPassword(settings, "newuser", null, "abcdefg", null));
		// Valid on its own, but the retyped password differs.
		assertEquals(ResultCode.PASSWORD_RETYPEWRONG, rules.isValidPassword(settings, "newuser", null, "abcdef1", "abcdef2"));
		// Valid and retyped the same, so the result is OK.
		assertEquals(ResultCode.OK, rules.isValidPassword(settings, "newuser", null, "abcdef1", "abcdef1"));
	}
}
