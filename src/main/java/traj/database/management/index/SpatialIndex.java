/*
 * Declares what a spatial index offers: inserting objects, returning those inside a rectangle, and
 * returning those within a radius of a given object.
 */
package traj.database.management.index;

import java.util.List;

import traj.util.Rectangle;
import traj.util.SpatialObject;

public abstract class SpatialIndex<E extends SpatialObject> {
		
	public abstract void insert(E spatialObject);
	
	/**
	 * 范围查询，参数为查询矩形区域
	 */
	public abstract List<E> queryRange(Rectangle queryArea);
	
	/**
	 * 近邻查询，第一个参数spatialObject为邻域中心点，第二个参数为半径
	 */
	public abstract List<E> queryNeighborhood(E spatialObject, double threshold);

	
	
}
