package traj.database.management.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import traj.util.Cluster;
import traj.util.Point;
import traj.util.Rectangle;

public class QuadTreeIndexTest {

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
		assertEquals("center", peaks.get(0).getReservation());

		// three groups, but no more than two clusters
		List<Cluster<Point>> clusters = index.clustering(2, 1000);
		assertEquals(2, clusters.size());
		for (Cluster<Point> cluster : clusters) {
			List<Point> members = cluster.getSpatialObjectList();
			assertEquals(3, members.size());
			for (Point member : members) {
				assertTrue(member.compDistance(members.get(0)) < 200);
			}
		}
	}
}
