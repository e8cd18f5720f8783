package cmg.stdapp.container.replication;

import java.io.IOException;

/**
 * Checks that a connection to the peer still works.
 */
public interface ConnectionChecker {

	boolean performCheck(Connection connection) throws IOException;
}
