/*
 * Imports the source trajectories named in a configuration file, then asks for the location of
 * every stored trajectory at one instant. It expects one entry each for IDs 1, 2 and 3, in that
 * order.
 */
package traj.processing;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.List;

import org.junit.Test;

import traj.database.io.TrajDataFileConfiguration;
import traj.database.management.TrajDataFileManagement;
import traj.util.Point;

public class PointSetExtractionTest {

	@Test
	public void extractsThePointOfEveryStoredTrajectoryAtOneTime() {
		// The import has to run first, so that the extraction finds stored trajectories; both
		// depend on src/configuration1.txt and the source file it names.
		TrajDataFileConfiguration tdfc = new TrajDataFileConfiguration("src/configuration1.txt");
		new TrajDataFileManagement(tdfc.getTrajDataFilesDir()).importTrajData(true, tdfc.getSrcTrajFile(),
				tdfc.getDataFileSize(), tdfc.getBlock(), tdfc.isAligned(), tdfc.getDPThreshold(), "yyyy-MM-dd HH:mm:ss");
		List<Point> points = PointSetExtraction.extract(Timestamp.valueOf("2008-10-23 02:53:20"));
		assertEquals(3, points.size());
		assertEquals("00000000010000000000,116.31869,39.98498,2008-10-23 02:53:20.0", points.get(0).toString());
		// trajectory 2 ends at 02:53:15 and has no point at that time
		assertEquals("00000000020000000000", points.get(1).getId());
		// That entry keeps its trajectory's ID but has time 0.
		assertEquals(0L, points.get(1).getTimeMillis());
		assertEquals("00000000030000000000,116.307601,39.990219,2008-10-23 02:53:20.0", points.get(2).toString());
	}
}
