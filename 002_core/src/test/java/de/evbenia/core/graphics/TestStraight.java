/*
 * Checks Straight's intersects and getDistance; the expected values treat each Straight as the
 * segment between its two points.
 */
package de.evbenia.core.graphics;

import org.junit.Assert;
import org.junit.Test;

/**
 * {@link Straight} test.
 *
 */
public class TestStraight {
	
	@Test
	public void testIntersects1() {
		// The infinite lines meet at (9/8, 3/4), beyond s2's x range 0..1, so no intersection
		// either way.
		Straight s1 = new Straight(new Point(),new Point(3,2));
		Straight s2 = new Straight(new Point(1,1),new Point(0,3));
		Assert.assertFalse(s2.intersects(s1,false));
		Assert.assertFalse(s1.intersects(s2,false));
	}
	
	@Test
	public void testIntersects2() {
		Straight s1 = new Straight(new Point(),new Point(3,2));
		Straight s3 = new Straight(new Point(3,0),new Point(1,3));
		Assert.assertTrue(s1.intersects(s3,false));
		Assert.assertTrue(s3.intersects(s1,false));
	}
	
	@Test
	public void testIntersects3() {
		Straight s1 = new Straight(new Point(),new Point(3,2));
		Straight s2 = new Straight(new Point(3,4),new Point(6,1));
		Assert.assertFalse(s1.intersects(s2,false));
		Assert.assertFalse(s2.intersects(s1,false));
	}
	
	@Test
	public void testGetDistance1() {
		Straight s1 = new Straight(new Point(),new Point(3,2));
		Vector v1 = new Vector(new Point(1,1));
		// Perpendicular distance from (1,1) to 2x - 3y = 0 is 1/sqrt(13), about 0.2774.
		Assert.assertTrue(s1.getDistance(v1)<0.278);
	}

	@Test
	public void testGetDistance2() {
		Straight s1 = new Straight(new Point(),new Point(3,2));
		// The perpendicular foot lies before (0,0), so the nearest point is that start point,
		// exactly 1 away.
		Vector v1 = new Vector(new Point(0,-1));
		Assert.assertTrue(s1.getDistance(v1)==1);
	}

	@Test
	public void testGetDistance3() {
		Straight s1 = new Straight(new Point(),new Point(3,2));
		Vector v1 = new Vector(new Point(3,3));
		Assert.assertTrue(s1.getDistance(v1)==1);
	}

}
