/*
 * Stand-in for the rating engine's loader messenger (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool.
 */
package ericsson.ere;

/** Receives the loader's messages: level 0 is verbose, 1 a warning and 2 an error. */
public interface EreLibLoaderMessengerInterface {
	void print(int level, String msg);
}
