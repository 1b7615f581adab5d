package de.evbenia.core.graphics;

/**
 * A geometric vector with double coordinates, e.g. the position vector of a point.
 */
public class Vector {

	/** The horizontal component. */
	public final double x;

	/** The vertical component. */
	public final double y;

	/**
	 * Creates the position vector of the given point.
	 */
	public Vector(Point p) {
		this.x = p.x;
		this.y = p.y;
	}

	@Override
	public String toString() {
		return "Vector(" + x + ", " + y + ")";
	}

}
