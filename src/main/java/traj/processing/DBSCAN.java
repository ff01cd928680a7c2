/*
 * Groups spatial objects into density-based clusters. Each object is tagged "unvisited" and loaded
 * into an R-tree index, then each object in turn seeds a cluster expansion driven by radius
 * queries on that index. The string tags on the objects are the state shared across calls. An
 * object tagged "visited" or "noise" is never used as a seed again. Each nonempty expansion
 * becomes one Cluster in the result.
 */
package traj.processing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import traj.database.management.index.RTreeIndex;
import traj.util.Cluster;
import traj.util.SpatialObject;

/**
 * DBSCAN聚类算法
 */
public class DBSCAN {
	
	/**
	 * Every tag is reset before indexing, so running dbscan again over the same objects starts
	 * from a clean state.
	 */
	private static <E extends SpatialObject> RTreeIndex<E> initial(Collection<E> spatialObjects)
	{
		RTreeIndex<E> rTreeIndex=new RTreeIndex<>();
		for(SpatialObject so:spatialObjects)
		{
			so.setReservation("unvisited");
		}
		// An empty collection is reported and leaves the index empty, so dbscan returns an empty
		// cluster list.
		if (spatialObjects.size()!=0)
		{
			for(E so:spatialObjects)
			{
				rTreeIndex.insert(so);
			}
		}
		else
		{
			System.out.println("数据集不能为空");
		}
		return rTreeIndex;
	}
	
	/**
	 * 以选定的对象为起点寻找聚类簇，并标记对象的访问状态
	 * 邻域内对象数目不足时将该对象标记为noise
	 * return 聚类簇元素列表，按元素识别的顺序存储
	 * */

	private static <E extends SpatialObject> List<E> getCluster(RTreeIndex<E> rTreeIndex, E spatialObject,int minPts,double radiusThreshold)
	{
		
		// Query results are compared against minPts minus one, e.g. minPts 4 accepts a
		// neighbourhood of 3 returned objects.
		minPts=minPts-1;
		List<E> minCluster=new ArrayList<>();
		List<E> cluster = new ArrayList<>();
		// NCluster is the growing frontier. Objects appended to it while the loop below reads its
		// size are expanded in the same pass.
		List<E> NCluster=new ArrayList<>();
		if((spatialObject.getReservation().equals("unvisited"))||(spatialObject.getReservation().equals(null)))
		{			
			minCluster=rTreeIndex.queryNeighborhood(spatialObject, radiusThreshold);
			NCluster.addAll(minCluster);
			if (minCluster.size()>=minPts)
			{
				cluster.add(spatialObject);	
				spatialObject.setReservation("visited");			
		        for (int i =0;i<NCluster.size();i++) 
		        {
		        	if (!NCluster.get(i).getReservation().equals("visited")) 
		    		{     			
		        		 if((NCluster.get(i).getReservation().equals("unvisited"))||(NCluster.get(i).getReservation().equals(null)))
			        	 {
		        			 List<E> temp2 = rTreeIndex.queryNeighborhood(NCluster.get(i),radiusThreshold);
		        		 
			        		 // Only neighbours whose own neighbourhood meets the threshold extend
			        		 // the frontier. The rest join the cluster as border members without
			        		 // being expanded.
			        		 if (temp2.size()>=minPts)
			        		 {
			        			 NCluster.addAll(temp2);
			        		 }
			        		 cluster.add(NCluster.get(i));
			        		 
			        	 }
		        		 else 
		        		 {
		        			 // Objects tagged "noise" are absorbed here as border members, since
		        			 // that tag only means they were too sparse to seed a cluster.
		        			 cluster.add(NCluster.get(i));
						} 
		        		 NCluster.get(i).setReservation("visited");
		        		
		    		}
		        }
		        return cluster;
			} 
			else 
			{
				// A seed with too few neighbours is tagged noise and yields an empty list, which
				// dbscan skips.
				spatialObject.setReservation("noise");			
			}			
		}
		return cluster;
	}
    
    /**
     * 
     * @param spatialObjects  待聚类数据集
     * @param minPts  核心对象邻域内的最少对象数目
     * @param radiusThreshold 领域阈值
     * @return 聚类簇列表
     */
    public static <E extends SpatialObject> List<Cluster<E>> dbscan(Collection<E> spatialObjects,int minPts,double radiusThreshold)
    {
    	List<Cluster<E>> clusters=new ArrayList<>();
    	RTreeIndex<E> rTreeIndex = initial(spatialObjects);
    	List<E> spatialObjectsList = new ArrayList<>();
    	for(E datum:spatialObjects)
    	{
    		// Objects already tagged "visited" or "noise" by an earlier expansion return an empty
    		// list here.
    		spatialObjectsList = getCluster(rTreeIndex, datum, minPts, radiusThreshold);
    		if (spatialObjectsList.size()>0) 
    		{
    			Cluster<E> cluster=new Cluster<>(spatialObjectsList);
        		clusters.add(cluster);        	
    		}
    	}
    	return clusters;
    }
    
  
	
}
