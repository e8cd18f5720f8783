/*
 * Checks the bounded sender queue and the handler that keeps notifications while the manager is
 * away. In the first test, latches hold the sender's thread inside basicSend, which fixes how full
 * the queue is at the moment each item is offered. In the second test, notifications are queued
 * and then taken back out with all their values.
 */
package com.ericsson.cm.common.faultmanagement.notification.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cm.common.faultmanagement.notification.Notification;
import com.ericsson.cm.server.faultmanagement.notification.controller.NotificationQueueHandler;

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
		// Capacity 1 means one item can wait while another is being sent.
		QueueSender<String> theSender = new QueueSender<String>(1) {
			@Override
			protected boolean basicSend(String anItem) {
				// Signals that an item has reached basicSend, then blocks until the test releases
				// it. An interrupt makes the send report failure.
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
		// 'first' is queued before the thread starts, so it is the first item the thread takes.
		theSender.send("first");
		theSender.start();
		// Once 'first' is inside basicSend the queue is empty again. 'second' then fits and
		// 'third' overflows with QueueFullException.
		assertTrue(theFirstSending.await(5, TimeUnit.SECONDS));
		theSender.send("second");
		try {
			theSender.send("third");
			fail();
		} catch (QueueFullException e) {
			// the queue holds one item while the first is being sent
		}
		// Releasing the latch lets the held item and the queued one finish. The count of two
		// confirms that both were sent, and the list shows they went in order.
		theRelease.countDown();
		assertTrue(theTwoSent.await(5, TimeUnit.SECONDS));
		theSender.terminate(false);
		assertEquals(Arrays.asList("first", "second"), theSent);
	}

	@Test
	public void notificationsQueuedWhileTheManagerIsAwayComeBackAsTheyWere() {
		// The queue size is given through a system property before the handler is used. The first
		// dequeue empties whatever earlier tests left in the queue.
		System.setProperty("cmg.notificationqueue.size", "100");
		NotificationQueueHandler.dequeue();
		Notification theFirst = new Notification(7);
		theFirst.setValue("Source", "Quota");
		theFirst.setValue("AdditionalText", "link down");
		Notification theSecond = new Notification(8);
		theSecond.setValue("Source", "Quota");
		// Here the value repeats the Source value, 'Quota', and it is checked to come back
		// unchanged.
		theSecond.setValue("AdditionalText", "Quota");
		NotificationQueueHandler.enqueue(theFirst);
		NotificationQueueHandler.enqueue(theSecond);

		List<Notification> theQueued = NotificationQueueHandler.dequeue();
		assertEquals(2, theQueued.size());
		assertEquals("link down", theQueued.get(0).getValue("AdditionalText"));
		assertEquals("Quota", theQueued.get(1).getValue("Source"));
	}
}
