/*
 * Picks one connector implementation from the system's ConnectorProfile and forwards the Activity
 * interface to it. setSystem chooses the back-end, front-end or internal variant and must run
 * before any other forwarded call, because impl is null until then. Lifecycle control goes through
 * only when the chosen variant supports it. Signature, trigger identifier and transaction suspend
 * or resume are answered here rather than forwarded.
 */
package cmg.stdapp.connector;

import cmg.runtime.engine.RuntimeVisitor;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.activity.ControllableActivity;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Activity;
import cmg.services.compiler.CompilerService;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.authorisation.LicenseException;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConnectionException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.connector.ConnectorProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;

import java.util.Map;

public class ConnectorActivity implements Activity, ControllableActivity, MapInput, MapOutput {

	/**
	 * The chosen implementation, set once per setSystem call; every forwarded method depends on
	 * it.
	 */
	private Activity impl;

	@Override
	public void setSystem(BaseSystem sys) {
		ConnectorProfile profile = sys.getProfile(ConnectorProfile.class);
		// An external connector with connectToPeer set becomes the back-end forwarder, one without
		// it the front-end receiver. A non-external profile gives the internal connector, whatever
		// connectToPeer says.
		if (profile.isExternal.getBooleanValue()) {
			if (profile.connectToPeer.getBooleanValue()) { // Back-end forwarder
				impl = new ExternalConnectorBackEndActivity();
			} else { // Front-end forwarder, only receiver.
				impl = new ExternalConnectorFrontEndActivity();
			}
		} else {
			impl = new InternalConnectorActivity(); // "Normal" internal connector
		}
		// The chosen variant receives the same system, so it reads its own profile from it.
		impl.setSystem(sys);
	}

	@Override
	public void initialize() throws LicenseException, Exception {
		impl.initialize();
	}

	/*
	 * Delegates processing to the selected connector implementation.
	 */
	@Override
	public ProcessingResults process(Transaction transaction) {
		return impl.process(transaction);
	}

	@Override
	public void assignTo(ConfigId id) {
		impl.assignTo(id);
	}

	@Override
	public void attachProfileUpdateInspector(RuntimeVisitor visitor) {
		impl.attachProfileUpdateInspector(visitor);
	}

	@Override
	public ConfigId belongsTo() {
		return impl.belongsTo();
	}

	@Override
	public void cleanup() {
		impl.cleanup();
	}

	@Override
	public CompilerService getCompilerService() {
		return impl.getCompilerService();
	}

	@Override
	public EventFactory getEventFactory() {
		return impl.getEventFactory();
	}

	@Override
	public String getName() {
		return impl.getName();
	}

	@Override
	public String getCounterPreFixName() {
		return impl.getCounterPreFixName();
	}

	@Override
	public Node getNode() {
		return impl.getNode();
	}

	@Override
	public ActivityProfile getProfile() {
		return impl.getProfile();
	}

	@Override
	public BaseSystem getSystem() {
		return impl.getSystem();
	}

	@Override
	public boolean isTraceEnabled() {
		return impl.isTraceEnabled();
	}

	@Override
	public void releaseProfileUpdateInspector() {
		impl.releaseProfileUpdateInspector();
	}

	@Override
	public void setTraceEnabled(boolean traceEnabled) {
		impl.setTraceEnabled(traceEnabled);
	}

	@Override
	public void updateRuntimeProfile(RuntimeIniValues aBunchOfChanges,
			MM_Message msg) throws RuntimeProfileChangedException {
		impl.updateRuntimeProfile(aBunchOfChanges, msg);
	}

	@Override
	public void activate() throws ActivitySetupException {
		// Variants that are not ControllableActivity ignore activate and deactivate without error.
		if (impl instanceof ControllableActivity) {
			((ControllableActivity)impl).activate();
		}
	}

	@Override
	public void deactivate() {
		if (impl instanceof ControllableActivity) {
			((ControllableActivity)impl).deactivate();
		}
	}

	/**
	 * Gives callers the concrete variant, for example to reach methods outside the Activity
	 * interface.
	 */
	public Activity getImpl() {
		return impl;
	}

	@Override
	public void addTimeToMeterTransactionTotalTime(ConfigId id, long time) {
		impl.addTimeToMeterTransactionTotalTime(id, time);
	}

	@Override
	public void addTimeToMeterTransactionExecutionTime(ConfigId id, long time) {
		impl.addTimeToMeterTransactionExecutionTime(id, time);
	}

	@Override
	public void addTimeToMeterTransactionSetupTime(ConfigId id, long time) {
		impl.addTimeToMeterTransactionSetupTime(id, time);
	}

	/**
	 * Every transaction gets the same connector request signature, whichever variant was chosen.
	 */
	public SignatureMetaData getSignature(Transaction transaction) {
		return ConnectorRequest.REQUEST_SIGNATURE;
	}

	@Override
	public Map<String, String[]> getCounterDefinitionForPM() {
		// No performance counters are defined at this level, so callers must not request them
		// here.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean swapActivity(BaseSystem oldBase, BaseSystem newBase) throws ConnectionException {
		return impl.swapActivity(oldBase, newBase);
	}

	@Override
	public String getTriggerIdentifer() {
		// Returns an empty identifier instead of forwarding.
		return "";
	}

	/**
	 * Suspend and resume are deliberately empty and are not passed to the implementation.
	 */
	@Override
	public void transactionSuspended() {

	}

	@Override
	public void transactionResumed() {

	}
}
