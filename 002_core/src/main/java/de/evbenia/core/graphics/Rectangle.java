package de.evbenia.core.graphics;

/**
 * A mutable rectangle with int location and size. Methods named get... return new objects; the
 * others change this rectangle and return it. A point lies inside when x <= p.x < right() and
 * y <= p.y < bottom().
 */
public class Rectangle implements Translatable {

	/** The left edge. */
	public int x;

	/** The top edge. */
	public int y;

	/** The width. */
	public int width;

	/** The height. */
	public int height;

	/**
	 * Creates the rectangle 0,0,0,0.
	 */
	public Rectangle() {
	}

	/**
	 * Creates a rectangle from its location and size.
	 */
	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Creates a rectangle from its location and size.
	 */
	public Rectangle(int x, int y, Dimension size) {
		this(x, y, size.width, size.height);
	}

	/**
	 * Creates a rectangle from its location and size.
	 */
	public Rectangle(Point location, Dimension size) {
		this(location.x, location.y, size.width, size.height);
	}

	/**
	 * Creates the rectangle spanned by two corner points, in any order.
	 */
	public Rectangle(Point p1, Point p2) {
		this(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p2.x - p1.x),
				Math.abs(p2.y - p1.y));
	}

	/**
	 * Creates a copy of the given rectangle.
	 */
	public Rectangle(Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	/**
	 * Creates a rectangle from an AWT rectangle.
	 */
	public Rectangle(java.awt.Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	/**
	 * @return y plus height
	 */
	public int bottom() {
		return y + height;
	}

	/**
	 * @return x plus width
	 */
	public int right() {
		return x + width;
	}

	/**
	 * Moves this rectangle so that its centre is the centre of parent.
	 *
	 * @return this
	 */
	public Rectangle center(Rectangle parent) {
		x = parent.x + (parent.width - width) / 2;
		y = parent.y + (parent.height - height) / 2;
		return this;
	}

	/**
	 * @return true if p lies inside
	 */
	public boolean contains(Point p) {
		return p.x >= x && p.x < right() && p.y >= y && p.y < bottom();
	}

	/**
	 * @return true if r lies wholly inside
	 */
	public boolean contains(Rectangle r) {
		return r.x >= x && r.y >= y && r.right() <= right() && r.bottom() <= bottom();
	}

	/**
	 * @return true if this rectangle is x,y,width,height
	 */
	public boolean equals(int x, int y, int width, int height) {
		return this.x == x && this.y == y && this.width == width && this.height == height;
	}

	/**
	 * Grows outward by h on the left and right and by v on the top and bottom.
	 *
	 * @return this
	 */
	public Rectangle expand(int h, int v) {
		return shrink(-h, -v);
	}

	/**
	 * Clips the size to area's size and then moves this rectangle into the area from 0,0 to that
	 * size. area's location is ignored.
	 *
	 * @return true if this rectangle changed, false if it already lay inside
	 */
	public boolean fitInto(Rectangle area) {
		Rectangle old = getCopy();
		width = Math.min(width, area.width);
		height = Math.min(height, area.height);
		x = Math.max(0, Math.min(x, area.width - width));
		y = Math.max(0, Math.min(y, area.height - height));
		return !equals(old);
	}

	/**
	 * @return the centre of the bottom edge
	 */
	public Point getBottom() {
		return new Point(x + width / 2, bottom());
	}

	/**
	 * @return the bottom left corner
	 */
	public Point getBottomLeft() {
		return new Point(x, bottom());
	}

	/**
	 * @return the bottom right corner
	 */
	public Point getBottomRight() {
		return new Point(right(), bottom());
	}

	/**
	 * @return the centre
	 */
	public Point getCenter() {
		return new Point(x + width / 2, y + height / 2);
	}

	/**
	 * @return a copy of this rectangle
	 */
	public Rectangle getCopy() {
		return new Rectangle(this);
	}

	/**
	 * Returns the part of this rectangle that r leaves uncovered, cut on each axis separately: if r
	 * starts at or before this rectangle, the part after r's end remains, else the part before r's
	 * start.
	 *
	 * @return a new rectangle; a copy of this one if r does not overlap it
	 */
	public Rectangle getCut(Rectangle r) {
		Rectangle cut = getCopy();
		if (getIntersection(r).isEmpty())
			return cut;
		if (r.x <= x) {
			cut.x = Math.min(r.right(), right());
			cut.width = Math.max(0, right() - r.right());
		}
		else
			cut.width = r.x - x;
		if (r.y <= y) {
			cut.y = Math.min(r.bottom(), bottom());
			cut.height = Math.max(0, bottom() - r.bottom());
		}
		else
			cut.height = r.y - y;
		return cut;
	}

	/**
	 * @return a copy grown outward by the insets
	 */
	public Rectangle getExpanded(Insets i) {
		return new Rectangle(x - i.left, y - i.top, width + i.getWidth(), height + i.getHeight());
	}

	/**
	 * @return a copy grown outward by h,v on every side
	 */
	public Rectangle getExpanded(int h, int v) {
		return getCopy().expand(h, v);
	}

	/**
	 * @return the common part of this rectangle and r; width and height are never negative
	 */
	public Rectangle getIntersection(Rectangle r) {
		return getCopy().intersect(r);
	}

	/**
	 * @return the top left corner as a new point
	 */
	public Point getLocation() {
		return new Point(x, y);
	}

	/**
	 * Returns where p lies relative to this rectangle as a bit set of {@link PositionConstants}: 1
	 * above, 4 below, 8 left, 16 right, 0 inside.
	 */
	public int getPosition(Point p) {
		int position = PositionConstants.NONE;
		if (p.y < y)
			position |= PositionConstants.NORTH;
		else if (p.y >= bottom())
			position |= PositionConstants.SOUTH;
		if (p.x < x)
			position |= PositionConstants.WEST;
		else if (p.x >= right())
			position |= PositionConstants.EAST;
		return position;
	}

	/**
	 * @return a copy shrunk by the insets
	 */
	public Rectangle getShrinked(Insets i) {
		return getCopy().shrink(i);
	}

	/**
	 * @return a copy shrunk by h,v on every side
	 */
	public Rectangle getShrinked(int h, int v) {
		return getCopy().shrink(h, v);
	}

	/**
	 * @return the size as a new dimension
	 */
	public Dimension getSize() {
		return new Dimension(width, height);
	}

	/**
	 * @return the top left corner
	 */
	public Point getTopLeft() {
		return new Point(x, y);
	}

	/**
	 * @return the top right corner
	 */
	public Point getTopRight() {
		return new Point(right(), y);
	}

	/**
	 * @return a copy moved by p.x,p.y
	 */
	public Rectangle getTranslated(Point p) {
		return getCopy().translate(p);
	}

	/**
	 * @return a copy moved by dx,dy
	 */
	public Rectangle getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	/**
	 * Reduces this rectangle to its common part with r. Without overlap width or height becomes
	 * 0, never negative.
	 *
	 * @return this
	 */
	public Rectangle intersect(Rectangle r) {
		int x1 = Math.max(x, r.x);
		int y1 = Math.max(y, r.y);
		int x2 = Math.min(right(), r.right());
		int y2 = Math.min(bottom(), r.bottom());
		x = x1;
		y = y1;
		width = Math.max(0, x2 - x1);
		height = Math.max(0, y2 - y1);
		return this;
	}

	/**
	 * @return true if this rectangle and r share a non-empty area
	 */
	public boolean intersects(Rectangle r) {
		return !getIntersection(r).isEmpty();
	}

	/**
	 * @return true if the location is 0,0
	 */
	public boolean isAtOrigin() {
		return x == 0 && y == 0;
	}

	/**
	 * @return true if width or height is 0 or less
	 */
	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	/**
	 * Sets location and size.
	 *
	 * @return this
	 */
	public Rectangle setBounds(Point location, Dimension size) {
		setLocation(location);
		return setSize(size);
	}

	/**
	 * Sets location and size to those of r.
	 *
	 * @return this
	 */
	public Rectangle setBounds(Rectangle r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
		return this;
	}

	/**
	 * Sets the location.
	 *
	 * @return this
	 */
	public Rectangle setLocation(Point p) {
		return setLocation(p.x, p.y);
	}

	/**
	 * Sets the location.
	 *
	 * @return this
	 */
	public Rectangle setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/**
	 * Sets the size.
	 *
	 * @return this
	 */
	public Rectangle setSize(Dimension d) {
		return setSize(d.width, d.height);
	}

	/**
	 * Sets the size.
	 *
	 * @return this
	 */
	public Rectangle setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	/**
	 * Moves each side inward by its inset.
	 *
	 * @return this
	 */
	public Rectangle shrink(Insets i) {
		x += i.left;
		y += i.top;
		width -= i.getWidth();
		height -= i.getHeight();
		return this;
	}

	/**
	 * Moves every side inward by all.
	 *
	 * @return this
	 */
	public Rectangle shrink(int all) {
		return shrink(all, all);
	}

	/**
	 * Moves the left and right sides inward by h and the top and bottom sides by v.
	 *
	 * @return this
	 */
	public Rectangle shrink(int h, int v) {
		x += h;
		y += v;
		width -= 2 * h;
		height -= 2 * v;
		return this;
	}

	/**
	 * @return a new AWT rectangle with the same bounds
	 */
	public java.awt.Rectangle toAWT() {
		return new java.awt.Rectangle(x, y, width, height);
	}

	/**
	 * Moves this rectangle by d.width,d.height.
	 *
	 * @return this
	 */
	public Rectangle translate(Dimension d) {
		return translate(d.width, d.height);
	}

	/**
	 * Moves this rectangle by p.x,p.y.
	 *
	 * @return this
	 */
	public Rectangle translate(Point p) {
		return translate(p.x, p.y);
	}

	/**
	 * Moves this rectangle by dx,dy.
	 *
	 * @return this
	 */
	public Rectangle translate(int dx, int dy) {
		x += dx;
		y += dy;
		return this;
	}

	/**
	 * Swaps x with y and width with height.
	 *
	 * @return this
	 */
	public Rectangle transpose() {
		int t = x;
		x = y;
		y = t;
		t = width;
		width = height;
		height = t;
		return this;
	}

	/**
	 * Grows this rectangle to the smallest one that holds both it and r.
	 *
	 * @return this
	 */
	public Rectangle union(Rectangle r) {
		int x2 = Math.max(right(), r.right());
		int y2 = Math.max(bottom(), r.bottom());
		x = Math.min(x, r.x);
		y = Math.min(y, r.y);
		width = x2 - x;
		height = y2 - y;
		return this;
	}

	@Override
	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	/**
	 * Scales the edges: left and top round down, right and bottom round up, so the result covers
	 * the scaled area.
	 */
	@Override
	public void performScale(double factor) {
		int x1 = (int) Math.floor(x * factor);
		int y1 = (int) Math.floor(y * factor);
		int x2 = (int) Math.ceil(right() * factor);
		int y2 = (int) Math.ceil(bottom() * factor);
		x = x1;
		y = y1;
		width = x2 - x1;
		height = y2 - y1;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Rectangle))
			return false;
		Rectangle r = (Rectangle) obj;
		return equals(r.x, r.y, r.width, r.height);
	}

	@Override
	public int hashCode() {
		return ((x * 31 + y) * 31 + width) * 31 + height;
	}

	@Override
	public String toString() {
		return "Rectangle(" + x + ", " + y + ", " + width + ", " + height + ")";
	}

}
