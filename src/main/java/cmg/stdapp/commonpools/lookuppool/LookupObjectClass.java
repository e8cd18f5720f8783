package cmg.stdapp.commonpools.lookuppool;

import javax.naming.directory.DirContext;

/**
 * A pooled connection to a directory.
 */
public class LookupObjectClass {

	/** The directory connection */
	public DirContext dir_context;

	/** Set when the pool has closed the connection */
	public volatile boolean isDestroyed = false;
}
