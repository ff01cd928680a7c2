/*
 * Resamples a two-point trajectory every 5 s over a window that starts before the first sample and
 * ends after the last one, and checks the points by their text form.
 */
package traj.processing;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import traj.util.Point;
import traj.util.Trajectory;

public class LinearInterpolationTest {

	/**
	 * The timeout makes a loop that never reaches the window end fail the test instead of hanging
	 * it.
	 */
	@Test(timeout = 10000)
	public void interpolatesBeforeBetweenAndAfterTheSamples() {
		// Samples at 10:00:10 and 10:00:20, going from (0,0) to (1,2).
		Trajectory trajectory = new Trajectory("1", new ArrayList<Point>(Arrays.asList(
				new Point(0, 0, Timestamp.valueOf("2008-10-23 10:00:10")),
				new Point(1, 2, Timestamp.valueOf("2008-10-23 10:00:20")))));
		// The window from 10:00:00 to 10:00:28 at a step of 5 gives seconds 0, 5, ... 25; 30 would
		// pass the end and is not produced.
		Trajectory result = new LinearInterpolation().getResultTrajectory(trajectory,
				Timestamp.valueOf("2008-10-23 10:00:00"), Timestamp.valueOf("2008-10-23 10:00:28"), 5);
		List<String> points = new ArrayList<String>();
		for (Point point : result.getTrajPtList()) {
			points.add(point.toString());
		}
		// Before 10:00:10 the first sample is held and after 10:00:20 the last one; 10:00:15, half
		// way, gives (0.5, 1.0).
		assertEquals(Arrays.asList("0.0,0.0,2008-10-23 10:00:00.0", "0.0,0.0,2008-10-23 10:00:05.0",
				"0.0,0.0,2008-10-23 10:00:10.0", "0.5,1.0,2008-10-23 10:00:15.0", "1.0,2.0,2008-10-23 10:00:20.0",
				"1.0,2.0,2008-10-23 10:00:25.0"), points);
		// The result carries segment number zero in its padded ID.
		assertEquals("00000000010000000000", result.getTrajID());

		// a window starting at the last sample
		result = new LinearInterpolation().getResultTrajectory(trajectory,
				Timestamp.valueOf("2008-10-23 10:00:20"), Timestamp.valueOf("2008-10-23 10:00:28"), 5);
		// A window that starts exactly at the last sample still yields that sample, plus the held
		// value at 10:00:25.
		assertEquals("[1.0,2.0,2008-10-23 10:00:20.0, 1.0,2.0,2008-10-23 10:00:25.0]", result.getTrajPtList().toString());
	}
}
