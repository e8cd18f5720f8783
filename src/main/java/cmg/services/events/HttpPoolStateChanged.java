package cmg.services.events;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

public class HttpPoolStateChanged extends EventBody {

	private static final long serialVersionUID = 2817886448198937982L;
	
	private final String myPoolName;
	private final Object[][] myNewMatrix;

	
	/**
	 * Creates a HttpPoolStateChanged
	 * 
	 * @param poolname Name of the pool
	 * @param newValues The new state matrix of the pool
	 */
	public HttpPoolStateChanged(String poolname, Object[][] newValues){
		super();
		myPoolName = poolname;
		// The array is stored and returned by reference, so later changes to it are seen by every
		// holder of the event.
		myNewMatrix = newValues;
	}

	
	public String getPoolName() {
	    return myPoolName;
    }
	
	public Object[][] getNewMatrix() {
	    return myNewMatrix;
    }
	
	
}
