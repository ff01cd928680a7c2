/*
 * Checks a three-point trajectory's padded ID, length, heading and bounding box, along with
 * extraction by index range, lookup by time and insertion by index. It then checks the Hausdorff
 * distance between two trajectories, both directly and as one-member clusters.
 */
package traj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class TrajectoryTest {

	@Test
	public void trajectoryMeasures() {
		Point p0 = new Point(0, 0, Timestamp.valueOf("2008-10-23 02:53:00"));
		Point p1 = new Point(0, 1, Timestamp.valueOf("2008-10-23 02:53:05"));
		Point p2 = new Point(-1, 1, Timestamp.valueOf("2008-10-23 02:53:10"));
		Trajectory trajectory = new Trajectory("7", new ArrayList<Point>(Arrays.asList(p0, p1, p2)));
		// The ID "7" is padded to ten digits and followed by a ten-digit segment number of zero.
		assertEquals("00000000070000000000", trajectory.getTrajID());
		// one degree north, then one degree west along the parallel of 1 degree
		assertEquals(111319.49 + 111302.53, trajectory.length(), 1);
		// The direction from the first point to the last, (-1, 1), lies 135 degrees
		// counterclockwise from east.
		assertEquals(135.0, trajectory.angel(), 1e-9);
		Rectangle mbr = trajectory.MBR();
		// toString lists min lng, max lat, max lng, min lat.
		assertEquals("-1.0,1.0,0.0,0.0", mbr.toString());
		Rectangle fromList = Rectangle.createMBRByPtList(trajectory.getTrajPtList());
		assertEquals(-1.0, fromList.getMinLng(), 0);
		assertEquals(1.0, fromList.getMaxLat(), 0);
		assertEquals(0.0, fromList.getMaxLng(), 1e-3);
		assertEquals(0.0, fromList.getMinLat(), 1e-9);
		// over sixty degrees of latitude the box still ends at the eastmost point
		assertEquals(1.0, Rectangle.createMBRByPtList(Arrays.asList(new Point(0, 0), new Point(1, 60))).getMaxLng(), 1e-9);

		// extract takes a half-open index range, so 1 to 3 gives p1 and p2; a reversed range, or
		// an end past the size, gives null.
		assertEquals(Arrays.asList(p1, p2), trajectory.extract(1, 3));
		assertNull(trajectory.extract(2, 1));
		assertNull(trajectory.extract(0, 4));
		// A time that matches a sample returns a point equal to that sample.
		assertEquals(p1, trajectory.getLocation(Timestamp.valueOf("2008-10-23 02:53:05")));
		// no point at that time: a new point at epoch 0
		assertEquals(0L, trajectory.getLocation(Timestamp.valueOf("2008-10-23 02:53:07")).getTimeMillis());

		Point p3 = new Point(-2, 1), p4 = new Point(-0.5, 1);
		// Without an index, append adds at the end; with index 2 it inserts before the point then
		// at 2, which is p2.
		trajectory.append(p3);
		trajectory.append(2, p4);
		// Index 5, equal to the size at that point, and index -1 are both rejected and leave the
		// list unchanged.
		trajectory.append(5, new Point(9, 9));
		trajectory.append(-1, new Point(9, 9));
		assertEquals(Arrays.asList(p0, p1, p4, p2, p3), trajectory.getTrajPtList());
	}

	@Test
	public void hausdorffDistanceBetweenTwoTrajectories() {
		Trajectory a = new Trajectory(new ArrayList<Point>(Arrays.asList(new Point(0, 0), new Point(0, 1))));
		Trajectory b = new Trajectory(new ArrayList<Point>(Arrays.asList(new Point(0, 0), new Point(0, 2))));
		// (0, 2) lies one degree of latitude from its nearest point of a
		assertEquals(111319.49, a.compDistance(b), 0.01);
		// Wrapping each trajectory in a one-member cluster gives the same distance.
		assertEquals(111319.49, new Cluster<Trajectory>(Arrays.asList(a)).compDistance(new Cluster<Trajectory>(Arrays.asList(b))), 0.01);
	}
}
