/*
 * Computes the direction from point A to point B as a counterclockwise angle from east, in degrees
 * from 0 up to 360, using metre-based legs rather than raw degree differences.
 */
package traj.processing;

import traj.util.Point;

public class Azimuth {
	/**
	 * 计算两点组成的线段AB与正东方向的夹角（逆时针方向）
	 * 建立坐标原点为A，纵坐标为纬度增加方向即正北
	 * 横坐标正方是纬度不变的东方
	 * 返回的角度范围为0到360度
	 * */
	public static double compAzimuthAngle(Point pa, Point pb)
	{
		double azimuthAngle=0;
		double relativeAbscissa=(pb.getLng()-pa.getLng());
		double relativeOrdinate=(pb.getLat()-pa.getLat());
		// This corner point has B's longitude and A's latitude, so its metre distances to A and B
		// are the east and north legs of a right triangle. Each leg's sign is taken from the raw
		// degree difference.
		Point point = new Point(pb.getLng(),pa.getLat());
		double abscissa=Distance.compMeterDistance(pa,point);
		double ordinate=Distance.compMeterDistance(pb,point);
		relativeAbscissa=relativeAbscissa>=0?abscissa:-abscissa;
		relativeOrdinate=relativeOrdinate>=0?ordinate:-ordinate;
		if (relativeOrdinate>= 0)
		{
			azimuthAngle = Math.atan2(relativeOrdinate, relativeAbscissa);
		}
		else
		{
			// Adding a full turn maps a negative atan2 result into the upper half of the range,
			// e.g. -90 degrees becomes 270.
			azimuthAngle = 2 * Math.PI + Math.atan2(relativeOrdinate, relativeAbscissa);
		}
		return azimuthAngle*180/Math.PI;
	}
	
	

}
