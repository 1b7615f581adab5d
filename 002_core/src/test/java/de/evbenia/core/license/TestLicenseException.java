package de.evbenia.core.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/**
 * The rules of {@link LicenseException}, the one class of the licence API that is not
 * an interface.
 */
public class TestLicenseException {

	/**
	 * The message key is built from the error's name, and the error decides whether the
	 * caller may try again.
	 */
	@Test
	public void testKeyAndTryAgainFromError() {
		LicenseException e = new LicenseException(LicenseErrors.NO_CONNECTION);
		assertEquals("LicenseErrors.NO_CONNECTION.Msg", e.getI18nMessage().getKey());
		assertTrue(e.shallTryAgain());
		assertTrue(e.isError(LicenseErrors.NO_CONNECTION));
		assertFalse(e.isError(LicenseErrors.OUTDATED));
		assertFalse(new LicenseException(LicenseErrors.OUTDATED).shallTryAgain());
	}

	/**
	 * A wrapped cause never allows another try, whatever the error says.
	 */
	@Test
	public void testWrappedCauseForbidsTryAgain() {
		IOException cause = new IOException("offline");
		LicenseException e = new LicenseException(LicenseErrors.NO_CONNECTION, cause);
		assertFalse(e.shallTryAgain());
		assertEquals(cause, e.getCause());
		assertTrue(e.isError(LicenseErrors.NO_CONNECTION));
	}
}
