package de.evbenia.core.graphics;

/**
 * A mutable size with int width and height. Methods named get... return a new dimension; the
 * others change this one and return it.
 */
public class Dimension {

	/** The width. */
	public int width;

	/** The height. */
	public int height;

	/**
	 * Creates the size 0x0.
	 */
	public Dimension() {
	}

	/**
	 * Creates a size from width and height.
	 */
	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @return true if d fits into this size on both axes
	 */
	public boolean contains(Dimension d) {
		return width >= d.width && height >= d.height;
	}

	/**
	 * @return true if this size is width x height
	 */
	public boolean equals(int width, int height) {
		return this.width == width && this.height == height;
	}

	/**
	 * Adds d's width and height.
	 *
	 * @return this
	 */
	public Dimension expand(Dimension d) {
		return expand(d.width, d.height);
	}

	/**
	 * Adds the horizontal and vertical sums of the insets.
	 *
	 * @return this
	 */
	public Dimension expand(Insets i) {
		return expand(i.getWidth(), i.getHeight());
	}

	/**
	 * Adds w to the width and h to the height.
	 *
	 * @return this
	 */
	public Dimension expand(int w, int h) {
		width += w;
		height += h;
		return this;
	}

	/**
	 * @return a copy of this size
	 */
	public Dimension getCopy() {
		return new Dimension(width, height);
	}

	/**
	 * @return a copy expanded by d
	 */
	public Dimension getExpanded(Dimension d) {
		return getCopy().expand(d);
	}

	/**
	 * @return a copy expanded by the insets
	 */
	public Dimension getExpanded(Insets i) {
		return getCopy().expand(i);
	}

	/**
	 * @return a copy expanded by w,h
	 */
	public Dimension getExpanded(int w, int h) {
		return getCopy().expand(w, h);
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return a copy with the smaller width and height of this size and d
	 */
	public Dimension getIntersected(Dimension d) {
		return getCopy().intersect(d);
	}

	/**
	 * @return a negated copy
	 */
	public Dimension getNegated() {
		return getCopy().negate();
	}

	/**
	 * @return a copy scaled by the given factor
	 */
	public Dimension getScaled(double factor) {
		return getCopy().scale(factor);
	}

	/**
	 * @return a copy reduced by d's width and height
	 */
	public Dimension getShrinked(Dimension d) {
		return getCopy().shrink(d.width, d.height);
	}

	/**
	 * @return a copy reduced by w,h
	 */
	public Dimension getShrinked(int w, int h) {
		return getCopy().shrink(w, h);
	}

	/**
	 * @return a copy with width and height swapped
	 */
	public Dimension getTransposed() {
		return getCopy().transpose();
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Keeps the smaller width and the smaller height of this size and d.
	 *
	 * @return this
	 */
	public Dimension intersect(Dimension d) {
		width = Math.min(width, d.width);
		height = Math.min(height, d.height);
		return this;
	}

	/**
	 * @return true if width or height is 0 or less
	 */
	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	/**
	 * Negates width and height.
	 *
	 * @return this
	 */
	public Dimension negate() {
		width = -width;
		height = -height;
		return this;
	}

	/**
	 * Scales width and height, rounding down.
	 *
	 * @return this
	 */
	public Dimension scale(double factor) {
		width = (int) Math.floor(width * factor);
		height = (int) Math.floor(height * factor);
		return this;
	}

	/**
	 * Sets width and height to those of d.
	 *
	 * @return this
	 */
	public Dimension setSize(Dimension d) {
		return setSize(d.width, d.height);
	}

	/**
	 * Sets width and height.
	 *
	 * @return this
	 */
	public Dimension setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	/**
	 * Subtracts the horizontal and vertical sums of the insets.
	 *
	 * @return this
	 */
	public Dimension shrink(Insets i) {
		return shrink(i.getWidth(), i.getHeight());
	}

	/**
	 * Subtracts w from the width and h from the height.
	 *
	 * @return this
	 */
	public Dimension shrink(int w, int h) {
		width -= w;
		height -= h;
		return this;
	}

	/**
	 * Swaps width and height.
	 *
	 * @return this
	 */
	public Dimension transpose() {
		int w = width;
		width = height;
		height = w;
		return this;
	}

	/**
	 * Keeps the larger width and the larger height of this size and d.
	 *
	 * @return this
	 */
	public Dimension union(Dimension d) {
		width = Math.max(width, d.width);
		height = Math.max(height, d.height);
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Dimension))
			return false;
		return equals(((Dimension) obj).width, ((Dimension) obj).height);
	}

	@Override
	public int hashCode() {
		return width * 31 + height;
	}

	@Override
	public String toString() {
		return "Dimension(" + width + ", " + height + ")";
	}

}
