package cmg.protocols.parlay;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * This class holds and stores the parlay protocol related settings
 * 
 * 
 */
public class ContentBasedChargingSCFProfile extends Profile {

	/**
	 * Keep this value fixed so that stored profiles of this class still deserialize.
	 */
	private static final long serialVersionUID = 2770462243041555564L;

	/**
	 * Constructor
	 * 
	 * @param esys
	 *            the EsysProfile
	 */
	public ContentBasedChargingSCFProfile(BaseSystem esys) {
		// The property fields below are created by their initializers, which run only after
		// super(esys) returns. The superclass constructor therefore sees them all as null.
		super(esys);
	}

	/** the ChoiceProperty for Address Plan */
	public ChoiceProperty addressPlan = new ChoiceProperty(this, "E164",
			FrameworkConstants.getTpAdressPlansAsString(), true,
			new Validator[] {});

	/** the ChoiceProperty for Charging Units: */
	public ChoiceProperty supportedUnits = new ChoiceProperty(this, "", FrameworkConstants.getChargingUnitsAsString(), true,
			new Validator[] {});

	/** the Property for Supported Currencies */
	public Property supportedCurrencies = new Property(this, 5, 1, new String[] {
		"Currency"
		}, new int[] {
			70
		}, new Validator[] {});

	/** the Property that states if unit charging is supported */
	public Property unitCharging = new Property(this, true);

	/** the Property that states if amount charging is supported */
	public Property amountCharging = new Property(this, true);

	/** the Property that states if split charging is supported */
	public Property splitCharging = new Property(this, true);

	/** the Property that stores the default lifetime */
	public Property defaultLifetime = new Property(this, 1800, "seconds", 1,
			1000000, new Validator[] {});
	/** the Property that stores the lifetime increment */
	public Property lifetimeIncrement = new Property(this, 300, "seconds", 1,
			10000, new Validator[] {});
	/** the Property that stores the max lifetime */
	public Property maxLifetime = new Property(this, 1800, "seconds", 1,
			1000000, new Validator[] {});
	/** the Property that states the maximum allowed parallel sessions */
	public Property parallelSession = new Property(this, 100, "", 1,
			1000000, new Validator[] {});
	/** the Property that states the maximum allowed sessions/hour */
	public Property sessionsHour = new Property(this, 100, "", 1,
			1000000, new Validator[] {});
}
