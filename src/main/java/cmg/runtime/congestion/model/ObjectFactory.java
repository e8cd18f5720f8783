/*
 * Creates each object of the congestion model as a new, empty instance, with every field unset and
 * no list created yet.
 */
package cmg.runtime.congestion.model;

/**
 * Creates the objects of the congestion model.
 */
public class ObjectFactory {

	/**
	 * The model's level list is created on the first call of its getter, so a new model reads as
	 * empty, not null.
	 */
	public CongestionModel createCongestionModel() {
		return new CongestionModel();
	}

	public CongestionLevel createCongestionLevel() {
		return new CongestionLevel();
	}

	public TriggerLevel createTriggerLevel() {
		return new TriggerLevel();
	}

	public Argument createArgument() {
		return new Argument();
	}

	public Activity createActivity() {
		return new Activity();
	}

	public Signature createSignature() {
		return new Signature();
	}
}
