/*
 * Enforces a single activator per VM, stores the started bundle in a static field and, on start,
 * combines the logger's build id with the newest bundle timestamp.
 */
package de.evbenia.core;

import de.evbenia.core.logging.Logger;
import de.evbenia.runtime.bundle.Bundle;
import de.evbenia.runtime.bundle.BundleActivator;

public class Activator implements BundleActivator {
	private static Activator singleton ;
	
	public static Bundle bundle ;
	
	public Activator() {
		super();
		if( singleton != null ) {
			throw new de.evbenia.core.utils.InternalError("try to create more than one Activator instances in one VM");
		}
		singleton = this ;
	}
	
	@Override
	public void start(Bundle bundle) {
		Activator.bundle = bundle ;
		// The search starts at zero, so zero or negative timestamps never win and an empty bundle
		// list leaves zero to be combined with the build id.
		int timeStamp = 0 ;
		for( Bundle cand : bundle.getBundles() ) {
			int x = cand.getTimeStamp();
			if( timeStamp < x ) {
				timeStamp = x;
			}
		}
		Logger.BUILD_ID = Logger.BUILD_ID + timeStamp ;
	}

	@Override
	public void stop() {
	}

}
