/*
 * Stores spatial objects in a quadtree over a fixed area, answers rectangle and circle range
 * queries, and runs a density-based clustering on top of the tree. An insert descends from the
 * root to the leaf whose box holds the object's MBR and appends the object there. That leaf then
 * splits into four quadrants, recursively, while it holds more than the density threshold. Queries
 * descend only into nodes whose boxes meet the query shape, and they keep only the leaf entries
 * that lie wholly inside it. Clustering keeps its state in each object's reservation string, seeds
 * clusters from the centers of non-empty leaves (deepest first), grows them through repeated
 * neighborhood queries, and writes the clustered points to a JSON file.
 */
package traj.database.management.index;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import traj.util.Circle;
import traj.util.Cluster;
import traj.util.Point;
import traj.util.Rectangle;
import traj.util.SpatialObject;

/**
 * Quadtree over a fixed initial area. A leaf splits into four children once it holds more than
 * densityThreshold entries not all at one position, and only leaves hold entries.
 */
public class QuadTreeIndex<E extends SpatialObject> extends SpatialIndex<E>{
	//成员变量
	private Rectangle initialArea;
	/**
	 * The root covers the whole initial area and is split in place, so this reference never
	 * changes after construction.
	 */
	private QuadTreeNode root;
	/**
	 * A leaf with more than this many entries is split; clustering also reuses this value as the
	 * minimum neighborhood size and the minimum cluster size.
	 */
	private int densityThreshold;
	
	//构造函数
	public QuadTreeIndex(Rectangle initialArea, int densityThreshold){
		this.initialArea = initialArea;
		this.root = new QuadTreeNode(new QuadTreeRectangle(initialArea));
		this.densityThreshold = densityThreshold;
	}
	
	/**
	 * 对外接口，完成数据插入功能
	 */
	@Override
	public void insert(E spatialObject) {
		// Only objects whose MBR has the same longitude on its left and right edge are indexed;
		// any other object is reported on standard output and not stored.
		if(spatialObject.MBR().getLowerRightPt().getLng() != spatialObject.MBR().getUpperLeftPt().getLng()){
			System.out.println("暂不支持该种空间对象");
		}
		else{
			// Containment includes the boundary, so an object lying on the edge of the initial
			// area is accepted; anything reaching outside it is reported and dropped.
			if(new QuadTreeRectangle(this.initialArea).isContaining(new QuadTreeRectangle(spatialObject.MBR())))
				insert(new QuadTreeEntry(spatialObject));
			else{
				System.out.println("超出范围！");
			}
		}
	}

	/**
	 * 内部实现插入功能
	 */
	private void insert(QuadTreeEntry entry) {
		//找到四叉树中存放该数据的候选块
		QuadTreeNode candNode = root.findLeaf(entry);
		// The entry is added before the split attempt so that splitData redistributes it together
		// with the leaf's existing entries.
		candNode.addData(entry);
		//尝试分裂可能存在递归分裂的情况
		candNode.splitNode(densityThreshold);
	}
	
	@Override
	public List<E> queryRange(Rectangle queryArea) {
		List<E> result = new ArrayList<E>();
		ArrayList<QuadTreeEntry> al = new ArrayList<QuadTreeEntry>();
		// The result holds only objects whose MBR lies wholly inside queryArea, with contact on
		// the boundary counting as inside.
		search(this.root, new QuadTreeRectangle(queryArea), al);
		for(int i = 0; i < al.size(); i++){
			result.add(al.get(i).getSpatialObject());
		}
		return result;
	}

	@Override
	public List<E> queryNeighborhood(E spatialObject, double threshold) {
		// The neighborhood is centered on the middle of the object's MBR; for example, an MBR
		// spanning lng 2 to 6 and lat 4 to 8 gives the center (4, 6).
		Point point = new Point(((spatialObject.MBR().getMaxLng() + spatialObject.MBR().getMinLng())/2), ((spatialObject.MBR().getMaxLat() + spatialObject.MBR().getMinLat())/2));
		Circle queryArea = new Circle(threshold, point);
		ArrayList<QuadTreeEntry> al = new ArrayList<QuadTreeEntry>();
		List<E> result =  new ArrayList<E>();
		searchByCirlce(this.root, queryArea, al);//queryArea为圆，且半径等于threshold
		for(int i = 0; i < al.size(); i++){
			// An entry is dropped only when all four MBR coordinates equal those of the query
			// object, so the object itself and any other object at exactly its position are left
			// out.
			if(al.get(i).getMBR().getUpperLeftPt().getLat() != spatialObject.MBR().getUpperLeftPt().getLat()
					|| al.get(i).getMBR().getUpperLeftPt().getLng() != spatialObject.MBR().getUpperLeftPt().getLng()
					|| al.get(i).getMBR().getLowerRightPt().getLat() != spatialObject.MBR().getLowerRightPt().getLat()
					|| al.get(i).getMBR().getLowerRightPt().getLng() != spatialObject.MBR().getLowerRightPt().getLng())
				result.add(al.get(i).getSpatialObject());
		}
		return result;
	}
	
	/**
	 * 查找四叉树，收集被圆形区域完全包含的数据项，圆形“区域”查询。
	 */
	private void searchByCirlce(QuadTreeNode currentNode, Circle circle, ArrayList<QuadTreeEntry> result){
		// The circle test on a node's box prunes whole subtrees; at a leaf, an entry is kept only
		// when the circle's containment test accepts its whole MBR.
		if(circle.isIntersectWithRect(currentNode.getBox())){
			if(currentNode.getIsLeaf()){
				for(QuadTreeEntry entry : currentNode.getData()){
					if(circle.isContainRect(entry.getMBR()))
						result.add(entry);
				}
			}
			else{
				// Internal nodes hold no data of their own (their data is null), so the walk reads
				// entries only at leaves.
				for(QuadTreeNode node : currentNode.getChildNodes() ){
					if(circle.isIntersectWithRect(node.getBox()))
						searchByCirlce(node, circle, result);
				}
			}
		}
	}
	
	/**
	 * 查找四叉树，收集被矩形区域完全包含的数据项，矩形区域查询。
	 */
	private void search(QuadTreeNode currentNode, QuadTreeRectangle rectangle, ArrayList<QuadTreeEntry> result){
		// A node whose box fails the crossing check is skipped together with its whole subtree.
		if(currentNode.getBox().isCrossingWith(rectangle)){
			if(currentNode.getIsLeaf()){
				for(QuadTreeEntry entry : currentNode.getData()){
					if(rectangle.isContaining(entry.getMBR()))
						result.add(entry);
				}
			}
			else{
				for(QuadTreeNode node : currentNode.getChildNodes() ){
					if(node.getBox().isCrossingWith(rectangle))
						search(node, rectangle, result);
				}
			}
		}
	}
	
	/**
	 * 用于寻找四叉树中的所有叶子节点，Key为叶子节点，value为层次
	 */
	private Map<QuadTreeNode, Integer> findAllLeaf(QuadTreeNode node, int height){
		// A fresh map is built at each level and merged upward; nodes are keyed by identity, since
		// QuadTreeNode does not override equals or hashCode.
		Map<QuadTreeNode, Integer> allLeaf = new HashMap<QuadTreeNode, Integer>();
		if(node.getIsLeaf())
			allLeaf.put(node, height);
		else{
			// Every internal node has exactly four children, so depth grows by one per level; with
			// the root at 1, the children of a once-split root are recorded at 2.
			height += 1;
			allLeaf.putAll(findAllLeaf(node.getChildNodes().get(0), height));
			allLeaf.putAll(findAllLeaf(node.getChildNodes().get(1), height));
			allLeaf.putAll(findAllLeaf(node.getChildNodes().get(2), height));
			allLeaf.putAll(findAllLeaf(node.getChildNodes().get(3), height));
		}
		return allLeaf;
	}
	
	/**
	 * 获取四叉树中所有密度不为0的叶子节点，按层次降序返回其中心点
	 */
	public List<Point> findDensityPeak(int amountThreshold, double radiusThreshold){
		List<Point> peaks = new ArrayList<Point>();
		
		Map<QuadTreeNode, Integer> allLeaf = findAllLeaf(this.root, 1);
		List<Map.Entry<QuadTreeNode, Integer>> list = new ArrayList<Map.Entry<QuadTreeNode, Integer>>(allLeaf.entrySet());
		//然后通过比较器来实现排序
		Collections.sort(list,new Comparator<Map.Entry<QuadTreeNode,Integer>>() {
		    //降序排序
			@Override
			public int compare(Map.Entry<QuadTreeNode, Integer> o1,Map.Entry<QuadTreeNode, Integer> o2) {
				// Comparing o2 to o1 sorts by depth, descending; the sort is stable, so leaves of
				// equal depth keep the HashMap's iteration order, which is unspecified.
				return o2.getValue().compareTo(o1.getValue());
			}
		});
		for(Map.Entry<QuadTreeNode, Integer> entry: list){
			// A split leaves behind empty leaves for quadrants that received no entries; these
			// contribute no peak.
			if (entry.getKey().getDensity() == 0)
				continue;
			Point point = entry.getKey().getCenter();
			// The "center" tag makes getCluster expand this point regardless of its own neighbor
			// count and keep the point itself out of the cluster.
			point.setReservation( "center");
			peaks.add(point);
		}
	
		return peaks;
	}
	
	/**
	 * 密度聚类算法
	 */
	@SuppressWarnings("unchecked")
	public List<Cluster<E>> clustering( int amountThreshold, double radiusThreshold){
		//0.将四叉树中所有数据点标记为未访问
		for(QuadTreeNode leaf : findAllLeaf(this.root, 1).keySet()){
			// Only leaves hold data, so walking the leaf data resets every object stored through
			// the tree.
			for(QuadTreeEntry entry : leaf.getData()){
				entry.getSpatialObject().setReservation("unvisited");
			}
		}
		
		//1.扫描四叉树，找出所有数据点中的密度峰值点
		List<Point> densityPeak = findDensityPeak(amountThreshold, radiusThreshold);
		
		
		//2.对于每一个核心点构造簇
		List<Cluster<E>> clusters = new ArrayList<Cluster<E>>();
		List<E> spatialObjectsList = new ArrayList<E>();
		int count = 0;
		for(Point point : densityPeak){
			E spatialObject = (E) point;
			// At most amountThreshold clusters are built.
			if(count >= amountThreshold)
				break;
			// minPts is densityThreshold, so the same number both splits leaves and decides
			// whether a neighborhood is dense.
			spatialObjectsList = getCluster(spatialObject, this.densityThreshold, radiusThreshold);
			// Only kept clusters, those with at least densityThreshold members, count toward
			// amountThreshold.
			if(spatialObjectsList.size() >= this.densityThreshold ){
				Cluster<E> cluster = new Cluster<E>(spatialObjectsList);
				clusters.add(cluster);
				count ++;
			} 
			else{
				// Members of a rejected cluster are set back to "unvisited", so a later peak can
				// claim them.
				for(E tempSpatialObject : spatialObjectsList){
					tempSpatialObject.setReservation("unvisited");
			}
			}
		}
		
		//将所有聚类产生的数据点写入到result.json文件中	
		List<JSONObject> points = new ArrayList<JSONObject>();
		// Each clustered object is written with its lat and lng, read through a cast to Point,
		// into one JSON object holding a points array.
		for(Cluster<E> tempcluster : clusters){
			for(E temp : tempcluster.getSpatialObjectList()){
				JSONObject tempjson = new JSONObject();
				try {
					tempjson.put("lat", ((Point)temp).getLat());
					tempjson.put("lng", ((Point)temp).getLng());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				points.add(tempjson);
			}
		}
		JSONObject json = new JSONObject();
		try {
			json.put("points", points);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
            // FileWriter replaces the file on every call; an IOException is printed, and the
            // clusters are still returned.
            FileWriter fw = new FileWriter("F:\\TOOLS\\tomcat\\tomcat-9.0\\webapps\\TEST\\testIndex\\data\\result.json");
            fw.write(json.toString());
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		return clusters;
		
	}
	
	/**
	 * 参考伪代码生成簇
	 */
	private List<E> getCluster(E spatialObject, int minPts, double radiusThreshold){
		List<E> minCluster = new ArrayList<E>(); //neighborhood
		List<E> cluster = new ArrayList<E>();  //Cluster结点集
		List<E> NCluster = new ArrayList<E>();  //S结点集
		
		// Only a seed tagged "center" or an object that is still "unvisited" is processed; for a
		// "visited" or "noise" object, the returned list is empty.
		if (spatialObject.getReservation().equals("center") || spatialObject.getReservation().equals("unvisited")) {// 当前位置的状态为未标记
			minCluster = queryNeighborhood(spatialObject, radiusThreshold);// 查询空间点P的Eps领域内存在的点个数

			// NCluster is the work queue of candidate members; it starts as the neighborhood and
			// grows as dense members are found.
			NCluster.addAll(minCluster);// 将引用未知的空间点P的领域内的点并入集合S
			// A "center" seed expands even with fewer than minPts neighbors, while an unvisited
			// object needs at least minPts; with minPts 3, an object that has 2 neighbors is
			// marked noise instead.
			if (minCluster.size() >= minPts || spatialObject.getReservation().equals("center"))// 满足密度条件，则该点为核心点，扩张以p为核心点的簇
			{
				// A peak center is a newly built point, not a stored object, so it is left out of
				// the cluster.
				if (!(spatialObject.getReservation().equals("center"))) {
					cluster.add(spatialObject);// 将核心点P并入簇C
					spatialObject.setReservation("visited");
				}
				// The loop reads NCluster.size() on each pass, so neighbors appended inside the
				// loop are visited too; repeated objects are skipped by the "visited" check.
				for (int i = 0; i < NCluster.size(); i++) {
					if (NCluster.get(i).getReservation().equals("visited"))
						continue;
					else if (NCluster.get(i).getReservation().equals("unvisited")) {// 如果该点未被访问
						// A member with at least minPts neighbors of its own extends the queue; a
						// member with fewer still joins the cluster but adds no one.
						List<E> temp = queryNeighborhood(NCluster.get(i), radiusThreshold);
						if (temp.size() >= minPts)
							NCluster.addAll(temp);// 将该点邻域的点并入集合S
						cluster.add(NCluster.get(i));// 将该点并入簇C
					} else // 如果该点尚未归于任何簇
						cluster.add(NCluster.get(i));// 将噪声点P并入簇C，但可能出现在簇边缘
					NCluster.get(i).setReservation("visited");
				}
			} else {
				spatialObject.setReservation("noise");// 对于已被标记为噪声的点，可能存在于另一个簇的边界上
			}
		}
		return cluster;
	}
	
	/************************************************************************************************
	 *									四叉树节点
	 ************************************************************************************************/
	class QuadTreeNode{
		/**
		 * The area this node covers; a split gives its children the four quarters produced by
		 * splitBox.
		 */
		private QuadTreeRectangle box;
		//四叉树结构，只需要声明一个List对象，该List在内存中最多存放4个子结点
		private List<QuadTreeNode> childNodes;
		/**
		 * The entries of a leaf; set to null once the node splits, so read it only while
		 * getIsLeaf() is true.
		 */
		private List<QuadTreeEntry>data;
		private QuadTreeNode parent;
		/**
		 * The number of entries held: addData increments it, setData resets it to the list size,
		 * and clear zeroes it.
		 */
		private int density;
		private boolean isLeaf;
		
		public 	QuadTreeNode(){
			this.box = new QuadTreeRectangle();
			this.childNodes = new ArrayList<QuadTreeNode>();
			this.data = new ArrayList<QuadTreeEntry>();
			this.isLeaf = true;
		}
		
		/**
		 * Shares the box, child list and data list of node by reference; density and parent are
		 * not carried over.
		 */
		public QuadTreeNode(QuadTreeNode node){
			this.box = node.box;
			this.childNodes = node.childNodes;
			this.data = node.data;
			this.isLeaf = node.isLeaf;
		}
		
		public QuadTreeNode(QuadTreeRectangle box){
			this.box = box;
			this.childNodes = new ArrayList<QuadTreeNode>();
			this.data = new ArrayList<QuadTreeEntry>();
			this.isLeaf = true;
		}
		
		public void addData(QuadTreeEntry entry){
			this.data.add(entry);
			this.density++;
		}
		
		/**
		 * 寻找到待插入结点所属的结点
		 */
		public QuadTreeNode findLeaf(QuadTreeEntry entry){
			//插入数据没有越界的情况下
			QuadTreeNode candNode = new QuadTreeNode();
			// Children are tried in the order first, third, second, fourth; because containment
			// includes edges, a point at (5, 5) in box (0,10)-(10,0) lies in all four quadrants
			// and goes to the first, the same choice splitData makes.
			if(isContaining(entry)){
				if(getIsLeaf()){
					candNode = this;
				}
				else if(getFirstQuadChildNode().isContaining(entry)){
					if(getFirstQuadChildNode().getIsLeaf())
						candNode = getFirstQuadChildNode();
					else
						candNode = getFirstQuadChildNode().findLeaf(entry);
				}

				else if(getThirdQuadChildNode().isContaining(entry)){
					if(getThirdQuadChildNode().getIsLeaf())
						candNode = getThirdQuadChildNode();
					else
						candNode = getThirdQuadChildNode().findLeaf(entry);
				}
			
				else if(getSecondQuadChildNode().isContaining(entry)){
					if(getSecondQuadChildNode().getIsLeaf()){
						candNode = getSecondQuadChildNode();
					}
					else{
						candNode = getSecondQuadChildNode().findLeaf(entry);
					}
				}					
				
				else if(getForthQuadChildNode().isContaining(entry)){
					if(getForthQuadChildNode().getIsLeaf())
						candNode = getForthQuadChildNode();
					else
						candNode = getForthQuadChildNode().findLeaf(entry);
				}
					
			}
			return candNode;
		}
		
		public boolean isContaining(QuadTreeEntry entry){
			boolean flag = false;
			if(this.getBox().isContaining(entry.getMBR()))
				flag = true;
			return flag;
		}
		
		public void splitNode(int densityThreshold){
			// Splitting recurses into every child that is still above the threshold. A leaf
			// holding at most densityThreshold entries stays a leaf, and so does one whose entries
			// all lie at the same position, since no split can separate them.
			if(getDensity() > densityThreshold && isSplittable()){
				List<QuadTreeNode> childNodes = new ArrayList<QuadTreeNode>();
				// Boxes and data come from the same current box, so each child's entries fit its
				// box.
				List<QuadTreeRectangle> childBoxs = getBox().splitBox();
				List<List<QuadTreeEntry>> childDatas = splitData();
				QuadTreeNode childNodeForFirst = new QuadTreeNode(childBoxs.get(0));
				QuadTreeNode childNodeForSecond = new QuadTreeNode(childBoxs.get(1));
				QuadTreeNode childNodeForThird = new QuadTreeNode(childBoxs.get(2));
				QuadTreeNode childNodeForForth = new QuadTreeNode(childBoxs.get(3));
				childNodeForFirst.setData(childDatas.get(0));
				childNodeForSecond.setData(childDatas.get(1));
				childNodeForThird.setData(childDatas.get(2));
				childNodeForForth.setData(childDatas.get(3));
				childNodeForFirst.setParent(this);
				childNodeForSecond.setParent(this);
				childNodeForThird.setParent(this);
				childNodeForForth.setParent(this);
				childNodes.add(childNodeForFirst);
				childNodes.add(childNodeForSecond);
				childNodes.add(childNodeForThird);
				childNodes.add(childNodeForForth);
				// Children must be installed before the recursive splits below reach them through
				// getChildNodes; clear then nulls data, zeroes density and marks the node
				// internal, leaving the children in place.
				setChildNodes(childNodes);
				clear();
				
				//当完成横纵切割之后，对四个子区域构成的子区域进行分裂
				getFirstQuadChildNode().splitNode(densityThreshold);
				getSecondQuadChildNode().splitNode(densityThreshold);
				getThirdQuadChildNode().splitNode(densityThreshold);
				getForthQuadChildNode().splitNode(densityThreshold);

			}
		}
		
		/**
		 * 数据位置不完全相同时，分裂才能将其分开
		 */
		private boolean isSplittable(){
			// Every entry is compared with the first one; an empty leaf loops zero times and
			// counts as unsplittable.
			for(QuadTreeEntry entry : getData()){
				if(!entry.getMBR().isOverlappedCompletely(getData().get(0).getMBR()))
					return true;
			}
			return false;
		}
		
		private void clear(){
			this.data = null;
			this.density = 0;
			this.isLeaf = false;
		}
		
		//对区域进行分裂，同时将square中的数据也要放到在各个子区域内
		private List<List<QuadTreeEntry>> splitData(){
			List<List<QuadTreeEntry>> childDatas = new ArrayList<List<QuadTreeEntry>>();
			List<QuadTreeEntry> childDataForFirst = new ArrayList<QuadTreeEntry>();
			List<QuadTreeEntry> childDataForSecond = new ArrayList<QuadTreeEntry>();
			List<QuadTreeEntry> childDataForThird = new ArrayList<QuadTreeEntry>();
			List<QuadTreeEntry> childDataForForth = new ArrayList<QuadTreeEntry>();
			List<QuadTreeRectangle> childBoxs = getBox().splitBox();
			for(QuadTreeEntry entry : getData()){
				if(childBoxs.get(0).isContaining(entry.getMBR()))
					childDataForFirst.add(entry);
				else if(childBoxs.get(2).isContaining(entry.getMBR()))
					childDataForThird.add(entry);
				else if(childBoxs.get(1).isContaining(entry.getMBR()))
					childDataForSecond.add(entry);
				else if(childBoxs.get(3).isContaining(entry.getMBR()))
					childDataForForth.add(entry);
			}
			childDatas.add(childDataForFirst);
			childDatas.add(childDataForSecond);
			childDatas.add(childDataForThird);
			childDatas.add(childDataForForth);
			return childDatas;
		}
		
		//获取该结点的中心点坐标
		public Point getCenter(){
			// The center is the midpoint of the two corners; box (0,10)-(10,0) gives lng 5 and lat
			// 5, and Point takes lng before lat here.
			double lng = (this.box.getUpperLeftPt().getLng() + this.box.getLowerRightPt().getLng()) / 2;
			double lat = (this.box.getUpperLeftPt().getLat() + this.box.getLowerRightPt().getLat()) / 2;
			return new Point(lng,lat);
		}
		
		public QuadTreeRectangle getBox() {
			return box;
		}

		public void setBox(QuadTreeRectangle box) {
			this.box = box;
		}

		public QuadTreeNode getParent() {
			return parent;
		}

		public void setParent(QuadTreeNode parent) {
			this.parent = parent;
		}

		public int getDensity() {
			return density;
		}

		public void setDensity(int density) {
			this.density = density;
		}

		public List<QuadTreeEntry> getData() {
			return data;
		}

		public void setData(List<QuadTreeEntry> data) {
			this.data = data;
			// Density follows the list that is passed in, so a child created by a split starts
			// with the right count.
			this.density = data.size();	
		}

		public List<QuadTreeNode> getChildNodes() {
			return childNodes;
		}

		public void setChildNodes(List<QuadTreeNode> childNodes) {
			this.childNodes = childNodes;
		}
		
		private QuadTreeNode getFirstQuadChildNode(){
			return getChildNodes().get(0);
		}
		
		private QuadTreeNode getSecondQuadChildNode(){
			return getChildNodes().get(1);
		}
		
		private QuadTreeNode getThirdQuadChildNode(){
			return getChildNodes().get(2);
		}
		
		private QuadTreeNode getForthQuadChildNode(){
			return getChildNodes().get(3);
		}

		public boolean getIsLeaf() {
			return isLeaf;
		}

		public void SetIsLeaf(boolean isLeaf) {
			this.isLeaf = isLeaf;
		}
		
		@Override
		public String toString(){
			return getBox().toString();
		}
		

	}
	
	/************************************************************************************************
	 *									四叉树数据结点
	 ************************************************************************************************/
	class QuadTreeEntry{
		//空间对象
		private E spatialObject;
		//空间对象的边框
		private QuadTreeRectangle MBR;
		
		public QuadTreeEntry(){
			this.spatialObject=null;
			this.MBR=null;
		}
		
		public QuadTreeEntry(E spatialObject){
			this.spatialObject = spatialObject;
			// The MBR is converted once into a QuadTreeRectangle so that tree tests can call
			// isContaining on it directly.
			this.MBR = new QuadTreeRectangle(spatialObject.MBR());
		}
		
		
		public QuadTreeRectangle getMBR() {
			return MBR;
		}

		public void setMBR(QuadTreeRectangle MBR) {
			this.MBR = MBR;
		}

		public E getSpatialObject() {
			return spatialObject;
		}

		public void setSpatialObject(E spatialObject) {
			this.spatialObject = spatialObject;
			// The MBR is recomputed so it always matches the current object.
			this.MBR = new QuadTreeRectangle(spatialObject.MBR());
		}
		
	}
	
	/************************************************************************************************
	 *									四叉树区域
	 ************************************************************************************************/
	class QuadTreeRectangle extends Rectangle {

		//区域左上坐标
		private double lng1;
		/**
		 * The corners are kept in these fields because splitBox reads them; the no-argument
		 * constructor leaves all four at zero.
		 */
		private double lat1;
		//区域右下边框
		private double lng2;
		private double lat2;

		public QuadTreeRectangle(){
			super();
		}
		
		public QuadTreeRectangle(double lng1, double lat1, double lng2, double lat2){
			super(lng1, lat1, lng2, lat2);
			this.lng1 = lng1;
			this.lat1 = lat1;
			this.lng2 = lng2;
			this.lat2 = lat2;
		}
		
		public QuadTreeRectangle(Rectangle rectangle) {
			super(rectangle);
			this.lng1 = rectangle.getUpperLeftPt().getLng();
			this.lat1 = rectangle.getUpperLeftPt().getLat();
			this.lng2 = rectangle.getLowerRightPt().getLng();
			this.lat2 = rectangle.getLowerRightPt().getLat();
		}

		//对四叉树中的区域进行分裂
		public List<QuadTreeRectangle> splitBox(){
			List<QuadTreeRectangle> childBoxs = new ArrayList<QuadTreeRectangle>();
			// In index order the quadrants are upper-right, upper-left, lower-left, lower-right;
			// for corners (0,10) and (10,0) they are (5,10)-(10,5), (0,10)-(5,5), (0,5)-(5,0) and
			// (5,5)-(10,0).
			QuadTreeRectangle boxForFirstQuadrant = new QuadTreeRectangle((lng1+lng2)/2,lat1,lng2,(lat1+lat2)/2);
			QuadTreeRectangle boxForSecendQuadrant = new QuadTreeRectangle(lng1,lat1,(lng1+lng2)/2,(lat1+lat2)/2);
			QuadTreeRectangle boxForThirdQuadrant = new QuadTreeRectangle(lng1,(lat1+lat2)/2,(lng1+lng2)/2,lat2);
			QuadTreeRectangle boxForForthQuadrant = new QuadTreeRectangle((lng1+lng2)/2,(lat1+lat2)/2,lng2,lat2);
			childBoxs.add(boxForFirstQuadrant);
			childBoxs.add(boxForSecendQuadrant);
			childBoxs.add(boxForThirdQuadrant);
			childBoxs.add(boxForForthQuadrant);
			return childBoxs;
		}
		
		//判断rectangle 是否包含于结点的包围范围内
		//包含等于也算作包含
		public boolean isContaining(QuadTreeRectangle rectangle){
			boolean isContaining = false;
			// Latitude falls from the upper-left corner to the lower-right, hence the reversed
			// latitude comparisons; equal edges count as contained, so adjacent quadrants both
			// contain points on their shared edge.
			if(rectangle.getUpperLeftPt().getLng() >= getUpperLeftPt().getLng()
					&& rectangle.getUpperLeftPt().getLat() <= getUpperLeftPt().getLat()
					&& rectangle.getLowerRightPt().getLng() <= getLowerRightPt().getLng()
					&& rectangle.getLowerRightPt().getLat() >= getLowerRightPt().getLat())
				isContaining = true;
			return isContaining;
		}

	}
}
