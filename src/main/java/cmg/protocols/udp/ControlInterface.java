package cmg.protocols.udp;

/**
 * Control of a receiver thread: set up, started and stopped, paused and resumed by its owner.
 */
public interface ControlInterface {

	void initialise() throws Exception;

	void start();

	void stop();

	void suspend();

	void pause();

	void resume();

	void flush();

	void abort();
}
