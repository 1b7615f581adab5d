package de.evbenia.runtime.bundle;

/**
 * Stand-in for the evbenia runtime's bundle activator interface, which is not in this repository.
 * The runtime calls {@link #start(Bundle)} when it loads a bundle and {@link #stop()} when it
 * unloads it. Neither method declares checked exceptions, like the implementation in the core
 * module.
 */
public interface BundleActivator {

	/**
	 * Called when the bundle is started.
	 *
	 * @param bundle The started bundle; its {@link Bundle#getBundles()} gives all bundles of the
	 *        runtime.
	 */
	void start(Bundle bundle);

	/**
	 * Called when the bundle is stopped.
	 */
	void stop();
}
