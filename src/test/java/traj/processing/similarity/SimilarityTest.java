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
		Trajectory a = traj(0, 0, 0, 0.0001, 0, 1, 1, 1, 100);
		Trajectory b = traj(0.00005, 0, 0, 0.00015, 0, 1, 1, 1, 100);
		// without a time limit every point is its own box, and only the last points coincide
		assertEquals(1.0 / 3, Similarity.compMBBSimilarity(a, b, 100, 100), 1e-9);
		// within 5 s the first two points share a box; the boxes overlap by a third in lng
		assertEquals((1.0 / 3 + 1) / 2, Similarity.compMBBSimilarity(a, b, 5000, 100, 100), 1e-9);
	}
}
