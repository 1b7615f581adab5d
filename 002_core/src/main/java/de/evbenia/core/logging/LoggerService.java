/*
 * Prints logged errors to standard output while the service runs: start registers a listener for
 * the logger's message event, and stop removes it. Once it is registered, the logger notifies
 * listeners instead of printing, so messages below error severity are no longer printed.
 */
package de.evbenia.core.logging;

import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.services.IApplicationService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerService implements IApplicationService {
	
	private static final DateFormat formatter = SimpleDateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
	@Override
	public void start() {
		Notifier.addListener(new Listener(this, Logger.LOG_MESSAGE, Listener.SAME_THREAD) {
			@Override
			public void handleEvent(Notifier.Notification event) {
				if (event.data instanceof Message) {
					Message msg = (Message) event.data;
					if (msg.severity >= Message.ERROR) {
						// The shared DateFormat is not thread-safe, so calls to format are
						// serialized.
						synchronized (formatter) {
							System.out.println("------------------------------------------------------------------- "+formatter.format(new Date())+" --------");
						}
						Logger.printDetails(System.out, msg);
					}
				}
			}
		});
	}

	@Override
	public void stop() {
		Notifier.removeListener(this);
	}

	@Override
	public boolean isMandatory() {
		return true;
	}
}
