package de.evbenia.core.graphics;

/**
 * A straight line segment from a start point to an end point.
 */
public class Straight {

	private final Point start;
	private final Point end;

	/**
	 * Creates the segment from start to end. Both points are copied.
	 */
	public Straight(Point start, Point end) {
		this.start = start.getCopy();
		this.end = end.getCopy();
	}

	/**
	 * Tells whether this straight and other meet. Touching at an end point counts.
	 *
	 * @param other
	 *            the other straight
	 * @param infinite
	 *            true to treat both as infinite lines, false to treat both as bounded segments
	 * @return true if they meet
	 */
	public boolean intersects(Straight other, boolean infinite) {
		long dx1 = end.x - start.x;
		long dy1 = end.y - start.y;
		long dx2 = other.end.x - other.start.x;
		long dy2 = other.end.y - other.start.y;
		long sx = other.start.x - start.x;
		long sy = other.start.y - start.y;
		long denom = dx1 * dy2 - dy1 * dx2;
		// Position of the meeting point along this straight (tNum / denom) and along other
		// (uNum / denom).
		long tNum = sx * dy2 - sy * dx2;
		long uNum = sx * dy1 - sy * dx1;
		if (denom == 0) {
			// Parallel: they meet only if they lie on one line, and as segments only if their
			// ranges overlap.
			boolean sameLine = uNum == 0 && tNum == 0;
			if (!sameLine || infinite)
				return sameLine;
			return Math.max(start.x, end.x) >= Math.min(other.start.x, other.end.x)
					&& Math.max(other.start.x, other.end.x) >= Math.min(start.x, end.x)
					&& Math.max(start.y, end.y) >= Math.min(other.start.y, other.end.y)
					&& Math.max(other.start.y, other.end.y) >= Math.min(start.y, end.y);
		}
		if (infinite)
			return true;
		return inUnitRange(tNum, denom) && inUnitRange(uNum, denom);
	}

	/**
	 * @return true if num / denom lies in 0..1; denom must not be 0
	 */
	private static boolean inUnitRange(long num, long denom) {
		if (denom > 0)
			return num >= 0 && num <= denom;
		else
			return num <= 0 && num >= denom;
	}

	/**
	 * @return the distance from p to the nearest point of this segment
	 */
	public double getDistance(Vector p) {
		double dx = end.x - start.x;
		double dy = end.y - start.y;
		double px = p.x - start.x;
		double py = p.y - start.y;
		double lengthSquared = dx * dx + dy * dy;
		double t = lengthSquared == 0 ? 0 : (px * dx + py * dy) / lengthSquared;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(px - t * dx, py - t * dy);
	}

	@Override
	public String toString() {
		return "Straight(" + start + " - " + end + ")";
	}

}
