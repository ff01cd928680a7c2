package traj.processing.similarity;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import traj.util.Point;
import traj.util.Trajectory;

public class SimilarityTest {

	/** builds a trajectory from lng, lat, seconds triples */
	static Trajectory traj(double... v) {
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < v.length; i += 3) {
			points.add(new Point(v[i], v[i + 1], new Timestamp((long) (v[i + 2] * 1000))));
		}
		return new Trajectory("1", points);
	}

	@Test
	public void mbbSimilarityWithAndWithoutTimeLimit() throws Exception {
		// The first two points of a and b are 0.00005 apart in lng, and both trajectories end at
		// (1, 1) at 100 s.
		Trajectory a = traj(0, 0, 0, 0.0001, 0, 1, 1, 1, 100);
		Trajectory b = traj(0.00005, 0, 0, 0.00015, 0, 1, 1, 1, 100);
		// without a time limit the first two points, 11 m apart, share a box; the boxes overlap by
		// a third in lng
		assertEquals((1.0 / 3 + 1) / 2, Similarity.compMBBSimilarity(a, b, 100, 100), 1e-9);
		// A 5 s time limit joins the first two points, 1 s apart, just as no limit does.
		assertEquals((1.0 / 3 + 1) / 2, Similarity.compMBBSimilarity(a, b, 5000, 100, 100), 1e-9);
		// under 0.5 s every point is its own box, and only the last points coincide
		assertEquals(1.0 / 3, Similarity.compMBBSimilarity(a, b, 500, 100, 100), 1e-9);
	}

	@Test
	public void catsSimilarityWithAndWithoutTimeLimit() throws Exception {
		Trajectory b = traj(0, 0, 0, 0.01, 0.01, 100);
		// both points of a lie 15.74 m off b's chord, beside the points of b at 45 s and 75 s
		Trajectory a = traj(0.0051, 0.0049, 45, 0.0071, 0.0069, 75);
		// The scores of a's two points add up rather than average, each being 1 - 15.743/100.
		assertEquals(2 * (1 - 15.743 / 100), Similarity.compCATSSimilarity(a, b, 100), 1e-3);
		// 5 s from the time at the foot of the perpendicular under a 20 s limit
		assertEquals(2 * (1 - 15.743 / 100) * 0.75, Similarity.compCATSSimilarity(a, b, 20000, 100), 1e-3);
		// directions more than 30 degrees apart score nothing
		Trajectory north = traj(0, 0, 0, 0, 0.001, 10);
		Trajectory east = traj(0, 0, 0, 0.001, 0, 10);
		assertEquals(0.0, Similarity.compCATSSimilarity(east, north, 100), 0);
		assertEquals(0.0, Similarity.compCATSSimilarity(east, north, 20000, 100), 0);
		// a point of b 50 m away at the same time beats one 10 m away 18 s later
		Trajectory c = traj(0, 0, 0);
		Trajectory near = traj(0.00045, 0, 0, 0, 0.00009, 18);
		// The near point 18 s away would score (1 - 10/100) * (1 - 18/20) = 0.09, below the far
		// one's 0.499, so the best match counts.
		assertEquals(1 - 50.094 / 100, Similarity.compCATSSimilarity(c, near, 20000, 100), 1e-3);
	}

	@Test
	public void catsProjectsOntoAnEastWestChord() throws Exception {
		// the one point of a lies 11.13 m north of the middle of b's chord, at its middle time
		Trajectory a = traj(116.005, 39.0001, 5);
		Trajectory flat = traj(116.0, 39.0, 0, 116.01, 39.0, 10);
		// The tiny lat step makes the chord almost, but not exactly, east-west. Both chords must
		// project alike.
		Trajectory almostFlat = traj(116.0, 39.0, 0, 116.01, 39.00000001, 10);
		assertEquals(1 - 11.132 / 100, Similarity.compCATSSimilarity(a, flat, 100), 1e-3);
		assertEquals(1 - 11.132 / 100, Similarity.compCATSSimilarity(a, flat, 10000, 100), 1e-3);
		assertEquals(1 - 11.132 / 100, Similarity.compCATSSimilarity(a, almostFlat, 100), 1e-3);
	}

	@Test
	public void dtwSimilarity() throws Exception {
		Trajectory a = traj(0, 0, 0, 0, 0.001, 1);
		Trajectory b = traj(0, 0, 0, 0, 0.002, 1);
		// the matched ends lie 111.32 m apart: 55.66 m a step against a limit of 100 m
		assertEquals(1 - 55.66 / 100, Similarity.compDTWSimilarity(a, b, 100), 1e-4);
		// Against 50 m the step distance exceeds the limit, and the score stops at 0 instead of
		// going negative.
		assertEquals(0.0, Similarity.compDTWSimilarity(a, b, 50), 0);
	}

	@Test
	public void edrSimilarity() throws Exception {
		// The middle points (1, 1) and (5, 5) differ by far more than 0.5 and cost one edit.
		Trajectory a = traj(0, 0, 0, 1, 1, 1, 2, 2, 2);
		Trajectory b = traj(0, 0, 0, 5, 5, 1, 2, 2, 2);
		// six points less one edit
		assertEquals(5.0, Similarity.compEDRSimilarity(a, b, 0.5), 0);
		// five points less two edits: one change and one insertion
		assertEquals(3.0, Similarity.compEDRSimilarity(traj(0, 0, 0, 1, 1, 1), traj(0, 0, 0, 0, 0, 1, 0, 0, 2), 0.5), 0);
	}
}
