/*
 * Exercises each delivery path of Notifier with real timing: delayed listeners (100 ms default),
 * DIRECT ones, one-time ones and same-thread ones. The tests wait with Thread.sleep, so every
 * sleep must outlast the delay in play. Each test unregisters its owner at the end because the
 * registry is shared between tests.
 */
package de.evbenia.core.notification;

import org.junit.Assert;
import org.junit.Test;

public class TestNotificationProcess {

	static final boolean DEBUG = false;
	
	@Test
	public void testSendSingleEventToDelayingListener() {
		EventFireClass firer = new EventFireClass();
		EventListenerClass listenerClass = new EventListenerClass();
		Listener listener = listenerClass.createDelayingListener();
		Assert.assertFalse(listener.oneTime);
		Assert.assertTrue(listener.delay > 0);
		Notifier.addListener(listener);
		firer.sendEvent();
		// Still 0 right after firing because the call is only scheduled, 100 ms ahead; the 150 ms
		// sleep covers that delay.
		Assert.assertEquals("Event count", 0, listenerClass.directEventCount);
		try { Thread.sleep(150); } catch (InterruptedException e) {}
		Assert.assertEquals("Event count", 1, listenerClass.directEventCount);
		Notifier.removeListener(listenerClass);
	}

	@Test
	public void testSendSingleEventToDirectListener() {
		EventFireClass firer = new EventFireClass();
		EventListenerClass listenerClass = new EventListenerClass();
		Listener listener = listenerClass.createDirectListener();
		Assert.assertFalse(listener.oneTime);
		Assert.assertTrue(listener.delay == 0);
		Notifier.addListener(listener);
		firer.sendEvent();
		// With delay 0 the call is handed to ExecutionEngine.execute instead of running inline, so
		// the test waits briefly before checking.
		try { Thread.sleep(50); } catch (InterruptedException e) {}
		Assert.assertEquals("without delay", 1, listenerClass.directEventCount);
		Notifier.removeListener(listenerClass);
	}

	@Test
	public void testOneTimeListener() {
		EventFireClass firer = new EventFireClass();
		EventListenerClass listenerClass = new EventListenerClass();
		Listener listener = listenerClass.createOneTimeListener();
		Assert.assertTrue(listener.oneTime);
		Assert.assertTrue(listener.delay > 0);
		Notifier.addListener(listener);
		// The first send unregisters the listener before scheduling, so the second send finds no
		// listener; the count stays 1 and the notification never gains extra data.
		firer.sendEvent();
		firer.sendEvent();
		try { Thread.sleep(150); } catch (InterruptedException e) {}
		Assert.assertEquals(1, listenerClass.directEventCount); // just one event
		Assert.assertFalse(listenerClass.lastEvent.hasMoreData()); // no more data
		Notifier.removeListener(listenerClass);
	}

	@Test
	public void testSendMultipleEventsToDirectListener() {
		EventFireClass firer = new EventFireClass();
		EventListenerClass listenerClass = new EventListenerClass();
		Listener listener = listenerClass.createDirectListener();
		Assert.assertFalse(listener.oneTime);
		Assert.assertTrue(listener.delay == 0);
		Notifier.addListener(listener);
		// With delay 0 nothing is cached, so five sends give five separate calls.
		firer.sendEvent();
		firer.sendEvent();
		firer.sendEvent();
		firer.sendEvent();
		firer.sendEvent();
		try { Thread.sleep(50); } catch (InterruptedException e) {}
		// every event triggers listener
		Assert.assertEquals("without delay", 5, listenerClass.directEventCount);
		Notifier.removeListener(listenerClass);
	}

	@Test
	public void testSendMultipleEventsToDelayingListener() {
		EventFireClass firer = new EventFireClass();
		EventListenerClass listenerClass = new EventListenerClass();
		Listener listener = listenerClass.createDelayingListener();
		Assert.assertFalse(listener.oneTime);
		Assert.assertTrue(listener.delay > 0);
		Notifier.addListener(listener);
		// Data 1 starts the cached notification, and 2 to 5 arrive within the 100 ms and are
		// added, giving moreData [1, 2, 3, 4, 5] and a single call.
		firer.sendEvent(1);
		firer.sendEvent(2);
		firer.sendEvent(3);
		firer.sendEvent(4);
		firer.sendEvent(5);
		try { Thread.sleep(150); } catch (InterruptedException e) {}
		// single results came in at once
		Assert.assertEquals("with delay", 1, listenerClass.directEventCount);
		// multiple events stored together
		Assert.assertEquals(5, listenerClass.lastEvent.getAllData().size());
		Notifier.removeListener(listenerClass);
	}

	@Test
	public void testSendMultipleEvents() {
		EventFireClass firer = new EventFireClass();
		EventListenerClass listenerClass = new EventListenerClass();
		Listener listener = listenerClass.createDelayingListener();
		Assert.assertFalse(listener.oneTime);
		Assert.assertTrue(listener.delay > 0);
		Notifier.addListener(listener);
		// Fires 30 events 10 ms apart, about 300 ms in all, from another thread while the test
		// checks progress in 150 ms steps.
		new Thread(new Runnable() {
			public void run() {
				for(int i = 0; i < 30; i++) {
					firer.sendDelayedEvent();
				}
			}
		}).start();
		try { Thread.sleep(150); } catch (InterruptedException e) {}
		// single results came in at once
		Assert.assertEquals("with delay", 1, listenerClass.directEventCount);
		// multiple events stored together
		Assert.assertTrue(listenerClass.lastEvent.getAllData().size() < 15);
		// The first event after that call, at about 110 ms, schedules a batch due near 210 ms,
		// which this second wait covers.
		try { Thread.sleep(150); } catch (InterruptedException e) {}
		// another result arrived with last data; a third batch falls due right at this moment
		// (events of about 200 ms plus the 100 ms delay), so it may have arrived as well
		Assert.assertTrue("with delay", listenerClass.directEventCount == 2 || listenerClass.directEventCount == 3);
		// multiple events stored together
		Assert.assertTrue(listenerClass.lastEvent.getAllData().size() < 15);
		Notifier.removeListener(listenerClass);
	}

	@Test
	public void testSendSingleEventToTwoListener() {
		EventFireClass firer = new EventFireClass();
		EventListenerClass listenerClass2 = new EventListenerClass();
		Listener listener2 = listenerClass2.createDelayingListener();
		Notifier.addListener(listener2);

		EventListenerClass listenerClass1 = new EventListenerClass();
		Listener listener1 = listenerClass1.createDirectListener();
		Notifier.addListener(listener1);

		// One send reaches both listeners: the DIRECT one soon and the delaying one after 100 ms,
		// both within the 160 ms wait.
		firer.sendEvent();
		try { Thread.sleep(160); } catch (InterruptedException e) {}
		Assert.assertEquals(1, listenerClass1.directEventCount);
		Assert.assertEquals(1, listenerClass2.directEventCount);
		
		Notifier.removeListener(listenerClass1);
		Notifier.removeListener(listenerClass2);
	}

	/**
	 * Same-thread listeners run on the caller and answer through the returned event; one
	 * veto wins over a later listener that leaves doit alone.
	 */
	@Test
	public void testSameThreadAnswerAndVeto() {
		EventListenerClass owner = new EventListenerClass();
		Notifier.addListener(new Listener(owner, EventFireClass.TEST_EVENT2, Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				event.doit = false;
				event.rememberToggle = true;
			}
		});
		Notifier.addListener(new Listener(owner, EventFireClass.TEST_EVENT2, Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				event.data = "answer to " + event.data;
			}
		});
		// Both listeners run on this thread in registration order: the first vetoes and sets
		// rememberToggle, the second sees "question" and answers it, and the merged values come
		// back in the returned event.
		Event event = Notifier.notify(EventFireClass.TEST_EVENT2, "question");
		Assert.assertFalse(event.doit);
		Assert.assertTrue(event.rememberToggle);
		Assert.assertEquals("answer to question", event.data);
		// Once they are removed, TEST_EVENT2 has no listeners, so no listener changes doit on the
		// next notify.
		Notifier.removeListener(owner);
		// without listeners nobody vetoes
		Assert.assertTrue(Notifier.notify(EventFireClass.TEST_EVENT2).doit);
	}

}
