/*
 * Measures the Hausdorff distance between two clusters. For each object, the nearest object in the
 * other cluster is found; the largest such gap is taken in each direction, and the larger of the
 * two directions is returned.
 */
package traj.processing;

import traj.util.Cluster;
import traj.util.SpatialObject;

public class HausdorffDistance {
	public static <E extends SpatialObject> double compDistHausdorff(Cluster<E> c1,Cluster<E> c2){
		double hausdorffDistance=0;
		hausdorffDistance= Math.max(getIndiHausdorffDistance(c1, c2), getIndiHausdorffDistance(c2, c1));
		// Double.MIN_VALUE is the smallest positive double and serves as the starting maximum. If
		// it survives both directions, for example when the clusters are empty, the result is
		// reported as 0.
		if (hausdorffDistance==Double.MIN_VALUE) 
		{
			hausdorffDistance=0.0;
		}
		return hausdorffDistance;
		
	}
	private static <E extends SpatialObject> double getIndiHausdorffDistance(Cluster<E> c1,Cluster<E> c2){
		double indiDistance=Double.MIN_VALUE;
		double tempDistance;
		for(E a:c1.getSpatialObjectList()){
			tempDistance=getDistance(a, c2);
			if (indiDistance<tempDistance) {
				indiDistance=tempDistance;
			}
		}
		return indiDistance;
	}
	private static <E extends SpatialObject> double getDistance(E spatialObject,Cluster<E> c){
		// Against an empty cluster, this returns Double.MAX_VALUE.
		double distance=Double.MAX_VALUE,tempDistance;
		for(SpatialObject a:c.getSpatialObjectList())
		{
			tempDistance=a.compDistance(spatialObject);
			if (distance> tempDistance) 
			{
				distance=tempDistance;
			}
		}
		return distance;
	}
}
