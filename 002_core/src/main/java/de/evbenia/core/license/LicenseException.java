/*
 * Carries a license error constant, its retry flag and an optional cause, and maps the constant's
 * name to a localizable message key.
 */
package de.evbenia.core.license;

import de.evbenia.core.logging.I18NContributedKey;
import de.evbenia.core.logging.II18nMsg;

public class LicenseException extends Exception {
	
	private final LicenseErrors error;
	private final boolean tryAgain;

	public LicenseException(LicenseErrors error) {
		this.error = error;
		this.tryAgain = error.tryAgain;
	}
	
	public LicenseException(LicenseErrors error, Exception e) {
		super(e);
		this.error = error;
		// A wrapped cause always disables retry, whatever the error's own tryAgain flag says.
		this.tryAgain = false;
	}
	
	public II18nMsg getI18nMessage() {
		// For an error constant X, the key is "LicenseErrors.X.Msg".
		return new I18NContributedKey(new StringBuilder("LicenseErrors.").append(error.name()).append(".Msg").toString());
	}
	
	@Override
	public String getMessage() {
		return new StringBuilder("LicenseError: ").append(error.name()).toString();
	}
	
	public boolean shallTryAgain() {
		return this.tryAgain;
	}
	
	public boolean isError(LicenseErrors error) {
		return this.error.equals(error);
	}
	
	@Override
	public String toString() {
		return getMessage();
	}
}
