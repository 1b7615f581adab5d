package de.evbenia.core.services;

/**
 * A service the application starts at its start and stops at its end.
 */
public interface IApplicationService {
	/**
	 * Starts the service, e.g. registers its handlers and listeners.
	 */
	public void start();

	/**
	 * Stops the service and undoes what {@link #start()} did.
	 */
	public void stop();

	/**
	 * Returns true if the application cannot run without this service.
	 *
	 * @return true if the service is mandatory
	 */
	public boolean isMandatory();
}
