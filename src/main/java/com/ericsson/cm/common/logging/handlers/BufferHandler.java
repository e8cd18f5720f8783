package com.ericsson.cm.common.logging.handlers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Hands the records of a logger on to another handler from a thread of its own, so that a slow
 * handler (a database, say) does not hold up the logging thread. At most bufferSize records wait;
 * a logging thread that finds the buffer full waits for room. The handler that it hands on to can
 * be swapped while writing is locked.
 */
public class BufferHandler extends Handler {

	private final BlockingQueue<LogRecord> myBuffer;

	private final ReentrantReadWriteLock myLock = new ReentrantReadWriteLock();

	private final Thread myWriter;

	private volatile Handler myHandler;

	private volatile boolean isClosed = false;

	public BufferHandler(Handler aHandler, int aBufferSize, String aName) {
		myHandler = aHandler;
		myBuffer = new LinkedBlockingQueue<LogRecord>(aBufferSize);
		myWriter = new Thread(new Runnable() {
			public void run() {
				while (!isClosed || !myBuffer.isEmpty()) {
					try {
						write(myBuffer.take());
					} catch (InterruptedException e) {
						// closing: what is left is written below
					}
				}
			}
		}, "BufferHandler " + aName);
		myWriter.setDaemon(true);
		myWriter.start();
	}

	private void write(LogRecord aRecord) {
		myLock.readLock().lock();
		try {
			Handler theHandler = myHandler;
			if (theHandler != null) {
				theHandler.publish(aRecord);
			}
		} finally {
			myLock.readLock().unlock();
		}
	}

	@Override
	public void publish(LogRecord aRecord) {
		if (isClosed || !isLoggable(aRecord)) {
			return;
		}
		try {
			myBuffer.put(aRecord);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Writes what waits in the buffer and flushes the handler.
	 */
	@Override
	public void flush() {
		LogRecord theRecord;
		while ((theRecord = myBuffer.poll()) != null) {
			write(theRecord);
		}
		Handler theHandler = myHandler;
		if (theHandler != null) {
			theHandler.flush();
		}
	}

	@Override
	public void close() {
		isClosed = true;
		myWriter.interrupt();
		try {
			myWriter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		flush();
		Handler theHandler = myHandler;
		if (theHandler != null) {
			theHandler.close();
		}
	}

	public Handler getHandler() {
		return myHandler;
	}

	/**
	 * Stops the records from being written until unlockWriting.
	 */
	public void lockWriting() {
		myLock.writeLock().lock();
	}

	public void unlockWriting() {
		myLock.writeLock().unlock();
	}

	/**
	 * Closes the handler; records are dropped until another is set.
	 */
	public void removeHandler() {
		Handler theHandler = myHandler;
		myHandler = null;
		if (theHandler != null) {
			theHandler.close();
		}
	}

	public void updateHandler(Handler aHandler) {
		myHandler = aHandler;
	}
}
