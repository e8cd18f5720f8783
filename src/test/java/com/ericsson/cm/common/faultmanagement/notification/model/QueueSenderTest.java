package com.ericsson.cm.common.faultmanagement.notification.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class QueueSenderTest {

	@Test
	public void itemsAreSentInOrderAndAFullQueueRefusesMore() throws Exception {
		final CountDownLatch theFirstSending = new CountDownLatch(1);
		final CountDownLatch theRelease = new CountDownLatch(1);
		final CountDownLatch theTwoSent = new CountDownLatch(2);
		final List<String> theSent = new CopyOnWriteArrayList<String>();
		QueueSender<String> theSender = new QueueSender<String>(1) {
			@Override
			protected boolean basicSend(String anItem) {
				theFirstSending.countDown();
				try {
					theRelease.await();
				} catch (InterruptedException e) {
					return false;
				}
				theSent.add(anItem);
				theTwoSent.countDown();
				return true;
			}
		};
		theSender.send("first");
		theSender.start();
		assertTrue(theFirstSending.await(5, TimeUnit.SECONDS));
		theSender.send("second");
		try {
			theSender.send("third");
			fail();
		} catch (QueueFullException e) {
			// the queue holds one item while the first is being sent
		}
		theRelease.countDown();
		assertTrue(theTwoSent.await(5, TimeUnit.SECONDS));
		theSender.terminate(false);
		assertEquals(Arrays.asList("first", "second"), theSent);
	}
}
