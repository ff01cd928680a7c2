/*
 * Tests box crossing and containment, overlap area in square metres, and moving a box, as well as
 * circle tests against points and boxes.
 */
package traj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectangleTest {

	@Test
	public void boxAndCircleRelations() {
		// Arguments run min lng, max lat, max lng, min lat: the top-left corner, then the
		// bottom-right.
		Rectangle box = new Rectangle(116, 40, 117, 39);
		assertTrue(box.isCrossingWith(new Rectangle(116.5, 39.5, 117.5, 38.5)));
		assertFalse(box.isCrossingWith(new Rectangle(118, 40, 119, 39)));
		// a box of no height or width crosses the box around it
		Rectangle point = new Point(116.5, 39.5).MBR();
		assertTrue(point.isCrossingWith(box));
		assertTrue(box.isCrossingWith(point));
		// An identical box counts as completely overlapped, but one that sticks out 0.5 degree
		// further east does not.
		assertTrue(box.isOverlappedCompletely(new Rectangle(116, 40, 117, 39)));
		assertFalse(box.isOverlappedCompletely(new Rectangle(116, 40, 117.5, 39)));

		Rectangle a = new Rectangle(0, 1, 1, 0);
		// half of a one-degree square near the equator
		assertEquals(0.5 * 111319.49 * 111319.49, a.compOverlappedArea(new Rectangle(0.5, 1, 1.5, 0)), 0.01 * 0.5 * 111319.49 * 111319.49);
		assertEquals(0.0, a.compOverlappedArea(new Rectangle(2, 1, 3, 0)), 0);
		// moved ten degrees east with the same sizes, the box keeps its extent
		a.resize(new Point(10, 1), a.getHeight(), a.getWidth());
		assertEquals(11.0, a.getMaxLng(), 1e-3);
		assertEquals(0.0, a.getMinLat(), 1e-9);
		assertTrue(a.isCrossingWith(new Rectangle(10.5, 0.5, 12, -1)));

		// At the equator 0.005 degrees is about 557 m, inside the 1000 m radius, and 0.01 degrees
		// is about 1113 m, outside it.
		Circle circle = new Circle(1000, new Point(0, 0));
		assertTrue(circle.isContainPoint(new Point(0.005, 0)));
		assertFalse(circle.isContainPoint(new Point(0.01, 0)));
		// The first box's west edge lies about 557 m from the centre, so it reaches into the
		// circle; the second box starts at about 1113 m and misses it.
		assertTrue(circle.isIntersectWithRect(new Rectangle(0.005, 0.005, 0.02, -0.005)));
		assertFalse(circle.isIntersectWithRect(new Rectangle(0.01, 0.005, 0.02, -0.005)));
		// A box of 0.002 degrees square around the centre lies wholly inside the circle, but the
		// box reaching out to 0.02 degrees does not.
		assertTrue(circle.isContainRect(new Rectangle(-0.001, 0.001, 0.001, -0.001)));
		assertFalse(circle.isContainRect(new Rectangle(0.005, 0.005, 0.02, -0.005)));
	}
}
