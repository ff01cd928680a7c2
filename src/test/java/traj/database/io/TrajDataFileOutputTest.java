/*
 * Appends trajectories to fresh data files and checks the returned start offsets. It also checks
 * the header counts, free offset and lng/lat bounds read back from disk, and that a reader returns
 * the same points. Appending returns -1 both when the space before the signature is too small and
 * when the write itself fails.
 */
package traj.database.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import traj.util.Point;
import traj.util.Trajectory;

public class TrajDataFileOutputTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void appendsATrajectoryWithNegativeValuesAndReadsItBack() throws Exception {
		String path = folder.getRoot() + "/00000000000000000001.tdf";
		TrajDataFile tdf = new TrajDataFile(path);
		tdf.createTrajDataFile(1);
		Trajectory traj = new Trajectory("1", new ArrayList<Point>(Arrays.asList(
				new Point(-74.0, -33.5, Timestamp.valueOf("1960-01-01 00:00:00")),
				new Point(-74.01, -33.51, Timestamp.valueOf("1960-01-01 00:00:05")))));
		TrajDataFileOutput tdfo = new TrajDataFileOutput(tdf);
		// Without a block argument the data starts at 4096.
		assertEquals(4096, tdfo.append(traj, 5));
		tdfo.close();

		TrajDataFile stored = new TrajDataFile(path);
		assertEquals(1, stored.getTrajNum());
		assertEquals(1, stored.getSegNum());
		// one trajectory header, one segment header and two points
		assertEquals(4096 + 24 + 24 + 2 * 28, stored.getFreeOffset());
		// Each bound holds the extreme of either point: -74.01 is below -74.0, so it is the
		// minimum longitude.
		assertEquals(-74.01, stored.getMinLng(), 0);
		assertEquals(-33.51, stored.getMinLat(), 0);
		assertEquals(-74.0, stored.getMaxLng(), 0);
		assertEquals(-33.5, stored.getMaxLat(), 0);

		TrajDataFileInput tdfi = new TrajDataFileInput(stored);
		Trajectory read = tdfi.readTrajectory();
		tdfi.close();
		assertEquals("00000000010000000000", read.getTrajID());
		List<Point> points = read.getTrajPtList();
		assertEquals(2, points.size());
		assertEquals(-74.0, points.get(0).getLng(), 0);
		assertEquals(-33.5, points.get(0).getLat(), 0);
		// Times before 1970 have negative epoch milliseconds and still come back exact.
		assertEquals(Timestamp.valueOf("1960-01-01 00:00:00"), points.get(0).getTime());
		assertEquals(-74.01, points.get(1).getLng(), 0);
		assertEquals(-33.51, points.get(1).getLat(), 0);
		assertEquals(Timestamp.valueOf("1960-01-01 00:00:05"), points.get(1).getTime());
	}

	/** n points 0.0001 degrees apart eastward from lng on the parallel 39, one a second */
	static Trajectory east(String id, double lng, int n) {
		double[] v = new double[2 * n];
		for (int i = 0; i < n; i++) {
			v[2 * i] = lng + i * 0.0001;
			v[2 * i + 1] = 39;
		}
		// Reuses the one-second spacing of the input test helper.
		return TrajDataFileInputTest.traj(id, v);
	}

	@Test
	public void appendsATrajectoryThatStartsOnTheNextBlock() {
		TrajDataFile tdf = new TrajDataFile(folder.getRoot() + "/00000000000000000001.tdf");
		tdf.createTrajDataFile(1);
		TrajDataFileOutput tdfo = new TrajDataFileOutput(tdf);
		// one 1728-byte segment each: the third does not fit in the 640 bytes left of the block
		assertEquals(4096, tdfo.append(east("1", 116, 60), 5));
		// 4096 + 1728 = 5824, and 5824 + 1728 = 7552 leaves too little of the block, so the third
		// trajectory moves to 8192.
		assertEquals(5824, tdfo.append(east("2", 117, 60), 5));
		assertEquals(8192, tdfo.append(east("3", 118, 60), 5));
		tdfo.close();

		TrajDataFileInput tdfi = new TrajDataFileInput(new TrajDataFile(tdf.getPath()));
		for (int lng = 116; lng <= 118; lng++) {
			List<Point> points = tdfi.readTrajectory().getTrajPtList();
			assertEquals(60, points.size());
			// The 60th point lies 59 steps of 0.0001 east of the start.
			assertEquals(lng + 0.0059, points.get(59).getLng(), 1e-9);
		}
		assertEquals(118.0, tdfi.readByOffset(8192).getTrajPtList().get(0).getLng(), 0);
		tdfi.close();
	}

	@Test
	public void appendReturnsMinusOneWhenTheFileHasNoRoom() {
		TrajDataFile tdf = new TrajDataFile(folder.getRoot() + "/00000000000000000001.tdf");
		tdf.createTrajDataFile(1);
		// 100 bytes are left, but the two-point trajectory needs 24 + 24 + 2 * 28 = 104.
		tdf.setFreeOffset(tdf.getSignatureOffset() - 100);
		TrajDataFileOutput tdfo = new TrajDataFileOutput(tdf);
		assertEquals(-1, tdfo.append(TrajDataFileInputTest.traj("1", 116, 39, 116.001, 39.001), 5));
		tdfo.close();
		// The refused append leaves the stored trajectory count at 0.
		assertEquals(0, new TrajDataFile(tdf.getPath()).getTrajNum());
	}

	@Test
	public void appendReturnsMinusOneWhenTheDiskIsFull() throws Exception {
		File file = new File(folder.getRoot(), "00000000000000000001.tdf");
		TrajDataFile tdf = new TrajDataFile(file.getPath());
		tdf.createTrajDataFile(1);
		file.delete();
		// Writes through the link go to /dev/full, where every write fails for lack of space, so
		// this test needs a system with that device and with symbolic links.
		Files.createSymbolicLink(file.toPath(), Paths.get("/dev/full"));
		TrajDataFileOutput tdfo = new TrajDataFileOutput(tdf);
		assertEquals(-1, tdfo.append(TrajDataFileInputTest.traj("1", 116, 39, 116.001, 39.001), 5));
		tdfo.close();
	}
}
