/*
 * Checks the bounding box of a point cluster with negative coordinates, and the Hausdorff distance
 * between two point clusters, both through the static helper and through Cluster.compDistance.
 */
package traj.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import traj.processing.HausdorffDistance;

public class ClusterTest {

	@Test
	public void clusterBoxAndHausdorffDistance() {
		// Minimum and maximum are taken per axis, so the box runs from -74 to -73 in lng and from
		// -34 to -33 in lat, whatever order the points come in.
		Rectangle mbr = new Cluster<Point>(Arrays.asList(new Point(-74, -33), new Point(-73, -34))).MBR();
		assertEquals(-74, mbr.getMinLng(), 0);
		assertEquals(-73, mbr.getMaxLng(), 0);
		assertEquals(-34, mbr.getMinLat(), 0);
		assertEquals(-33, mbr.getMaxLat(), 0);

		Cluster<Point> c1 = new Cluster<Point>(Arrays.asList(new Point(0, 0), new Point(0, 1)));
		Cluster<Point> c2 = new Cluster<Point>(Arrays.asList(new Point(0, 0)));
		// (0, 1) lies one degree of latitude from c2
		assertEquals(111319.49, HausdorffDistance.compDistHausdorff(c1, c2), 0.01);
		assertEquals(111319.49, c2.compDistance(c1), 0.01);
		// A cluster measured against itself gives exactly zero.
		assertEquals(0.0, c2.compDistance(c2), 0);
	}
}
