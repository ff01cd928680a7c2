/*
 * Writes a two-line comma-separated file to a temporary folder, then extracts columns by a list of
 * indices, checking that the list can both reorder and repeat columns.
 */
package traj.processing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrajDataExtractionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void extractsReordersAndRepeatsColumns() throws Exception {
		File src = folder.newFile("src.txt");
		Files.write(src.toPath(), Arrays.asList("1,116.3,39.9,2008-10-23 02:53:04", "2,116.4,39.8,2008-10-23 02:53:10"));
		File result = new File(folder.getRoot(), "result.txt");
		// Indices count from zero: 3 is the time, 0 the ID, 1 the lng, and the second 0 repeats
		// the ID.
		TrajDataExtraction.extractDataByCol(src.getPath(), "3,0,1,0", result.getPath());
		assertEquals(Arrays.asList("2008-10-23 02:53:04,1,116.3,1", "2008-10-23 02:53:10,2,116.4,2"),
				Files.readAllLines(result.toPath()));
	}
}
