package cmg.commonpool;

/**
 * An activity that subscribes to a common pool (database or lookup pool).
 */
public interface CommonPoolActivity {

	String getName();

	/**
	 * @return true when the activity takes the request named by the filter rule
	 */
	boolean isInterested(String aRequest);
}
