package cmg.stdapp.commonpools.lookuppool;

import cmg.commonpool.CommonPoolManager;

/**
 * Keeps the lookup (directory) pools of this server by pool id.
 */
public class LookupPoolManager extends CommonPoolManager {

	private static LookupPoolManager myInstance = null;

	private LookupPoolManager() {
	}

	public static synchronized LookupPoolManager getInstance() {
		if (myInstance == null) {
			myInstance = new LookupPoolManager();
		}
		return myInstance;
	}
}
