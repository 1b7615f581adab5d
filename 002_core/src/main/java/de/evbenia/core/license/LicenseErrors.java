package de.evbenia.core.license;

/**
 * The errors a {@link LicenseException} reports. Their texts are the keys
 * <code>LicenseErrors.&lt;NAME&gt;.Msg</code>.
 */
public enum LicenseErrors {
	OK(false),
	WRONG_KEY(false),
	ALLREADY_REGISTERED(false),
	FAILED(false),
	INVALID_DATE(false),
	MAX_REACHED(false),
	WRONG_SIGNATURE(false),
	WRONG_LOCATION(false),
	INVALID_KEY(false),
	READ_LOCAL(false),
	WRITE_REQUEST(false),
	WRITE_LOCAL(false),
	READ_CORPORATE(false),
	READ_REMOTE(true),
	NO_CONNECTION(true),
	NO_LICENSEMANAGER(false),
	CONTINUE_WITH_EXPRESS(false),
	CANCELED(false),
	AES_DECRYPT(false),
	OUTDATED(false),
	OUTDATED_75_SIZE(false),
	OUTDATED_90_SIZE(false),
	WRONG_VERSION(false),
	REPOSITORY_SIZE(false),
	REPOSITORY_75_SIZE(false),
	REPOSITORY_90_SIZE(false),
	NUMBER_OF_REPOSITORIES(false),
	HTTP_ENABLED(false);

	/** true if the failed step may succeed when tried again */
	public final boolean tryAgain;

	private LicenseErrors(boolean tryAgain) {
		this.tryAgain = tryAgain;
	}
}
