/*
 * Names each thread as the given prefix plus "-Thread-" and a number starting at 1, e.g.
 * "pool-Thread-1", "pool-Thread-2"; the AtomicInteger keeps numbers unique when threads are
 * created concurrently.
 */
package cmg.runtime.engine.activity;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

	private final AtomicInteger threadNumber = new AtomicInteger(1);
	private final String namePrefix;
	
	public NamedThreadFactory(String prefix) {
		namePrefix = prefix + "-Thread-";
	}
	
	@Override
	public Thread newThread(Runnable command) {
		return new Thread(command, namePrefix + threadNumber.getAndIncrement());
	}

	
}
