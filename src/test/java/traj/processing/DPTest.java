/*
 * Compresses a five-point arch, whose middle point peaks at lat 0.001, at thresholds of 10 and
 * 200, and checks both the points kept and the split into segments between kept points. A round
 * trip and a two-point trajectory cover the edge cases.
 */
package traj.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import traj.util.Point;
import traj.util.Trajectory;

public class DPTest {

	@Test
	public void compressesAndSplitsATrajectory() {
		Point p0 = new Point(0, 0), p1 = new Point(0.001, 0.0005), p2 = new Point(0.002, 0.001);
		Point p3 = new Point(0.003, 0.0005), p4 = new Point(0.004, 0);
		Trajectory trajectory = new Trajectory("1", new ArrayList<Point>(Arrays.asList(p0, p1, p2, p3, p4)));
		DP dp = new DP(10);
		// p2 lies 111 m off the line p0-p4 and is kept; p1 and p3 lie on p0-p2 and p2-p4
		assertEquals(Arrays.asList(p0, p2, p4), dp.getDPTrajectory(trajectory).getTrajPtList());
		// Each segment runs from one kept point to the next, so the dropped p1 and p3 reappear
		// inside the segments, and p2 both ends the first segment and starts the second.
		List<Trajectory> segments = dp.getDPTrajectories(trajectory);
		assertEquals(2, segments.size());
		// The ID pads the source ID "1" and the segment number to ten digits each, so the second
		// segment ends in 0000000002.
		assertEquals("00000000010000000001", segments.get(0).getTrajID());
		assertEquals(Arrays.asList(p0, p1, p2), segments.get(0).getTrajPtList());
		assertEquals("00000000010000000002", segments.get(1).getTrajID());
		assertEquals(Arrays.asList(p2, p3, p4), segments.get(1).getTrajPtList());
		// a larger threshold drops p2 too
		assertEquals(Arrays.asList(p0, p4), new DP(200).getDPTrajectory(trajectory).getTrajPtList());

		// a round trip keeps its far point
		Point back = new Point(0, 0);
		Trajectory round = new Trajectory("3", new ArrayList<Point>(Arrays.asList(p0, p2, p4, back)));
		// Because the first and last points coincide, no point is dropped, and the segments are
		// p0-p2, p2-p4 and p4-back, so index 2 is the last leg.
		assertEquals(Arrays.asList(p0, p2, p4, back), dp.getDPTrajectory(round).getTrajPtList());
		assertEquals(Arrays.asList(p4, back), dp.getDPTrajectories(round).get(2).getTrajPtList());

		Trajectory two = new Trajectory("2", new ArrayList<Point>(Arrays.asList(p0, p2)));
		// With only two points nothing can be dropped, and the same object comes back rather than
		// a copy, while the segment list still holds one segment of both points.
		assertSame(two, dp.getDPTrajectory(two));
		assertEquals(Arrays.asList(p0, p2), dp.getDPTrajectories(two).get(0).getTrajPtList());
	}
}
