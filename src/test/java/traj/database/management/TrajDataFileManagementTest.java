package traj.database.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import traj.database.io.TrajDataFile;
import traj.database.io.TrajDataFileInput;
import traj.database.io.TrajDataFileOutput;
import traj.util.Point;
import traj.util.Trajectory;

/**
 * Drives TrajDataFileManagement end to end on temporary folders. It imports a text source into a
 * chain of data files, reopens the folder, creates files with given or next codes, recommends a
 * file with room for a trajectory and looks trajectories up by ID. Each test checks both the
 * in-memory file list and what is on disk, through new TrajDataFile and TrajDataFileInput
 * instances on the same paths. The import arguments follow the order Example passes from the
 * configuration: rewrite flag, source path, data-file size, block, alignment, DP threshold and
 * time format.
 */
public class TrajDataFileManagementTest {

	/**
	 * Pattern handed to the import to parse the fourth field of each source line.
	 */
	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** a source file of trajectories 1 to 3, three points each */
	String sourceFile() throws Exception {
		File src = folder.newFile("src.txt");
		PrintWriter pw = new PrintWriter(src);
		for (int id = 1; id <= 3; id++) {
			for (int i = 0; i < 3; i++) {
				// Each line is id,lng,lat,time; for id 2 and i = 1 that is lng 118.001, lat 39.001
				// at 02:53:01, so trajectory id starts at lng 116 + id.
				pw.println(id + "," + (116 + id + i * 0.001) + "," + (39 + i * 0.001) + ",2008-10-23 02:53:0" + i);
			}
		}
		pw.close();
		return src.getPath();
	}

	static Trajectory trajectory(String id, double lng) {
		// Two points 0.001 degrees east of each other, five seconds apart.
		return new Trajectory(id, new ArrayList<Point>(Arrays.asList(
				new Point(lng, 39, Timestamp.valueOf("2008-10-23 02:53:00")),
				new Point(lng + 0.001, 39, Timestamp.valueOf("2008-10-23 02:53:05")))));
	}

	static List<String> codes(TrajDataFileManagement tdfm) {
		List<String> codes = new ArrayList<String>();
		for (TrajDataFile tdf : tdfm.getTrajDataFileList()) {
			codes.add(tdf.getCurFileCoding());
		}
		return codes;
	}

	@Test
	public void importsASourceFileIntoDataFiles() throws Exception {
		String dir = folder.newFolder("tdf").getPath();
		String src = sourceFile();
		TrajDataFileManagement tdfm = new TrajDataFileManagement(dir);
		// with 256-byte blocks each 132-byte trajectory after the first starts a new block
		tdfm.importTrajData(true, src, 1, 256, true, 5, TIME_FORMAT);
		TrajDataFile tdf = tdfm.getTrajDataFileList().get(0);
		assertEquals(3, tdf.getTrajNum());
		// Trajectory 1 starts at lng 117, the smallest of the three starts.
		assertEquals(116.0 + 1, tdf.getMinLng(), 0);
		assertEquals(39.002, tdf.getMaxLat(), 0);
		TrajDataFileInput tdfi = new TrajDataFileInput(new TrajDataFile(tdf.getPath()));
		List<Integer> offsets = new ArrayList<Integer>();
		while (tdfi.hasNextTrajectoryOffset()) {
			offsets.add(tdfi.readTrajOffset());
		}
		// Trajectory 2 would run from 388 to 520, across 512, so it moves to 512; trajectory 3
		// would run from 644 to 776, across 768, so it moves to 768.
		assertEquals(Arrays.asList(256, 512, 768), offsets);
		List<String> ids = new ArrayList<String>();
		while (tdfi.hasNextTrajectory()) {
			Trajectory trajectory = tdfi.readTrajectory();
			ids.add(trajectory.getTrajID() + "," + trajectory.size());
		}
		tdfi.close();
		assertEquals(Arrays.asList("00000000010000000000,3", "00000000020000000000,3", "00000000030000000000,3"), ids);
		// The lookup goes through the manager, not the reader, and returns the third point at its
		// source time.
		assertEquals(Timestamp.valueOf("2008-10-23 02:53:02"), tdfm.getTrajectoryByID("00000000020000000000").getTrajPtList().get(2).getTime());

		// without rewrite the import adds a file; with it the folder starts again
		tdfm.importTrajData(src, 1, 256, true, 5, TIME_FORMAT);
		assertEquals(Arrays.asList("00000000000000000001", "00000000000000000002"), codes(tdfm));
		// The added file links back to the first through its previous code.
		assertEquals("00000000000000000001", tdfm.getTrajDataFileList().get(1).getPreFileCoding());
		tdfm.importTrajData(true, src, 1, 256, true, 5, TIME_FORMAT);
		assertEquals(Arrays.asList("00000000000000000001"), codes(tdfm));
		// Rewriting leaves a single file on disk.
		assertEquals(1, new File(dir).list().length);
		tdfm.clearTDFs();
		assertEquals(0, tdfm.getTrajDataFileList().size());
		assertEquals(0, new File(dir).list().length);
	}

	/**
	 * The point counts of the trajectory walk, of readByOffset on each trajectory offset, then the
	 * number of segments and of their points in the segment walk.
	 */
	static List<Integer> counts(TrajDataFile tdf) {
		// Reopens by path so the counts come from the stored header and records; each walk keeps
		// its own cursor, so one reader serves all three.
		TrajDataFileInput tdfi = new TrajDataFileInput(new TrajDataFile(tdf.getPath()));
		List<Integer> counts = new ArrayList<Integer>();
		while (tdfi.hasNextTrajectory()) {
			counts.add(tdfi.readTrajectory().size());
		}
		while (tdfi.hasNextTrajectoryOffset()) {
			counts.add(tdfi.readByOffset(tdfi.readTrajOffset()).size());
		}
		int segments = 0, points = 0;
		while (tdfi.hasNextSegment()) {
			points += tdfi.readTrajectorySegment().size();
			segments++;
		}
		tdfi.close();
		counts.add(segments);
		counts.add(points);
		return counts;
	}

	@Test
	public void storesSegmentsLongerThanABlockWithoutPadding() throws Exception {
		// trajectory 1 has 80 points east and 3 has 5; 2 goes 200 points east, 10 north and 200
		// east in 0.0001-degree steps, so two of its three DP segments are longer than a 4096-byte
		// block, and its short segment is padded to the next block after the first long one
		List<Trajectory> trajectories = new ArrayList<Trajectory>();
		File src = folder.newFile("src.txt");
		PrintWriter pw = new PrintWriter(src);
		SimpleDateFormat tf = new SimpleDateFormat(TIME_FORMAT);
		for (int id = 1; id <= 3; id++) {
			List<Point> points = new ArrayList<Point>();
			for (int i = 0; i < (id == 1 ? 80 : id == 2 ? 410 : 5); i++) {
				// For i up to 199 lng steps east; for i from 200 to 209 lng holds at 116.0199
				// while lat climbs to 39.001; from 210 lng steps east again, starting at 116.02.
				double lng = 116 + 0.0001 * (Math.min(i, 199) + Math.max(0, i - 209));
				double lat = 39 + 0.0001 * Math.min(Math.max(0, i - 199), 10);
				Timestamp time = new Timestamp(1224730380000L + i * 1000);
				points.add(new Point(lng, lat, time));
				pw.println(id + "," + lng + "," + lat + "," + tf.format(time));
			}
			trajectories.add(new Trajectory(String.valueOf(id), points));
		}
		pw.close();
		// Trajectory walk, then readByOffset, then 5 segments (one, three, one) holding 497
		// points: the 495 points plus the two break points that neighbouring segments of
		// trajectory 2 share.
		List<Integer> expected = Arrays.asList(80, 410, 5, 80, 410, 5, 5, 497);

		TrajDataFileManagement tdfm = new TrajDataFileManagement(folder.newFolder("tdf").getPath());
		// Block 4096 and DP threshold 5, as in the shipped configuration.
		tdfm.importTrajData(true, src.getPath(), 1, 4096, true, 5, TIME_FORMAT);
		TrajDataFile tdf = tdfm.getTrajDataFileList().get(0);
		assertEquals(expected, counts(tdf));
		assertEquals(80, tdfm.getTrajectoryByID("00000000010000000000").size());
		assertEquals(410, tdfm.getTrajectoryByID("00000000020000000000").size());
		assertEquals(5, tdfm.getTrajectoryByID("00000000030000000000").size());

		TrajDataFile appended = new TrajDataFile(folder.getRoot() + "/00000000000000000009.tdf");
		appended.createTrajDataFile(1);
		TrajDataFileOutput tdfo = new TrajDataFileOutput(appended);
		for (Trajectory trajectory : trajectories) {
			tdfo.append(trajectory, 5);
		}
		tdfo.close();
		// Appending directly with TrajDataFileOutput gives the same counts as the import.
		assertEquals(expected, counts(appended));

		// from a block boundary, trajectory 2 needs 11780 bytes with no padding before a segment
		tdf.setFreeOffset((tdf.getSignatureOffset() - 11780) / 4096 * 4096);
		assertEquals(tdf, tdfm.recommendTDFByTraj(trajectories.get(1), 5));
	}

	@Test(timeout = 60000)
	public void skipsATrajectoryThatNoDataFileCanHold() throws Exception {
		File src = folder.newFile("src.txt");
		PrintWriter pw = new PrintWriter(src);
		// One println writes two source lines through the embedded newline.
		pw.println("1,116,39,2008-10-23 02:53:00\n1,116.001,39,2008-10-23 02:53:05");
		printLongTrajectory(pw, "2");
		pw.println("3,117,39,2008-10-23 02:53:00\n3,117.001,39,2008-10-23 02:53:05");
		pw.close();
		String dir = folder.newFolder("tdf").getPath();
		TrajDataFileManagement tdfm = new TrajDataFileManagement(dir);
		tdfm.importTrajData(true, src.getPath(), 1, 4096, true, 5, TIME_FORMAT);
		// Trajectory 2 is skipped: trajectory 1 is in file 1 and trajectory 3 opens file 2.
		assertEquals(Arrays.asList("00000000000000000001", "00000000000000000002"), codes(tdfm));
		// No file is left behind for the skipped trajectory.
		assertEquals(2, new File(dir).list().length);
		TrajDataFileInput tdfi = new TrajDataFileInput(tdfm.getTrajDataFileList().get(1));
		assertEquals("00000000030000000000", tdfi.readTrajectory().getTrajID());
		tdfi.close();
		// a trajectory skipped last leaves the last kept file linked to no file
		File longSrc = folder.newFile("long.txt");
		pw = new PrintWriter(longSrc);
		printLongTrajectory(pw, "4");
		pw.close();
		tdfm.importTrajData(longSrc.getPath(), 1, 4096, true, 5, TIME_FORMAT);
		assertEquals(2, new File(dir).list().length);
		// File 1 still points to file 2 after the second import.
		assertEquals("00000000000000000002", new TrajDataFile(dir + "/00000000000000000001.tdf").getNextFileCoding());
		assertEquals("00000000000000000000", new TrajDataFile(dir + "/00000000000000000002.tdf").getNextFileCoding());
	}

	/** a trajectory of 600000 points north along a meridian, more than a 16 MiB file holds */
	void printLongTrajectory(PrintWriter pw, String id) {
		// At 28 bytes a point the points alone take 16800000 bytes, more than the 16777216 of a
		// size-1 file.
		for (int i = 0; i < 600000; i++) {
			pw.println(id + ",116," + (39 + i * 0.000001));
		}
	}

	@Test
	public void managesTheChainOfDataFilesInCodeOrder() throws Exception {
		String dir = folder.newFolder("tdf").getPath();
		TrajDataFileManagement tdfm = new TrajDataFileManagement(dir);
		tdfm.importTrajData(true, sourceFile(), 1, 4096, true, 5, TIME_FORMAT);
		// The import made file 1, so these three calls add codes 2 to 4.
		for (int i = 0; i < 3; i++) {
			tdfm.createNewTDF();
		}
		TrajDataFile tdf9 = tdfm.createNewTDF("00000000000000000009");
		// A file with a given code links after the current last file, 4, and 4 links forward to it
		// on disk.
		assertEquals("00000000000000000004", tdf9.getPreFileCoding());
		assertEquals("00000000000000000009", new TrajDataFile(tdfm.getTrajDataFileByFileCoding("00000000000000000004").getPath()).getNextFileCoding());
		// the first file has room, so it is recommended
		assertEquals("00000000000000000001", tdfm.recommendTDFByTraj(trajectory("4", 116), 5).getCurFileCoding());

		// opened again, the files stand in code order and the next file follows the last code
		TrajDataFileManagement reopened = new TrajDataFileManagement(dir);
		assertEquals(Arrays.asList("00000000000000000001", "00000000000000000002", "00000000000000000003",
				"00000000000000000004", "00000000000000000009"), codes(reopened));
		assertEquals("00000000000000000010", reopened.createNewTDF().getCurFileCoding());
		// Files 1, 2, 3, 4, 9 and 10.
		assertEquals(6, new File(dir).list().length);
	}

	@Test
	public void refusesAnExistingCodeAnUnknownCodeAndAFullChain() throws Exception {
		TrajDataFileManagement tdfm = new TrajDataFileManagement(folder.newFolder("tdf").getPath());
		tdfm.importTrajData(true, sourceFile(), 1, 4096, true, 5, TIME_FORMAT);
		// A code already in use gives null and adds nothing to the list.
		assertNull(tdfm.createNewTDF("00000000000000000001"));
		assertEquals(1, tdfm.getTrajDataFileList().size());
		try {
			// An unknown code throws NullPointerException whose message names the code.
			tdfm.getTrajDataFileByFileCoding("00000000000000000002");
			fail();
		} catch (NullPointerException e) {
			assertEquals("文件00000000000000000002不存在！", e.getMessage());
		}
		TrajDataFile tdf = tdfm.getTrajDataFileList().get(0);
		tdf.setFreeOffset(tdf.getSignatureOffset() - 100);
		// 100 bytes cannot hold the 104 of a two-point trajectory, and no other file exists to
		// recommend.
		assertNull(tdfm.recommendTDFByTraj(trajectory("4", 116), 5));
	}

	@Test
	public void looksATrajectoryUpByItsIDAcrossFiles() throws Exception {
		String dir = folder.newFolder("tdf").getPath();
		TrajDataFileManagement tdfm = new TrajDataFileManagement(dir);
		tdfm.importTrajData(true, sourceFile(), 1, 4096, true, 5, TIME_FORMAT);
		// Trajectory 4 goes into a second file created after the import.
		TrajDataFileOutput tdfo = new TrajDataFileOutput(tdfm.createNewTDF());
		tdfo.append(trajectory("4", 120), 5);
		tdfo.close();

		TrajDataFileManagement reopened = new TrajDataFileManagement(dir);
		// the last trajectory of the first file
		Trajectory third = reopened.getTrajectoryByID("00000000030000000000");
		assertEquals("00000000030000000000", third.getTrajID());
		assertEquals(3, third.size());
		// Trajectory 3 starts at lng 119, so its third point is 119.002.
		assertEquals(119.002, third.getTrajPtList().get(2).getLng(), 1e-9);
		Trajectory fourth = reopened.getTrajectoryByID("00000000040000000000");
		assertEquals(120.0, fourth.getTrajPtList().get(0).getLng(), 0);
		// An ID stored in no file gives null.
		assertNull(reopened.getTrajectoryByID("00000000050000000000"));
	}
}
