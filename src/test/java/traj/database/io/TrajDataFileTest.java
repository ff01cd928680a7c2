/*
 * Creates a data file with a 128-byte aligned block and reads its header back through a second
 * instance, then checks where data starts for other block settings.
 */
package traj.database.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrajDataFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createsADataFileAndReadsItsHeaderBack() {
		String path = folder.getRoot() + "/00000000000000000007.tdf";
		TrajDataFile tdf = new TrajDataFile(path, 128, true);
		assertFalse(tdf.exists());
		tdf.createTrajDataFile(1);
		assertTrue(tdf.exists());
		// Free size is the 16 MiB signature offset minus the 128-byte free offset.
		assertEquals(16 * 1024 * 1024 - 128, tdf.getFreeSize());

		TrajDataFile read = new TrajDataFile(path);
		assertEquals(128, read.getTrajDataOffset());
		assertEquals(128, read.getFreeOffset());
		assertEquals(16 * 1024 * 1024, read.getSignatureOffset());
		assertEquals(16 * 1024 * 1024, read.getSize());
		assertEquals(128, read.getBlock());
		assertTrue(read.isAligned());
		assertEquals(0, read.getTrajNum());
		assertEquals("00000000000000000000", read.getPreFileCoding());
		// The current code is the file name without .tdf.
		assertEquals("00000000000000000007", read.getCurFileCoding());
		// Empty bounds start at the opposite extremes, so the first stored point replaces them.
		assertEquals(Double.MAX_VALUE, read.getMinLng(), 0);
		assertEquals(-Double.MAX_VALUE, read.getMaxLat(), 0);

		// a block under the 117-byte header puts the data at the first block boundary past it
		assertEquals(128, new TrajDataFile(folder.getRoot() + "/00000000000000000008.tdf", 64).getTrajDataOffset());
		TrajDataFile unaligned = new TrajDataFile(folder.getRoot() + "/00000000000000000009.tdf", false);
		// The default block is 4096, and it sets the data offset even when the file is not
		// aligned.
		assertEquals(4096, unaligned.getTrajDataOffset());
		assertFalse(unaligned.isAligned());
	}
}
