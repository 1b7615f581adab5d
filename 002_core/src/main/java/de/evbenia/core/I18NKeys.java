/*
 * Enumerates message keys for date handling, task steps and license outcomes. Each constant
 * carries the resource key string that getKey returns, so a constant can be passed wherever an
 * II18nMsg is expected. The key strings follow a Prefix.NAME.Suffix pattern: the license error
 * keys sit under LicenseErrors and the remaining license messages under LicenseManager.
 */
package de.evbenia.core;

import de.evbenia.core.logging.II18nMsg;

public enum I18NKeys implements II18nMsg {

	stepText("Task.step.Task"),
	today("DateUtil.today.Text"),
	separator("DateUtil.separator.Text"),
	parsePattern("DateUtil.parsePattern.Text"),

// license keys
	OK("LicenseErrors.OK.Msg"),
	WRONG_KEY("LicenseErrors.WRONG_KEY.Msg"),
	ALLREADY_REGISTERED("LicenseErrors.ALLREADY_REGISTERED.Msg"),
	FAILED("LicenseErrors.FAILED.Msg"),
	INVALID_DATE("LicenseErrors.INVALID_DATE.Msg"),
	MAX_REACHED("LicenseErrors.MAX_REACHED.Msg"),
	WRONG_SIGNATURE("LicenseErrors.WRONG_SIGNATURE.Msg"),
	WRONG_LOCATION("LicenseErrors.WRONG_LOCATION.Msg"),
	INVALID_KEY("LicenseErrors.INVALID_KEY.Msg"),
	READ_LOCAL("LicenseErrors.READ_LOCAL.Msg"),
	WRITE_REQUEST("LicenseErrors.WRITE_REQUEST.Msg"),
	WRITE_LOCAL("LicenseErrors.WRITE_LOCAL.Msg"),
	READ_CORPORATE("LicenseErrors.READ_CORPORATE.Msg"),
	READ_REMOTE("LicenseErrors.READ_REMOTE.Msg"),
	NO_CONNECTION("LicenseErrors.NO_CONNECTION.Msg"),
	NO_LICENSEMANAGER("LicenseErrors.NO_LICENSEMANAGER.Msg"),
	CONTINUE_WITH_EXPRESS("LicenseErrors.CONTINUE_WITH_EXPRESS.Msg"),
	CANCELED("LicenseErrors.CANCELED.Msg"),
	AES_DECRYPT("LicenseErrors.AES_DECRYPT.Msg"),
	OUTDATED("LicenseErrors.OUTDATED.Msg"),
	OUTDATED_75_SIZE("LicenseErrors.OUTDATED_75_SIZE.Msg"),
	OUTDATED_90_SIZE("LicenseErrors.OUTDATED_90_SIZE.Msg"),
	WRONG_VERSION("LicenseErrors.WRONG_VERSION.Msg"),
	REPOSITORY_SIZE("LicenseErrors.REPOSITORY_SIZE.Msg"),
	REPOSITORY_75_SIZE("LicenseErrors.REPOSITORY_75_SIZE.Msg"),
	REPOSITORY_90_SIZE("LicenseErrors.REPOSITORY_90_SIZE.Msg"),
	NUMBER_OF_REPOSITORIES("LicenseErrors.NUMBER_OF_REPOSITORIES.Msg"),
	HTTP_ENABLED("LicenseErrors.HTTP_ENABLED.Msg"),

// other
	licenseRepos100("LicenseManager.licenseRepos100.Msg"),
	licenseReadCorporateProblem("LicenseManager.licenseReadCorporateProblem.Msg"),
	licenseCorporateInvalid("LicenseManager.licenseCorporateInvalid.Msg"),
	licenseReadLocalProblem("LicenseManager.licenseReadLocalProblem.Msg");
	
	/**
	 * Public and final, so callers can read the resource key directly as well as through getKey;
	 * the constructor sets it once.
	 */
	public final String name ;
	
	private I18NKeys(String name) {
		this.name = name ;
	}
	
	/**
	 * Returns the stored key unchanged, for example LicenseErrors.OK.Msg for OK.
	 */
	@Override
	public String getKey() {
		return name;
	}
}
