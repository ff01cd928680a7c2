import java.sql.Timestamp;

import traj.database.io.TrajDataFileConfiguration;
import traj.database.management.TrajDataFileManagement;
import traj.processing.PointSetExtraction;
import traj.util.Point;

/**
 * Reads src/configuration1.txt, imports its source file into its data-file folder and prints the
 * point of every stored trajectory at the time given as the argument.
 */
public class Example {
	public static void main(String[] args) {
		TrajDataFileConfiguration tdfc = new TrajDataFileConfiguration("src/configuration1.txt");
		TrajDataFileManagement tdfm = new TrajDataFileManagement(tdfc.getTrajDataFilesDir());
		// Passing true empties the data-file folder first, so every run holds only this source
		// file; the pattern must match the source file's times.
		tdfm.importTrajData(true, tdfc.getSrcTrajFile(), tdfc.getDataFileSize(), tdfc.getBlock(),
				tdfc.isAligned(), tdfc.getDPThreshold(), "yyyy-MM-dd HH:mm:ss");
		// Timestamp.valueOf needs the argument as yyyy-mm-dd hh:mm:ss and throws
		// IllegalArgumentException otherwise.
		for (Point point : PointSetExtraction.extract(Timestamp.valueOf(args[0]))) {
			System.out.println(point);
		}
	}
}
