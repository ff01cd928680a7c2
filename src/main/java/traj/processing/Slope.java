/*
 * Computes the slope from B to A in metres, north leg over east leg, and returns NaN when the east
 * leg is zero.
 */
package traj.processing;

import traj.util.Point;

public class Slope {
	public static double compSlope(Point pa, Point pb)
	{
		double y=pa.getLat()-pb.getLat();
		double x=pa.getLng()-pb.getLng();
		// As in Azimuth, the corner point gives metre legs whose signs follow the degree
		// differences, here measured from B to A.
		Point point = new Point(pb.getLng(),pa.getLat());
		double abscissa=Distance.compMeterDistance(pa,point);
		double ordinate=Distance.compMeterDistance(pb,point);
		x=x>=0?abscissa:-abscissa;
		y=y>0?ordinate:-ordinate;
		if (x== 0)
		{
			return Double.NaN;
		}
		else{
			return y/x;
		}
	}
	
}
