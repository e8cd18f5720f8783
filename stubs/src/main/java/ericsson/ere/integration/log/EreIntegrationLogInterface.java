/*
 * Stand-in for the rating engine's log interface (outside code, not served), written from its
 * caller cmg.stdapp.ere.ERELogInterfaceImpl.
 */
package ericsson.ere.integration.log;

/** Log of the engine's web interface: level 1 is an error, 2 a warning, 3 information, 4 debug. */
public interface EreIntegrationLogInterface {
	int getLevel();

	void setLevel(int newLevel);

	boolean isLevel(int aLevel);

	void print(int aLevel, String aMessage);
}
