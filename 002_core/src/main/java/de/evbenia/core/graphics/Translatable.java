package de.evbenia.core.graphics;

/**
 * A geometric object that can be moved and scaled in place, e.g. when it is converted between the
 * coordinate systems of nested figures.
 */
public interface Translatable {

	/**
	 * Moves this object by the given offsets.
	 */
	public void performTranslate(int dx, int dy);

	/**
	 * Scales this object by the given factor.
	 */
	public void performScale(double factor);

}
