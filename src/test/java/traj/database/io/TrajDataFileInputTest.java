/*
 * Writes one small file through TrajDataFileOutput and reads it back through every cursor of
 * TrajDataFileInput: the trajectory walk, the segment walk, the two offset walks and random access
 * by offset. Each walk runs to its end and the next one still starts at the first record, so the
 * walks keep separate positions. Stored IDs have twenty digits: the source ID padded to ten, then
 * ten digits that are zero for a whole trajectory and 1, 2 for its segments.
 */
package traj.database.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import traj.util.Point;
import traj.util.Trajectory;

public class TrajDataFileInputTest {

	static final int SIZE = 16 * 1024 * 1024;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** lng, lat pairs at one point a second */
	static Trajectory traj(String id, double... v) {
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i < v.length; i += 2) {
			// i steps by two, so i * 500 puts points one second apart: the third point (i = 4)
			// gets 1224730390000 + 2000.
			points.add(new Point(v[i], v[i + 1], new Timestamp(1224730390000L + i * 500)));
		}
		return new Trajectory(id, points);
	}

	static List<Double> lngs(Trajectory trajectory) {
		List<Double> lngs = new ArrayList<Double>();
		for (Point point : trajectory.getTrajPtList()) {
			lngs.add(point.getLng());
		}
		return lngs;
	}

	/**
	 * A 256-byte block file holding trajectory 2 (three points in a line, one segment of 108 bytes)
	 * and then trajectory 1 (its middle point 111 m off the line, two segments of 80 bytes).
	 */
	TrajDataFileInput write(boolean isAligned) {
		TrajDataFile tdf = new TrajDataFile(folder.getRoot() + "/00000000000000000001.tdf", 256, isAligned);
		tdf.createTrajDataFile(1);
		TrajDataFileOutput tdfo = new TrajDataFileOutput(tdf);
		// The returned value is where the trajectory starts; 256 is the first block boundary past
		// the header.
		assertEquals(256, tdfo.append(traj("2", 116, 39, 116.001, 39.001, 116.002, 39.002), 5));
		// 388 is 256 plus the 132 bytes of trajectory 2: a 24-byte trajectory header and its
		// 108-byte segment.
		assertEquals(388, tdfo.append(traj("1", 116, 39, 116.001, 39.001, 116.002, 39), 5));
		tdfo.close();
		// Reopening by path makes the reader use the header stored on disk.
		return new TrajDataFileInput(new TrajDataFile(tdf.getPath()));
	}

	@Test
	public void readsAnAlignedFileWhereATrajectorySkipsToTheNextBlock() {
		TrajDataFileInput tdfi = write(true);
		// the second segment of trajectory 1 does not fit in the first block and starts at 512
		List<Trajectory> read = new ArrayList<Trajectory>();
		while (tdfi.hasNextTrajectory()) {
			read.add(tdfi.readTrajectory());
		}
		assertEquals(2, read.size());
		assertEquals("00000000020000000000", read.get(0).getTrajID());
		assertEquals(Arrays.asList(116.0, 116.001, 116.002), lngs(read.get(0)));
		assertEquals("00000000010000000000", read.get(1).getTrajID());
		assertEquals(Arrays.asList(116.0, 116.001, 116.002), lngs(read.get(1)));
		assertEquals(39.001, read.get(1).getTrajPtList().get(1).getLat(), 0);
		assertEquals(new Timestamp(1224730392000L), read.get(1).getTrajPtList().get(2).getTime());

		List<String> segments = new ArrayList<String>();
		while (tdfi.hasNextSegment()) {
			Trajectory segment = tdfi.readTrajectorySegment();
			segments.add(segment.getTrajID() + lngs(segment));
		}
		assertEquals(Arrays.asList("00000000020000000001[116.0, 116.001, 116.002]",
				"00000000010000000001[116.0, 116.001]", "00000000010000000002[116.001, 116.002]"), segments);

		List<Integer> offsets = new ArrayList<Integer>();
		while (tdfi.hasNextTrajectoryOffset()) {
			offsets.add(tdfi.readTrajOffset());
		}
		assertEquals(Arrays.asList(256, 388), offsets);
		offsets.clear();
		while (tdfi.hasNextSegmentOffset()) {
			offsets.add(tdfi.readTrajSegOffset());
		}
		// 280 and 412 lie 24 bytes after each trajectory start; the second segment of trajectory 1
		// would run from 492 to 572, past the block end at 512, so it starts at 512.
		assertEquals(Arrays.asList(280, 412, 512), offsets);

		assertEquals(Arrays.asList(116.0, 116.001, 116.002), lngs(tdfi.readByOffset(388)));
		assertEquals(Arrays.asList(116.001, 116.002), lngs(tdfi.readByOffset(512)));
		// Both lists hold their entries in reverse file order: trajectory 1 has two segments and
		// trajectory 2 one, and the segments hold 2, 2 and 3 points.
		assertEquals(Arrays.asList(2, 1), tdfi.getSegNumList());
		assertEquals(Arrays.asList(2, 2, 3), tdfi.getSegPtNumList());
		HashMap<String, Integer> map = tdfi.getIDAndOffsetMap();
		// Two trajectory IDs and three segment IDs.
		assertEquals(5, map.size());
		assertEquals(Integer.valueOf(388), map.get("00000000010000000000"));
		assertEquals(Integer.valueOf(512), map.get("00000000010000000002"));
		tdfi.close();
	}

	@Test
	public void readsAnUnalignedFileWithoutPadding() {
		TrajDataFileInput tdfi = write(false);
		tdfi.readTrajectory();
		assertEquals(Arrays.asList(116.0, 116.001, 116.002), lngs(tdfi.readTrajectory()));
		assertFalse(tdfi.hasNextTrajectory());
		// Without padding the second segment runs from 492 to 572, which is where the cursor
		// stops.
		assertEquals(572, tdfi.getpCurTraj());
		assertEquals(Arrays.asList(116.001, 116.002), lngs(tdfi.readByOffset(492)));
		tdfi.close();
	}

	@Test
	public void aFileWithNoTrajectoryIsNull() {
		TrajDataFile tdf = new TrajDataFile(folder.getRoot() + "/00000000000000000001.tdf");
		tdf.createTrajDataFile(1);
		TrajDataFileInput tdfi = new TrajDataFileInput(tdf);
		assertTrue(tdfi.isNull());
		assertFalse(tdfi.hasNextTrajectory());
		assertFalse(tdfi.hasNextSegment());
		tdfi.close();
	}
}
