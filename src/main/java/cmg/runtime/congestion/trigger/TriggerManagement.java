package cmg.runtime.congestion.trigger;

/**
 * Management operations of a trigger: its levels can be raised or ceased by hand, and its
 * sampling paused and resumed.
 */
public interface TriggerManagement {

	void raiseLevel(int levelIndex);

	void ceaseLevel(int levelIndex);

	String[] getTriggerLevels();

	int getLevels();

	void pause();

	void resume();
}
