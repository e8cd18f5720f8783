package cmg.services.security;

/**
 * The security manager that Services holds for the process. Remote calls are checked by the
 * secure remote objects of this package and by the user roles; it adds no check of its own.
 */
public class CMGSecurityManager {
}
