package traj.database.management.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import traj.util.Cluster;
import traj.util.Point;
import traj.util.Rectangle;
import traj.util.SpatialObject;
import traj.util.Trajectory;

public class QuadTreeIndexTest {

	@Test
	public void insertsAndQueriesPointsInsideItsArea() {
		// The last argument is the density threshold used below: 2.
		QuadTreeIndex<SpatialObject> index = new QuadTreeIndex<SpatialObject>(new Rectangle(116, 40, 117, 39), 2);
		Point p1 = new Point(116.1, 39.9), p2 = new Point(116.5, 39.5), p3 = new Point(116.55, 39.5);
		Point p4 = new Point(116.56, 39.51), corner = new Point(117, 39);
		for (SpatialObject so : Arrays.asList(p1, p2, p3, p4, corner)) {
			index.insert(so);
		}
		// refused: a point outside the area and an object that is not a point
		index.insert(new Point(118, 39.5));
		index.insert(new Trajectory(Arrays.asList(new Point(116.2, 39.2), new Point(116.3, 39.2))));

		assertEquals(new HashSet<SpatialObject>(Arrays.asList(p1, p2, p3, p4, corner)),
				new HashSet<SpatialObject>(index.queryRange(new Rectangle(116, 40, 117, 39))));
		assertEquals(new HashSet<SpatialObject>(Arrays.asList(p2, p3, p4)),
				new HashSet<SpatialObject>(index.queryRange(new Rectangle(116.4, 39.6, 116.6, 39.4))));
		// p3 lies 4.3 km east of p2 and p4 farther
		assertEquals(Arrays.asList(p3), index.queryNeighborhood(p2, 5000));

		// more points at one position than the density threshold stay in one leaf
		for (int i = 0; i < 3; i++) {
			index.insert(new Point(116.8, 39.2));
		}
		// All three points come back even though they share one position.
		assertEquals(3, index.queryRange(new Rectangle(116.7, 39.3, 116.9, 39.1)).size());
	}

	@Test
	public void findsDensityPeaksAndClustersPointsAsInserted() {
		QuadTreeIndex<Point> index = new QuadTreeIndex<Point>(new Rectangle(0, 10, 10, 0), 2);
		double[][] groups = { { 1, 1 }, { 9, 9 }, { 1, 9 } };
		for (double[] g : groups) {
			index.insert(new Point(g[0], g[1]));
			index.insert(new Point(g[0] + 0.001, g[1]));
			index.insert(new Point(g[0], g[1] + 0.001));
		}
		List<Point> peaks = index.findDensityPeak(2, 1000);
		assertTrue(peaks.size() >= 3);
		// The first peak is marked through its reservation field.
		assertEquals("center", peaks.get(0).getReservation());

		// three groups, but no more than two clusters
		List<Cluster<Point>> clusters = index.clustering(2, 1000);
		assertEquals(2, clusters.size());
		for (Cluster<Point> cluster : clusters) {
			List<Point> members = cluster.getSpatialObjectList();
			assertEquals(3, members.size());
			for (Point member : members) {
				// Points within a group are at most about 157 m apart; the groups lie about 890 km
				// apart.
				assertTrue(member.compDistance(members.get(0)) < 200);
			}
		}
		// a second run finds the same clusters
		assertEquals(2, index.clustering(2, 1000).size());
	}
}
