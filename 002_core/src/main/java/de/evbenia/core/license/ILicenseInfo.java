package de.evbenia.core.license;

import de.evbenia.core.utils.ListSortedMap;

/***
 * Provides some LicenseManager information.
 */
public interface ILicenseInfo {

	/** Used by {@link ILicenseManager}: License is not installed. */
	public final static String UNREGISTERED = "unregistered";

	/**
	 * Used by {@link ILicenseManager}; The edition, if this product is a free
	 * edition.
	 */
	public final static String EXPRESS = "Express Edition";

	/** Used by {@link ILicenseManager}: Unlimited amounts of xy. */
	public final static String UNLIMITED = "unlimited";

	/** Used by {@link ILicenseManager}. */
	public final static String YES = "yes";

	/** Used by {@link ILicenseManager}. */
	public final static String NO = "no";

	/** Used by {@link ILicenseManager} as license property key. */
	public final static String MAX_REPOS_KEY = "maxRepos";

	/** Used by {@link ILicenseManager} as license property key. */
	public final static String REPOS_SIZE_KEY = "maxSize";

	/** Used by {@link ILicenseManager} as license property key. */
	public final static String UPDATEABLE_KEY = "update";

	/** Used by {@link ILicenseManager} as license property key. */
	public final static String REMOTE_STORAGE_KEY = "webstorage";

	/** Used by {@link ILicenseManager} as license property key. */
	public final static String IMPORT_MANAGER_KEY = "dataMerger";

	/** Used by {@link ILicenseManager} as license property key. */
	public final static String USABLE_DAYS_KEY = "useable";

	/** Used by {@link ILicenseManager} as license property key. */
	public final static String ACTIVATED_KEY = "activated";

	/**
	 * Gets the product that is licensed, e.g. the full product or its Express
	 * Edition.
	 * 
	 * @return the name
	 */
	String getProductName();

	/**
	 * Gets the customer who the license was created for.
	 * 
	 * @return the customer of a license
	 */
	String getCustomer();

	String getSerialNumber();

	String getDescription();

	/**
	 * @noreference This method is not intended to be referenced by clients.
	 * @return all available information about the license.
	 */
	ListSortedMap<String, String> getLicenseDetails();

	/**
	 * EXPRESS is the edition name used for the free product.
	 */
	boolean isExpressEdition();

	/**
	 * Checks whether the license has expired.
	 * 
	 * @throws LicenseException
	 */
	void checkOutdated() throws LicenseException;
}
