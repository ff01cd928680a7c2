/*
 * Simplifies a trajectory with the Douglas-Peucker method, measuring distances in metres. A list
 * of boolean flags parallel to the points starts all true, and the recursive splitter clears the
 * flags of dropped points; the points still flagged form the simplified trajectory.
 * getDPTrajectories then cuts the original trajectory into pieces between consecutive kept points.
 */
package traj.processing;

import java.util.ArrayList;
import java.util.List;

import traj.util.Point;
import traj.util.Trajectory;

public class DP {
	
	/**
	 * This is a distance in metres. A span whose farthest point lies closer than this to its chord
	 * has its interior points dropped.
	 */
	private double DPThreshold;
	
	public DP(double DPThreashold) {
		this.DPThreshold = DPThreashold;
	}

	public Trajectory getDPTrajectory(Trajectory trajectory) {
		Trajectory result;
		List<Point> resultList = new ArrayList<Point>();
		List<Point> list ;
		List<Boolean> index;
		
		// A trajectory with one or two points is returned as the same object, unchanged.
		if (trajectory.size() > 2) 
		{
			list = trajectory.getTrajPtList();
			index = new ArrayList<Boolean>();
			for(int i = 0;i  < list.size();i++)
			{
				index.add(true);
			}
			
			DPBase(list, index, trajectory.getTrajPtList().get(0), trajectory.getTrajPtList().get(trajectory.size() - 1));
			for(int i = 0; i < list.size(); i ++)
			{
				if (index.get(i))
				{
					resultList.add(list.get(i));
				}
			}
			result = new Trajectory(resultList);
		}
		else
		{
			result = trajectory;
		}
		return result;
	}

	public List<Trajectory> getDPTrajectories(Trajectory trajectory)
	{
		List<Trajectory>resultlTrajectories = new ArrayList<Trajectory>();
		Trajectory result = getDPTrajectory(trajectory);
		int beginIndex;
		int endIndex;
		// The ID needs at least ten characters. Each piece ID is that ten-character prefix plus
		// the 1-based piece number zero-padded to ten digits, e.g. piece 3 gets 0000000003.
		String prefix=trajectory.getTrajID().substring(0, 10);
		String suffix;
		for (int i = 0; i < result.size() - 1; i++)
		{			
			// indexOf returns the position of the first equal point in the original list.
			beginIndex = trajectory.getTrajPtList().indexOf(result.getTrajPtList().get(i));
			endIndex = trajectory.getTrajPtList().indexOf(result.getTrajPtList().get(i + 1));
			suffix=(i+1)+"";
			while (suffix.length()<10) {
				suffix="0"+suffix;
			}
			// Each piece runs from one kept point through the next, inclusive, so neighbouring
			// pieces share their boundary point. subList returns a view of the original list.
			resultlTrajectories.add(new Trajectory(prefix+suffix,trajectory.getTrajPtList().subList(beginIndex, endIndex+1)));
		}             
		return resultlTrajectories;
	}
	
	private void DPBase(List<Point> trajectory, List<Boolean> index, Point start, Point end)
	{
		//采用递归方式对轨迹进行分割   index标记可用点  start开始   end 结束
		int firstPoint = trajectory.indexOf(start);
		int lastPoint = trajectory.indexOf(end);
		
		// Adjacent endpoints leave no interior point to test, which ends the recursion.
		if (lastPoint == firstPoint + 1) 
		{
			return;
		}

		List<Double> distance = new ArrayList<Double>();
		// Every point of the current sublist is measured, including the endpoints, which lie at
		// distance zero from their own chord.
		for (int i = 0; i < trajectory.size(); i++)
		{
			double dis = ptToLineDistance(trajectory.get(i), start, end);
			distance.add(dis);
		}
		
				
		double maxDistance = maxDistance(distance);
		if(maxDistance < DPThreshold)
		{
			// Flags strictly inside the current sublist are cleared. Both ends stay set, because
			// they are shared with the neighbouring spans.
			for (int i = 1; i < index.size() -1 ; i++)
			{
			  index.set(i, false);
			}
			return;
		}

		// The farthest point splits the span and is included in both recursive calls. Both calls
		// work on sublist views, so flag changes write through to the caller's index list.
		Point mid = trajectory.get(distance.indexOf(maxDistance));
		DPBase(trajectory.subList(0, distance.indexOf(maxDistance) + 1),index.subList(0, distance.indexOf(maxDistance) + 1),start,mid);
		DPBase(trajectory.subList(distance.indexOf(maxDistance), trajectory.size()),index.subList(distance.indexOf(maxDistance),index.size()) ,mid,end);
	}
	 
	/**
	 * 计算点到线的距离
	 * point：需要计算的点
	 * lineStart：线段的起点
	 * lineEnd：线段的终点
	 * */
	private double ptToLineDistance(Point point, Point lineStart, Point lineEnd)
	{
		double a = Distance.compMeterDistance(point, lineStart);
		double b = Distance.compMeterDistance(point, lineEnd);
		double c = Distance.compMeterDistance(lineStart, lineEnd);
		
		// Coincident line endpoints, as in a round trip, give the distance to that point.
		if(c == 0)
			{
				return a;
			}
		
		// Heron's formula gives the triangle's area from its three side lengths, and twice the
		// area over base c is the height. For example, sides 3, 4 and 5 with base 5 give area 6
		// and distance 2.4.
		double p = (a+ b + c)/2;
		double s = 0;
		s = Math.sqrt(p * (p - a)* (p - b)* (p - c));
		return (2 * s)/c;
	}
		
	private double maxDistance(List<Double> distance)
	{
		// The list must not be empty. On ties, the first maximum is kept, and the caller relies on
		// this when it finds the split point with indexOf.
		double maxDistance = distance.get(0);
		for (int i = 1; i < distance.size(); i ++)
		{
			if (distance.get(i) > maxDistance)
			{
				maxDistance = distance.get(i);
			}
		}
		return maxDistance;
	}
	

}
