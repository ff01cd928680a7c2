/*
 * Resamples a trajectory at fixed steps of timeInterval seconds, from startTime up to but not
 * including endTime. Longitude and latitude are interpolated linearly between the two samples that
 * bracket each step. Steps before the first sample repeat the first point, and steps after the
 * last sample repeat the last point. Times are converted between Timestamp, "yyyy-MM-dd HH:mm:ss"
 * strings and epoch milliseconds, and time order is decided by comparing strings.
 */
package traj.processing;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import traj.util.Point;
import traj.util.Trajectory;

public class LinearInterpolation {	
	
	public Trajectory getResultTrajectory(Trajectory traj, Timestamp startTime, Timestamp endTime, long timeInterval){

		return oneTrajectoryInterpolation(traj, startTime, endTime, timeInterval);
			
	}

	private Trajectory oneTrajectoryInterpolation(Trajectory oriTraj, Timestamp startTime, Timestamp endTime, long timeInterval) {
		Trajectory resultTrajectory = new Trajectory();
		resultTrajectory.setTrajID(oriTraj.getTrajID());
		
		int currentPoint = 0;
		int lastIndex = oriTraj.size() - 1;
		// String comparison serves as time order. Both string forms place fields from year down to
		// second at the same positions.
		String sampleStartTime = oriTraj.getTrajPtList().get(0).getTime().toString();
		String sampleEndTime = oriTraj.getTrajPtList().get(lastIndex).getTime().toString();
		String currentTime = startTime.toString();
		
		double startLng = oriTraj.getTrajPtList().get(0).getLng();
		double startLat = oriTraj.getTrajPtList().get(0).getLat();
		double endLng = oriTraj.getTrajPtList().get(lastIndex).getLng();
		double endLat = oriTraj.getTrajPtList().get(lastIndex).getLat();
		
		// If the whole window ends before the first sample, every step repeats the first point.
		if(endTime.toString().compareTo(sampleStartTime) < 0)
		{
			while(currentTime.compareTo(endTime.toString()) < 0)
			{
				resultTrajectory.append(new Point(startLng, startLat, Timestamp.valueOf(currentTime)));
				currentTime = dateAdd(currentTime, timeInterval);
			}
			return resultTrajectory;
		}
		
		// If the whole window starts after the last sample, every step repeats the last point.
		if(startTime.toString().compareTo(sampleEndTime) > 0)
		{
			while(currentTime.compareTo(endTime.toString()) < 0)
			{
				resultTrajectory.append(new Point(endLng, endLat, Timestamp.valueOf(currentTime)));
				currentTime = dateAdd(currentTime, timeInterval);
			}
			return resultTrajectory;
		}
		
		while(currentTime.compareTo(endTime.toString()) < 0)
		{
			// A step at or before the first sample time copies the first point and then advances
			// one interval.
			if(currentTime.compareTo(sampleStartTime) <= 0)
			{
				resultTrajectory.append(new Point(startLng,startLat,Timestamp.valueOf(currentTime)));
				currentTime = dateAdd(currentTime, timeInterval);
			}
			else if(currentTime.compareTo(sampleEndTime) > 0)
			{
				resultTrajectory.append(new Point(endLng,endLat,Timestamp.valueOf(currentTime)));
				currentTime = dateAdd(currentTime, timeInterval);
			}
			else
			{
				// This advances currentPoint until the sample time is at or past currentTime, then
				// interpolates between that sample and the one before it.
				while(currentPoint < lastIndex + 1 && currentTime.compareTo(endTime.toString()) < 0)
				{
					// The step lies at or before the current sample and after the one before it,
					// so those two samples bracket it. The step time advances while currentPoint
					// stays put, so several steps can fall in the same sample gap.
					if(currentTime.compareTo(oriTraj.getTrajPtList().get(currentPoint).getTime().toString()) <= 0)
					{
						resultTrajectory.append(getInterpolationPoint(oriTraj.getTrajPtList().get(currentPoint - 1),oriTraj.getTrajPtList().get(currentPoint), StringToDate(currentTime)));
						currentTime = dateAdd(currentTime, timeInterval);
					}
					else
					{
						// currentPoint only moves forward, which assumes the samples are in time
						// order. Once it passes the last sample, the outer loop takes over and
						// later steps copy the last point.
						currentPoint ++;
					}
				}
			}
		}
		return resultTrajectory;
	}
	
	private Point getInterpolationPoint(Point formerPoint,Point latterPoint,long currentTime)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Point point = null;
		try {
			// Both sample times are reparsed at second precision. The step's offset into the gap
			// gives the fraction, e.g. 10 s into a 40 s gap moves a quarter of the way. The method
			// returns null if parsing fails.
			long formarTime = sdf.parse(formerPoint.getTime().toString()).getTime();
			long laterTime = sdf.parse(latterPoint.getTime().toString()).getTime();
			double currentLng = (double)(currentTime - formarTime)/(laterTime - formarTime) * (latterPoint.getLng() - formerPoint.getLng()) + formerPoint.getLng();
			double currentLat = (double)(currentTime - formarTime)/(laterTime - formarTime) * (latterPoint.getLat() - formerPoint.getLat()) + formerPoint.getLat();
			currentLng = SplitAndRound(currentLng, 7);
			currentLat = SplitAndRound(currentLat, 7);
			// Formatting through the same pattern yields a string that Timestamp.valueOf accepts.
			point = new Point(currentLng,currentLat,Timestamp.valueOf(sdf.format(currentTime)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return point;
	}
	
	private String dateAdd(String date, long timeInteval)
	{
		long dateToLong = StringToDate(date);
		// The interval is in seconds and is scaled to milliseconds, e.g. 30 adds 30000 ms.
		return DateToString(dateToLong + timeInteval * 1000);
	}

	private String DateToString(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return  sdf.format(date);  
	}

	private long StringToDate(String date) {	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = 0;
		try {
			// parse reads from the start of the text and ignores trailing text, so a Timestamp
			// string with a fractional part still parses. On failure, the trace is printed and 0
			// is returned.
			time = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	private double SplitAndRound(double a, int n)
	{
		// The value is scaled, rounded, then scaled back, e.g. 116.12345678 with n = 7 gives
		// 116.1234568.
		a = a * Math.pow(10, n);
		return Math.round(a)/Math.pow(10, n);
	}
}
