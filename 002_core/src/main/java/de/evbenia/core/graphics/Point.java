package de.evbenia.core.graphics;

/**
 * A mutable point with int coordinates. Methods named get... return a new point; the others
 * change this one and return it.
 */
public class Point implements Translatable {

	/** The horizontal coordinate. */
	public int x;

	/** The vertical coordinate. */
	public int y;

	/**
	 * Creates the point 0,0.
	 */
	public Point() {
	}

	/**
	 * Creates a copy of the given point.
	 */
	public Point(Point p) {
		this(p.x, p.y);
	}

	/**
	 * Creates a point from an AWT point.
	 */
	public Point(java.awt.Point p) {
		this(p.x, p.y);
	}

	/**
	 * Creates a point from its coordinates.
	 */
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * @return true if this point lies at x,y
	 */
	public boolean equals(int x, int y) {
		return this.x == x && this.y == y;
	}

	/**
	 * @return a copy of this point
	 */
	public Point getCopy() {
		return new Point(this);
	}

	/**
	 * @return the offset from p to this point
	 */
	public Dimension getDifference(Point p) {
		return new Dimension(x - p.x, y - p.y);
	}

	/**
	 * @return the Euclidean distance to p
	 */
	public double getDistance(Point p) {
		return Math.hypot(x - p.x, y - p.y);
	}

	/**
	 * @return a copy scaled by the given factor
	 */
	public Point getScaled(double factor) {
		return getCopy().scale(factor);
	}

	/**
	 * @return a copy moved by p.x,p.y
	 */
	public Point getTranslated(Point p) {
		return getCopy().translate(p);
	}

	/**
	 * @return a copy moved by dx,dy
	 */
	public Point getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	/**
	 * Negates both coordinates.
	 *
	 * @return this
	 */
	public Point negate() {
		x = -x;
		y = -y;
		return this;
	}

	/**
	 * Scales both coordinates, rounding down.
	 *
	 * @return this
	 */
	public Point scale(double factor) {
		x = (int) Math.floor(x * factor);
		y = (int) Math.floor(y * factor);
		return this;
	}

	/**
	 * Sets the coordinates to those of p.
	 *
	 * @return this
	 */
	public Point setLocation(Point p) {
		return setLocation(p.x, p.y);
	}

	/**
	 * Sets the coordinates.
	 *
	 * @return this
	 */
	public Point setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/**
	 * Moves this point by d.width,d.height.
	 *
	 * @return this
	 */
	public Point translate(Dimension d) {
		return translate(d.width, d.height);
	}

	/**
	 * Moves this point by p.x,p.y.
	 *
	 * @return this
	 */
	public Point translate(Point p) {
		return translate(p.x, p.y);
	}

	/**
	 * Moves this point by dx,dy.
	 *
	 * @return this
	 */
	public Point translate(int dx, int dy) {
		x += dx;
		y += dy;
		return this;
	}

	@Override
	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	@Override
	public void performScale(double factor) {
		scale(factor);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point))
			return false;
		return equals(((Point) obj).x, ((Point) obj).y);
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}

	@Override
	public String toString() {
		return "Point(" + x + ", " + y + ")";
	}

}
