package cmg.runtime.engine.activity;

/**
 * An activity that is activated after all activities of its configuration are initialised, and
 * deactivated before they are cleaned up.
 */
public interface ControllableActivity {

	void activate() throws ActivitySetupException;

	void deactivate();
}
