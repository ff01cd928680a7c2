package traj.database.management.index;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import traj.util.Point;
import traj.util.Rectangle;
import traj.util.SpatialObject;
import traj.util.Trajectory;

public class GridIndexTest {

	@Test
	public void insertsAndQueriesPointsInsideItsArea() {
		// Rectangles are given as west lng, north lat, east lng, south lat; the area spans one
		// degree each way.
		GridIndex<SpatialObject> index = new GridIndex<SpatialObject>(5, 5, new Rectangle(116, 40, 117, 39));
		Point p1 = new Point(116.1, 39.9), p2 = new Point(116.5, 39.5), p3 = new Point(116.55, 39.5);
		// Lies on the south-east corner, so points on the border count as inside.
		Point corner = new Point(117, 39);
		for (SpatialObject so : Arrays.asList(p1, p2, p3, corner)) {
			index.insert(so);
		}
		// refused: a point outside the area and an object that is not a point
		index.insert(new Point(118, 39.5));
		index.insert(new Trajectory(Arrays.asList(new Point(116.2, 39.2), new Point(116.3, 39.2))));

		assertEquals(new HashSet<SpatialObject>(Arrays.asList(p1, p2, p3, corner)),
				new HashSet<SpatialObject>(index.queryRange(new Rectangle(115, 41, 118, 38))));
		assertEquals(new HashSet<SpatialObject>(Arrays.asList(p2, p3)),
				new HashSet<SpatialObject>(index.queryRange(new Rectangle(116.4, 39.6, 116.6, 39.4))));
		// p3 lies 4.3 km east of p2
		assertEquals(Arrays.asList(p3), index.queryNeighborhood(p2, 5000));
		// an object whose centre lies outside the area has no neighbours in it
		assertEquals(0, index.queryNeighborhood(new Point(118, 39.5), 5000).size());
	}
}
