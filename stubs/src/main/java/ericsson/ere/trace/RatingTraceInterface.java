/*
 * Stand-in for the rating engine's trace sink (outside code, not served), written from its caller
 * cmg.stdapp.ere.EREPool.
 */
package ericsson.ere.trace;

/** Receives the steps of a rating. */
public interface RatingTraceInterface {
	void print(String msg);

	void println(String msg);
}
