package cmg.runtime.engine;

/**
 * Management interface of the runtime engine factory.
 */
public interface RuntimeEngineFactoryMBean {

	int getAmountOfActiveEngines();
}
