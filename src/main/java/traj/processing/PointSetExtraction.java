/*
 * Collects each trajectory's location at one given time across all data files in the configured
 * directory. Files are read one after another with TrajDataFileInput, trajectory by trajectory.
 * Each resulting point is tagged with its trajectory's ID.
 */
package traj.processing;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import traj.database.io.TrajDataFile;
import traj.database.io.TrajDataFileConfiguration;
import traj.database.io.TrajDataFileInput;
import traj.database.management.TrajDataFileManagement;
import traj.util.Point;
import traj.util.Trajectory;

/**
 * 对轨迹数据按照时间进行采样
 */
public class PointSetExtraction {
	
	/**
	 * 配置文件获得轨迹文件夹目录，获得其下所有文件并遍历，输出某一时刻的点集
	 * @param time 时刻
	 * @return 指定时刻的点集
	 */
	public static List<Point> extract(Timestamp time) {
		List<Point> pointList = new ArrayList<>();
		// The configuration path is relative, so it resolves against the process's working
		// directory.
		TrajDataFileConfiguration tdfc = new TrajDataFileConfiguration("src/configuration1.txt");		
		TrajDataFileManagement tdfm = new TrajDataFileManagement(tdfc.getTrajDataFilesDir());
		List<TrajDataFile> tdfList = tdfm.getTrajDataFileList();
		
		for(TrajDataFile tdf : tdfList) {
			TrajDataFileInput tdfi = new TrajDataFileInput(tdf);
			while(tdfi.hasNextTrajectory()) {
				Trajectory trajectory = tdfi.readTrajectory();
				Point point = trajectory.getLocation(time);
				// The point's id is overwritten with the trajectory ID, so each point in the
				// returned list can be traced to its source trajectory.
				point.setId(trajectory.getTrajID());
				pointList.add(point);
			}
		}
		return pointList;
	}
}
