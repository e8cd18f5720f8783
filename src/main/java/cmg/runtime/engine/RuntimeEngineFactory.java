package cmg.runtime.engine;

import cmg.component.Component;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.JobProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller.ConfigurationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Factory that creates runtime engines and keeps track of them.
 */
public class RuntimeEngineFactory implements Component<ConfigurationContext>, RuntimeEngineFactoryMBean {

	/**
	 * The fully qualified name of this RuntimeEngineFactory
	 */
	private static final String FQN = "runtime.engine.RuntimeEngineFactory";

	/**
	 * The MBean name of this RuntimeEngineFactory
	 */
	private static final String MBN = "Runtime:type=Engine,name=Engine Factory";

	/**
	 * List of all active engines
	 */
	private List<RuntimeEngine> myEngines = new ArrayList<RuntimeEngine>();

	public void initialise() throws Exception {
	}

	public void startup() {
	}

	public void shutDown() {
	}

	/**
	 * Create a runtime engine using the given profile and register it with this factory.
	 * @param profile The profile to give the RuntimeEngine (config)
	 * @param id ConfigId to associate with the RuntimeEngine
	 * @return A RuntimeEngine configured using the given profile and ConfigId.
	 */
	public RuntimeEngine getEngine(ConfigId id, JobProfile profile) {
		// Always builds a new engine; the same id may end up with several engines.
		RuntimeEngine engine = new RuntimeEngine(id, profile);
		myEngines.add(engine);
		return engine;
	}

    /**
     * Remove an engine from the list of engines
     * 
     * @param engine
     *            the engine to be removed
     */
    public void removeEngine(RuntimeEngine engine) {
        // RuntimeEngine does not override equals, so only this exact instance is removed; an
        // unknown engine changes nothing.
        this.myEngines.remove(engine);
    }

	public String getComponentMBN() {
		return MBN;
	}

	public String getFQName() {
		return FQN;
	}

	public Logger getLogger() {
		// Logger.getLogger returns the same logger for the same name on every call.
		return Logger.getLogger(getFQName());
	}

	public void reload(ConfigurationContext configurationContext) throws Exception {
	}

	public boolean isManageble() {
		return true;
	}

	public int getAmountOfActiveEngines() {
		// Engines created by getEngine minus those removed.
		return myEngines.size();
	}

}
