/*
 * Parses src/configuration1.txt, found through the working directory, and checks each getter
 * against the values written in that file.
 */
package traj.database.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrajDataFileConfigurationTest {

	@Test
	public void readsTheShippedConfiguration() {
		TrajDataFileConfiguration tdfc = new TrajDataFileConfiguration("src/configuration1.txt");
		assertEquals("data/sample.txt", tdfc.getSrcTrajFile());
		assertEquals("data/tdf", tdfc.getTrajDataFilesDir());
		assertEquals(5.0, tdfc.getDPThreshold(), 0);
		assertEquals(1, tdfc.getDataFileSize());
		// 16777216 bytes is 16 MiB, the size other tests find in a file created with size 1.
		assertEquals(16777216, tdfc.getSizeBase());
		assertEquals(4096, tdfc.getBlock());
		assertTrue(tdfc.isAligned());
		assertEquals("data/statisticsSeg.txt", tdfc.getStatisticsSegFile());
	}
}
