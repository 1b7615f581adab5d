/*
 * Checks two Rectangle operations with JUnit: fitInto, which moves and if needed shrinks the
 * receiver so it lies within a bound and returns whether it changed anything, and getCut, which
 * returns what remains of the receiver beside an overlapping rectangle. The fitInto cases expect
 * the bound to run from 0 to the target's width and height, not from its corner at 50,50, so
 * (200,10,50,50) ends at x = 100 - 50 = 50. Tests reuse r1, which fitInto changes in place, and
 * compare by equals.
 */
package de.evbenia.core.graphics;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test {@link Rectangle}.
 *
 */
public class TestRectangle {
	
	@Test
	public void testFitIntoNorth() {
		Rectangle r1 = new Rectangle(20,-100,50,50);
		Rectangle r2 = new Rectangle(50,50,100,100);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(20,0,50,50),r1);
		r1 = new Rectangle(20,-25,50,50);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(20,0,50,50),r1);
		// Already within 0..100 on both axes, so fitInto must return false and leave r1 unchanged.
		r1 = new Rectangle(20,25,50,50);
		Assert.assertFalse(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(20,25,50,50),r1);
		// Taller than the bound: y is clamped to 0 and height cut from 200 to 100, while width
		// stays.
		r1 = new Rectangle(20,-50,50,200);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(20,0,50,100),r1);
	}

	@Test
	public void testFitIntoEast() {
		Rectangle r1 = new Rectangle(200,10,50,50);
		Rectangle r2 = new Rectangle(50,50,100,100);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(50,10,50,50),r1);
		r1 = new Rectangle(70,10,50,50);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(50,10,50,50),r1);
		// Width 200 exceeds the 100 available, so x goes to 0 and width to 100.
		r1 = new Rectangle(-50,10,200,50);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(0,10,100,50),r1);
	}

	@Test
	public void testFitIntoSouth() {
		Rectangle r1 = new Rectangle(10,150,50,50);
		Rectangle r2 = new Rectangle(50,50,100,100);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(10,50,50,50),r1);
		r1 = new Rectangle(10,75,50,50);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(10,50,50,50),r1);		
	}

	@Test
	public void testFitIntoWest() {
		Rectangle r1 = new Rectangle(-100,10,50,50);
		Rectangle r2 = new Rectangle(50,50,100,100);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(0,10,50,50),r1);
		r1 = new Rectangle(-25,10,50,50);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(0,10,50,50),r1);		
	}

	@Test
	public void testFitIntoNorthEast() {
		Rectangle r1 = new Rectangle(150,-100,50,50);
		Rectangle r2 = new Rectangle(50,50,100,100);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(50,0,50,50),r1);
		r1 = new Rectangle(75,-100,50,50);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(50,0,50,50),r1);
		// Out of range on both axes at once; x comes back from 250 to 50 and y from -25 to 0 in
		// one call.
		r1 = new Rectangle(250,-25,50,50);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(50,0,50,50),r1);
		r1 = new Rectangle(75,-25,50,50);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(50,0,50,50),r1);
	}

	@Test
	public void testFitIntoFullOverlap() {
		// Larger than the bound both ways, so position and size are both reset to it.
		Rectangle r1 = new Rectangle(-50,-50,300,200);
		Rectangle r2 = new Rectangle(50,50,200,100);
		Assert.assertTrue(r1.fitInto(r2));
		Assert.assertEquals(new Rectangle(0,0,200,100),r1);
	}

	@Test
	public void testCutWest() {
		// No overlap, so getCut returns r2 unchanged.
		Rectangle r1 = new Rectangle(0,10,50,50);
		Rectangle r2 = new Rectangle(200,0,100,100);
		Assert.assertEquals(new Rectangle(200,0,100,100),r2.getCut(r1));
		// r1 ends at x 210, so the remainder starts there with width 300 - 210 = 90, and its
		// expected height is 10, r1's top minus r2's top.
		r1 = new Rectangle(160,10,50,50);
		Assert.assertEquals(new Rectangle(210,0,90,10),r2.getCut(r1));
		// r1 spans r2's full height, and the expected remainder collapses to height 0 at y 100.
		r1 = new Rectangle(160,-10,50,200);
		Assert.assertEquals(new Rectangle(210,100,90,0),r2.getCut(r1));
	}

	@Test
	public void testCutEast() {
		Rectangle r1 = new Rectangle(200,10,50,50);
		Rectangle r2 = new Rectangle(0,0,100,100);
		Assert.assertEquals(new Rectangle(0,0,100,100),r2.getCut(r1));
		// r1 starts at x 80, so the remainder keeps r2's left edge with width 80.
		r1 = new Rectangle(80,10,50,50);
		Assert.assertEquals(new Rectangle(0,0,80,10),r2.getCut(r1));
		r1 = new Rectangle(80,-10,50,200);
		Assert.assertEquals(new Rectangle(0,100,80,0),r2.getCut(r1));
	}

	@Test
	public void testCutNorth() {
		Rectangle r1 = new Rectangle(10,0,50,50);
		Rectangle r2 = new Rectangle(0,200,100,100);
		Assert.assertEquals(new Rectangle(0,200,100,100),r2.getCut(r1));
		// Vertical form of the west case: r1's bottom at 210 becomes the new top, giving height
		// 300 - 210 = 90.
		r1 = new Rectangle(10,160,50,50);
		Assert.assertEquals(new Rectangle(0,210,10,90),r2.getCut(r1));
		r1 = new Rectangle(-10,160,200,50);
		Assert.assertEquals(new Rectangle(100,210,0,90),r2.getCut(r1));
	}

	@Test
	public void testCutSouth() {
		Rectangle r1 = new Rectangle(10,200,50,50);
		Rectangle r2 = new Rectangle(0,0,100,100);
		Assert.assertEquals(new Rectangle(0,0,100,100),r2.getCut(r1));
		// r1's top at 80 becomes the remainder's height.
		r1 = new Rectangle(10,80,50,50);
		Assert.assertEquals(new Rectangle(0,0,10,80),r2.getCut(r1));
		r1 = new Rectangle(-10,80,200,50);
		Assert.assertEquals(new Rectangle(100,0,0,80),r2.getCut(r1));
	}
	
}
