package cmg.stdapp.http.backend.connection;

/**
 * A pool of back end connections, each named by its connection identifier, that runs executors.
 */
public interface BackendConnectionPool {

	void execute(String aConnectionPoolId, Executor anExecutor);
}
