package de.evbenia.core.graphics;

/**
 * Position bits as returned by {@link Rectangle#getPosition(Point)}. Corners combine two bits.
 */
public interface PositionConstants {

	/** Inside the rectangle. */
	public static final int NONE = 0;

	/** Above the rectangle. */
	public static final int NORTH = 1;

	/** Below the rectangle. */
	public static final int SOUTH = 4;

	/** Left of the rectangle. */
	public static final int WEST = 8;

	/** Right of the rectangle. */
	public static final int EAST = 16;

	/** Above and left of the rectangle. */
	public static final int NORTH_WEST = NORTH | WEST;

	/** Above and right of the rectangle. */
	public static final int NORTH_EAST = NORTH | EAST;

	/** Below and left of the rectangle. */
	public static final int SOUTH_WEST = SOUTH | WEST;

	/** Below and right of the rectangle. */
	public static final int SOUTH_EAST = SOUTH | EAST;

}
