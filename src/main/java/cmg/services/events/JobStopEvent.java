package cmg.services.events;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * Event used in order to send a feature termination.
 */
public class JobStopEvent extends EventBody{

	/**
	 * Both fields are null until their setters are called. The event is mutable after
	 * construction.
	 */
	private static final long serialVersionUID = -4637735146007497163L;
	private String featureName;
	private String featureKey;
	
	public String getFeatureName() {
		return featureName;
	}
	/**
	 * @param featureName the featureName to set
	 */
	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}
	/**
	 * @param featureKey the featureKey to set
	 */
	public void setFeatureKey(String featureKey) {
		this.featureKey = featureKey;
	}
	/**
	 * @return the featureKey
	 */
	public String getFeatureKey() {
		return featureKey;
	}
	


	
}
