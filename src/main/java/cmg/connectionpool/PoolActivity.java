package cmg.connectionpool;

/**
 * An activity that subscribes to a connection pool and is handed the requests that it is
 * interested in.
 */
public interface PoolActivity {

	String getName();

	/**
	 * @return true when the activity takes the request named by the filter rule
	 */
	boolean isInterested(String aRequest);
}
