/*
 * Clusters four points with DBSCAN, passing 2 and 1000. It checks the clusters, the labels left in
 * each point's reservation and an empty input.
 */
package traj.processing;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import traj.util.Cluster;
import traj.util.Point;

public class DBSCANTest {

	@Test
	public void clustersNearPointsAndMarksAnIsolatedOneAsNoise() {
		Point a = new Point(116, 39), b = new Point(116.001, 39), c = new Point(116.001, 39.001);
		Point isolated = new Point(117, 40);
		// a to b is about 86 m and b to c about 111 m, while the isolated point lies over 100 km
		// away.
		List<Cluster<Point>> clusters = DBSCAN.dbscan(Arrays.asList(a, isolated, b, c), 2, 1000);
		assertEquals(1, clusters.size());
		assertEquals(new HashSet<Point>(Arrays.asList(a, b, c)), new HashSet<Point>(clusters.get(0).getSpatialObjectList()));
		assertEquals(3, clusters.get(0).getSpatialObjectList().size());
		assertEquals("noise", isolated.getReservation());
		assertEquals("visited", c.getReservation());
		assertEquals(0, DBSCAN.dbscan(new ArrayList<Point>(), 2, 1000).size());
	}
}
