package traj.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class TrajectoryTest {

	@Test
	public void hausdorffDistanceBetweenTwoTrajectories() {
		Trajectory a = new Trajectory(new ArrayList<Point>(Arrays.asList(new Point(0, 0), new Point(0, 1))));
		Trajectory b = new Trajectory(new ArrayList<Point>(Arrays.asList(new Point(0, 0), new Point(0, 2))));
		// (0, 2) lies one degree of latitude from its nearest point of a
		assertEquals(111319.49, a.compDistance(b), 0.01);
		assertEquals(111319.49, new Cluster<Trajectory>(Arrays.asList(a)).compDistance(new Cluster<Trajectory>(Arrays.asList(b))), 0.01);
	}
}
