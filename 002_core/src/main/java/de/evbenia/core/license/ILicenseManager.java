/*
 * Declares the license manager contract: start it, read the installed license info, request a
 * license remotely or write a request file, and install an offline license. It also shares two
 * event types and the two file extensions.
 */
package de.evbenia.core.license;

import de.evbenia.core.notification.EventType;

import java.io.IOException;

public interface ILicenseManager {

	public final static EventType LICENSE_CHANGED = new EventType();
	public final static EventType REQUIRE_LICENSE = new EventType();

	public final static String REQUEST_FILE_EXT = "xml";
	public final static String LICENSE_FILE_EXT = "license";
	
	void start() throws RestartException;

	ILicenseInfo getLicenseInformation();

	void requestRemoteLicense(String stringContent) throws LicenseException;

	void writeLicenseRequestFile(String stringContent, String path) throws IOException;

	void installOfflineLicense(String licensePath) throws LicenseException;

}
