package de.evbenia.core.graphics;

/**
 * Distances from the four sides of a rectangle, in the order top, left, bottom, right.
 */
public class Insets {

	/** The distance from the top side. */
	public int top;

	/** The distance from the left side. */
	public int left;

	/** The distance from the bottom side. */
	public int bottom;

	/** The distance from the right side. */
	public int right;

	/**
	 * Creates insets of 0 on every side.
	 */
	public Insets() {
	}

	/**
	 * Creates insets with the same value on every side.
	 */
	public Insets(int all) {
		this(all, all, all, all);
	}

	/**
	 * Creates insets from the four sides.
	 */
	public Insets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/**
	 * Adds the given insets side by side to this one.
	 *
	 * @return this
	 */
	public Insets add(Insets i) {
		top += i.top;
		left += i.left;
		bottom += i.bottom;
		right += i.right;
		return this;
	}

	/**
	 * @return top plus bottom
	 */
	public int getHeight() {
		return top + bottom;
	}

	/**
	 * @return left plus right
	 */
	public int getWidth() {
		return left + right;
	}

	/**
	 * @return true if all four sides are 0
	 */
	public boolean isEmpty() {
		return top == 0 && left == 0 && bottom == 0 && right == 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Insets))
			return false;
		Insets i = (Insets) obj;
		return i.top == top && i.left == left && i.bottom == bottom && i.right == right;
	}

	@Override
	public int hashCode() {
		return ((top * 31 + left) * 31 + bottom) * 31 + right;
	}

	@Override
	public String toString() {
		return "Insets(t=" + top + ", l=" + left + ", b=" + bottom + ", r=" + right + ")";
	}

}
