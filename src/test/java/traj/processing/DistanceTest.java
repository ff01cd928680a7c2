/*
 * Checks the metre distance and direction between points one degree apart along each axis, through
 * the static helper, Point and Edge, which must all agree.
 */
package traj.processing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import traj.util.Edge;
import traj.util.Point;

public class DistanceTest {

	@Test
	public void distanceAndDirectionBetweenTwoPoints() {
		Point origin = new Point(0, 0);
		Point north = new Point(0, 1);
		Point east = new Point(1, 0);
		// one degree on the sphere of radius 6378137 m
		assertEquals(111319.49, Distance.compMeterDistance(origin, north), 0.01);
		assertEquals(111319.49, origin.compDistance(east), 0.01);
		assertEquals(111319.49, new Edge(origin, north).length(), 0.01);
		// Azimuth counts counterclockwise from east: east is 0, north is 90, and the way back from
		// north is 270.
		assertEquals(0.0, Azimuth.compAzimuthAngle(origin, east), 1e-9);
		assertEquals(90.0, Azimuth.compAzimuthAngle(origin, north), 1e-9);
		assertEquals(270.0, Azimuth.compAzimuthAngle(north, origin), 1e-9);
		assertEquals(1.0, Slope.compSlope(origin, new Point(1, 1)), 1e-3);
		// A pair with no lng change gives NaN rather than an infinite slope, and assertEquals with
		// delta 0 counts NaN as equal to NaN.
		assertEquals(Double.NaN, Slope.compSlope(origin, north), 0);
	}
}
