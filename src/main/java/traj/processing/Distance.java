/*
 * Gives other code the separation of two lng/lat points in metres through one static method that
 * keeps no state.
 */
package traj.processing;

import traj.util.Point;

public class Distance {
	/**
	 * 计算两个经纬度点之间的大圆距离（半正矢公式），单位：米
	 * 地球视为半径6378137米的球体，与Rectangle中经纬度和米的换算一致
	 * */
	public static double compMeterDistance(Point pa, Point pb)
	{
		double R = 6378137;
		double lat1 = Math.toRadians(pa.getLat());
		double lat2 = Math.toRadians(pb.getLat());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(pb.getLng() - pa.getLng());
		// Two points 0.001 degrees apart in longitude on the parallel 39 give about 86.5 m.
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * R * Math.asin(Math.sqrt(h));
	}

}
