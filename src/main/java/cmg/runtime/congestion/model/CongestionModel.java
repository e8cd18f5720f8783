package cmg.runtime.congestion.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The congestion model of a configuration: its congestion levels, the later ones of higher
 * priority.
 */
public class CongestionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	protected List<CongestionLevel> congestionLevel;

	/**
	 * @return the live list of congestion levels, in priority order
	 */
	public List<CongestionLevel> getCongestionLevel() {
		if (congestionLevel == null) {
			congestionLevel = new ArrayList<CongestionLevel>();
		}
		return congestionLevel;
	}
}
