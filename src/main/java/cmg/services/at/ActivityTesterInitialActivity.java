/*
 * Supplies the initiating activity that ActivityTester passes to the transaction handler when it
 * creates the master transaction. Its lifecycle hooks have empty bodies, localProcess returns
 * null, and it advertises the single request signature SIGNATURE. Two constructors set up its
 * system: one builds it from a config id using the inner ATSystemType, and the other borrows
 * settings from the first model system type whose activity class is an initial activity.
 */
package cmg.services.at;

import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.FrontEndConnectionRule;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.SystemType;

import java.util.Arrays;
import java.util.Collection;

/**
 * This is a placeholder initial activity for the activity tester; it does no processing of its own.
 * 
 */
public class ActivityTesterInitialActivity extends AbstractInitialActivity {

	public static final SignatureMetaData SIGNATURE = new BasicRequestSignature("Request", "Request. ", Integer.valueOf(1), "Request");

	/**
	 * Inner and non-static, so it can only be created through an enclosing instance, as the
	 * ConfigId constructor does; every instance gets the same fixed constructor arguments.
	 */
	private class ATSystemType extends SystemType {
		private static final long serialVersionUID = -7923363483145894394L;

		public ATSystemType() throws Exception {
			super("name", 0, new Class[] {}, new FrontEndConnectionRule(), "activity", null, null, "displayType");
		}
	}

	public ActivityTesterInitialActivity(ConfigId myConfig) {
		try {
			// If building the system type or base system throws, the exception is printed and
			// swallowed, leaving the system, config assignment and name unset.
			BaseSystem aBaseSystem = new BaseSystem("ActivityTesterDummyActivity", new ATSystemType(), null);
			this.setSystem(aBaseSystem);
			this.assignTo(myConfig);
			// The name is the config id's string form followed by /ActivityTesterDummyActivity.
			this.setName(myConfig + "/ActivityTesterDummyActivity");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the activity with a system type based on the first model system type whose activity is an initial activity.
	 * 
	 * @param configuration The configuration.
	 */
	public ActivityTesterInitialActivity(Configuration configuration) {
		SystemType type = null;
		ClassLoader myClassLoader = ClassLoader.getSystemClassLoader();
		try {
			Model model = Services.getModel();
			SystemType[] sysTypeArray = model.getAllSysType();
			// Each model system type's activity class is loaded through the system class loader
			// and instantiated with its no-argument constructor until one is an
			// AbstractInitialActivity; a load or instantiation failure on any type checked before
			// that aborts with IllegalStateException.
			for (SystemType t : sysTypeArray) {
				Object activity = myClassLoader.loadClass(t.getActivity()).newInstance();
				if (activity instanceof AbstractInitialActivity) {
					type = t;
					break;
				}
			}
		}
		catch (ServiceNotAvailableException e) {
			throw new IllegalStateException("Failed to get system type for activity tester.", e);
		}
		catch (InstantiationException e) {
			throw new IllegalStateException("Failed to get system type for activity tester.", e);
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException("Failed to get system type for activity tester.", e);
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException("Failed to get system type for activity tester.", e);
		}
		// The found type serves as a template: its category, settings, interfaces, license key
		// value and display type are copied, while the name, an empty class list and the activity
		// class name of this class replace its own.
		type = new SystemType("ActivityTesterInitiatorActivity", type.getCategory(), new Class[0], type.getSettings(), this.getClass().getName(), type
				.getInterfaces(), type.getLicenseKeyValue(), type.getDisplayType());
		this.setSystem(new BaseSystem("ActivityTesterInitiatorActivity", type, configuration));
	}

	@Override
	public String getShortName() {
		return this.getName();
	}

	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		// Null is returned rather than any ProcessingResults value.
		return null;
	}

	/**
	 * The failure, finish and timeout callbacks do nothing, like activate, deactivate, cleanup and
	 * initialize below.
	 */
	@Override
	public void transactionFailed(Transaction transaction) {
	}

	@Override
	public void transactionFinished(Transaction transaction) {
	}

	@Override
	public void transactionTimeout(Transaction transaction) {
	}

	public void activate() throws ActivitySetupException {
	}

	public void deactivate() {
	}

	@Override
	protected void localCleanup() {
	}

	@Override
	protected void localInitialize() throws ActivitySetupException {
	}

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		// Arrays.asList returns a fixed-size list holding only SIGNATURE.
		return Arrays.asList(SIGNATURE);
	}
}
