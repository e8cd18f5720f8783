package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.Serializable;
import java.util.List;

/**
 * What the activity tester runs: the map event that it sends, the link that it enters the
 * configuration by (its "to" activity) and the activities that it stops at.
 */
public class ActivityTesterConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MapEvent myMapEvent;

	private final StartPoint myStartPoint;

	private final List<String> myBreakpoints;

	public ActivityTesterConfiguration(MapEvent aMapEvent, StartPoint aStartPoint, List<String> theBreakpoints) {
		myMapEvent = aMapEvent;
		myStartPoint = aStartPoint;
		myBreakpoints = theBreakpoints;
	}

	public MapEvent getMapEvent() {
		return myMapEvent;
	}

	public StartPoint getStartPoint() {
		return myStartPoint;
	}

	public List<String> getBreakpoints() {
		return myBreakpoints;
	}

	/**
	 * The link that the tester enters the configuration by.
	 */
	public static class StartPoint implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String myToActivityName;

		public StartPoint(String aToActivityName) {
			myToActivityName = aToActivityName;
		}

		public String getToActivityName() {
			return myToActivityName;
		}
	}
}
