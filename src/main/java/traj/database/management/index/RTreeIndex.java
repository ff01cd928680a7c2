/*
 * Keeps spatial objects in an in-memory R-tree whose nodes hold at most four items and whose
 * non-root nodes keep at least two, and answers rectangle and circle queries over it. Insertion
 * descends by least area enlargement to a leaf, then adds the entry or splits the leaf with a
 * quadratic seed-and-assign scheme. adjustTree then walks upward so a split can cascade to the
 * parent and, at the top, replace the root with a new node over the two halves. Every node and
 * entry carries an RTreeRectangle box; adding an item grows the node's box and pushes that growth
 * to ancestors through parent links, so any moved node must have its parent reset. Queries skip
 * subtrees whose boxes miss the query shape and return only entries lying wholly inside it.
 */
package traj.database.management.index;

import java.util.ArrayList;
import java.util.List;

import traj.processing.Distance;
import traj.util.Circle;
import traj.util.Point;
import traj.util.Rectangle;
import traj.util.SpatialObject;

public class RTreeIndex<E extends SpatialObject> extends SpatialIndex<E>{
	/**
	 * Starts as an empty leaf and is replaced by a fresh node whenever the old root splits.
	 */
	private RTreeNode root;



	public RTreeIndex() {
		super();
		root = new RTreeNode();
	}

	/**
	 * Depth-first collection of entries whose boxes lie wholly inside the rectangle, edges
	 * included; entries that only overlap it are not returned, and subtrees whose boxes do not
	 * cross it are skipped.
	 */
	private void search(RTreeNode currentNode,RTreeRectangle rectangle,ArrayList<RTreeEntry> result) {
		if(currentNode.getMBR().isCrossingWith(rectangle)) {
			if(currentNode.isLeaf()) {
				for (RTreeEntry entry : currentNode.getData()) {
					if(rectangle.isContaining(entry.getMBR()))
						result.add(entry);
				}
			} else
				for (RTreeNode node : currentNode.getChild()) {
					if(node.getMBR().isCrossingWith(rectangle))
						search(node,rectangle,result);
				}
		}
	}
	/**
	 * Same traversal as search but against a circle: nodes are visited when the circle's
	 * intersection test passes on their box, and entries are kept only when the circle's
	 * containment test accepts their whole box.
	 */
	private void searchByCirlce(RTreeNode currentNode,Circle circle,ArrayList<RTreeEntry> result) {
		if(circle.isIntersectWithRect(currentNode.getMBR())) {
			if(currentNode.isLeaf()) {
				for (RTreeEntry entry : currentNode.getData()) {
					if(circle.isContainRect(entry.getMBR()))
						result.add(entry);
				}
			} else
				for (RTreeNode node : currentNode.getChild()) {
					if(circle.isIntersectWithRect(node.getMBR()))
						searchByCirlce(node,circle,result);
				}
		}
	}
	/**
	 * Descends one level per call, taking the child whose box grows least to cover the rectangle,
	 * and on equal growth the child with the smaller area. Example: growths 5 and 3 pick the
	 * second child; growths 0 and 0 with areas 10 and 4 also pick the second.
	 */
	private RTreeNode chooseLeaf(RTreeNode currentNode,RTreeRectangle rectangle) {
		//判断当前节点是否是叶，若不是则比较新增面积确定下一节点
		RTreeNode leaf;
		if(!currentNode.isLeaf()) {
			RTreeNode nextNode = null;
			double minArea = Double.MAX_VALUE;	//新增面积
			for (RTreeNode child : currentNode.getChild()) {
				double area = child.getMBR().increasedArea(rectangle);
				if(area<minArea) {
					minArea = area;
					nextNode = child;
				} else if(area==minArea) {
					//取面积小的
					if(child.getMBR().getArea() < nextNode.getMBR().getArea())
						nextNode = child;
				}
			}
			leaf = chooseLeaf(nextNode, rectangle);
		} else
			leaf = currentNode;
		return leaf;
	}
	/**
	 * Splits a full leaf plus the new entry (five entries with M = 4) between the old leaf and a
	 * new sibling, which is returned without being attached; adjustTree places it. The sibling
	 * takes the old leaf's parent first, so growth from its additions already reaches that parent.
	 */
	private RTreeNode splitNode(RTreeNode leaf,RTreeEntry entry) {	//对没有子节点的节点进行分裂操作
		RTreeNode newLeaf = new RTreeNode();
		newLeaf.setParent(leaf.getParent());
		ArrayList<RTreeEntry> data = new ArrayList<>(leaf.getData());
		// Emptying the list here and replacing both boxes below lets each half rebuild its box
		// only from what it receives, since setData can only grow a box.
		leaf.setData(new ArrayList<>());
		data.add(entry);
		
		leaf.setMBR(new RTreeRectangle());
		newLeaf.setMBR(new RTreeRectangle());
		List<RTreeEntry> seeds = pickSeeds(data);
		data.remove(seeds.get(0));
		data.remove(seeds.get(1));
		
		leaf.addData(seeds.get(0), true);
		newLeaf.addData(seeds.get(1), true);
		while(data.size()!=0) {	
			// Once a group's count plus the remaining entries equals m = 2, all remaining entries
			// go to that group so it is not underfilled. Trace: seeds leave three entries; if the
			// next two go to leaf, leaf has 3 and newLeaf 1, and the last entry is forced to
			// newLeaf because 1 + 1 = 2.
			if(leaf.getData().size()+data.size()==leaf.getm()) {	//leaf的最小条目
				leaf.addAllData(data, true);
				for (int i = 0; i < data.size(); i++) {
					leaf.updateMBR(data.get(i).getMBR());
				}
				return newLeaf;
			}
			if(newLeaf.getData().size()+data.size()==newLeaf.getm()) {	//newLeaf的最小条目
				newLeaf.addAllData(data, true);
				for (int i = 0; i < data.size(); i++) {
					newLeaf.updateMBR(data.get(i).getMBR());
				}
				return newLeaf;
			}
			
			// Entries are taken by strongest preference for one side, then placed where
			// enlargement is smaller, ties going to the smaller current area and then to the group
			// with fewer entries; newLeaf takes a full tie.
			RTreeEntry next = pickNext(data,leaf.getMBR(),newLeaf.getMBR());
			data.remove(next);
			double area1 = leaf.getMBR().getArea();
			double area2 = newLeaf.getMBR().getArea();
			double area3 = leaf.getMBR().increasedArea(next.getMBR());
			double area4 = newLeaf.getMBR().increasedArea(next.getMBR());
			if(area3 < area4) {
				leaf.addData(next, true);
				leaf.updateMBR(next.getMBR());
			} else if(area3 > area4){
				newLeaf.addData(next, true);
				newLeaf.updateMBR(next.getMBR());
			} else { 
				if(area1 < area2) {
					leaf.addData(next, true);
					leaf.updateMBR(next.getMBR());
				} else if(area1 > area2){
					newLeaf.addData(next, true);
					newLeaf.updateMBR(next.getMBR());
				} else {
					if(leaf.getData().size() < newLeaf.getData().size()) {
						leaf.addData(next, true);
						leaf.updateMBR(next.getMBR());
					} else {
						newLeaf.addData(next, true);
						newLeaf.updateMBR(next.getMBR());
					}
				}
			}
		}
		return newLeaf;
	}
	/**
	 * Scores each pair by the area of their union minus both of their own areas, the dead space a
	 * shared box would carry, and returns the best pair, keeping the first on ties. Example: two
	 * boxes of area 1 whose union is 6 score 4. Needs at least two entries to return a pair.
	 */
	private List<RTreeEntry> pickSeeds(ArrayList<RTreeEntry> data) {
		List<RTreeEntry> seeds = new ArrayList<RTreeEntry>();
		double maxArea = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < data.size(); i++) {
			double areaOfRect1 = data.get(i).getMBR().getArea();
			for (int j = i+1; j < data.size(); j++) {
				double area = data.get(j).getMBR().increasedArea(data.get(i).getMBR()) - areaOfRect1;
				if(area>maxArea) {
					maxArea = area;
					seeds.clear();
					seeds.add(data.get(i));
					seeds.add(data.get(j));
				}
			}
		}
		return seeds;
	}
	/**
	 * Returns the entry whose enlargement cost differs most between the two group boxes. Example:
	 * costs 8 and 2 give 6 and beat costs 5 and 4 giving 1. The -1 start lets the first entry win
	 * since the difference is at least 0; an empty list yields the object-less entry created here.
	 */
	private RTreeEntry pickNext(ArrayList<RTreeEntry> data,RTreeRectangle r1,RTreeRectangle r2) {
		RTreeEntry next = new RTreeEntry();
		double maxArea = -1;
		for (RTreeEntry entry : data) {
			double area = Math.abs(r1.increasedArea(entry.getMBR()) - r2.increasedArea(entry.getMBR()));
			if(area>maxArea) {
				maxArea = area;
				next = entry;
			}
		}
		return next;
	}
	/**
	 * Split for inner nodes; as for leaves, both halves rebuild their MBRs from their assigned
	 * children, and each moved child has its parent reset so later MBR updates propagate to the
	 * node that now owns it.
	 */
	private RTreeNode splitNode(RTreeNode node,RTreeNode child1) {	//对有子节点的节点进行分裂操作
		RTreeNode newNode = new RTreeNode();
		newNode.setParent(node.getParent());
		// The node's own list becomes the work list and setChild then gives the node a new empty
		// one, so the five candidates (M children plus child1) live only in child until assigned.
		ArrayList<RTreeNode> child = node.getChild();
		node.setChild(new ArrayList<>());
		node.setMBR(new RTreeRectangle());
		child.add(child1);
	
		List<RTreeNode> seeds = pickSeeds(child);
		child.remove(seeds.get(0));
		child.remove(seeds.get(1));
		node.addChild(seeds.get(0), true);
		seeds.get(0).setParent(node);
		newNode.addChild(seeds.get(1), true);
		seeds.get(1).setParent(newNode);
		while(child.size()!=0) {	
			// Same minimum-fill rule and tie order as the leaf split, again with m = 2.
			if(node.getChild().size()+child.size()==node.getm()) {	//node的最小条目
				node.addAllChild(child, true);
				for (RTreeNode n : child) {
					n.setParent(node);
				}
				return newNode;
			}
			if(newNode.getChild().size()+child.size()==newNode.getm()) {	//newNode的最小条目
				newNode.addAllChild(child, true);
				for (RTreeNode n : child) {
					n.setParent(newNode);
				}
				return newNode;
			}
			
			RTreeNode next = pickNext(child, node.getMBR(), newNode.getMBR());
			child.remove(next);
			double area1 = node.getMBR().getArea();
			double area2 = newNode.getMBR().getArea();
			double area3 = node.getMBR().increasedArea(next.getMBR());
			double area4 = newNode.getMBR().increasedArea(next.getMBR());
			if(area3 < area4) {
				node.addChild(next, true);
				next.setParent(node);
			} else if(area3 > area4){
				newNode.addChild(next, true);
				next.setParent(newNode);
			} else { 
				if(area1 < area2) {
					node.addChild(next, true);
					next.setParent(node);
				} else if(area1 > area2){
					newNode.addChild(next, true);
					next.setParent(newNode);
				} else {
					if(node.getChild().size() < newNode.getChild().size()) {
						node.addChild(next, true);
						next.setParent(node);
					} else {
						newNode.addChild(next, true);
						next.setParent(newNode);
					}
				}
			}
		}
		return newNode;
	}
	/**
	 * Node version of the seed choice, scoring child pairs by dead space in their combined box.
	 */
	private List<RTreeNode> pickSeeds(List<RTreeNode> child) {
		List<RTreeNode> seeds = new ArrayList<>();
		double maxArea = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < child.size(); i++) {
			double areaOfRect1 = child.get(i).getMBR().getArea();
			for (int j = i+1; j < child.size(); j++) {
				double area = child.get(j).getMBR().increasedArea(child.get(i).getMBR()) - areaOfRect1;
				if(area>maxArea) {
					maxArea = area;
					seeds.clear();
					seeds.add(child.get(i));
					seeds.add(child.get(j));
				}
			}
		}
		return seeds;
	}
	/**
	 * Unlike the entry version, a single remaining child is returned directly; otherwise the child
	 * with the largest gap in enlargement cost between the two boxes wins.
	 */
	private RTreeNode pickNext(List<RTreeNode> child,RTreeRectangle r1,RTreeRectangle r2) {
		RTreeNode next = null;
		if(child.size()!=1) {
			double maxArea = Double.NEGATIVE_INFINITY;
			for (RTreeNode node : child) {
				double area = Math.abs(r1.increasedArea(node.getMBR()) - r2.increasedArea(node.getMBR()));
				if(area>maxArea) {
					maxArea = area;
					next = node;
				}
			}
		} else
			next = child.get(0);
		return next;
	}
	/**
	 * Walks from node1 toward the root carrying node2, the sibling produced by a split one level
	 * below, or null when nothing split. Each step places node2 in the parent if it has room or
	 * splits the parent, yielding the sibling for the next level. At the root it returns what is
	 * still carried, so a non-null result means the root split.
	 */
	private RTreeNode adjustTree(RTreeNode node1, RTreeNode node2) {
		//node1为当前节点，node2为待插入节点
		RTreeNode newNode = null;
		RTreeNode parent = null;
		//调整node的MBR（不需要，在插入中已进行实现）
		if(node1.isRoot())	//到达根节点直接返回即可
			return node2;
		//如果还不是根节点，则继续进行调整，自下向上
		parent = node1.getParent();
		if(node2!=null) {	//若新增节点存在(曾发生分裂)
			if(parent.isInsertable()) {
				parent.addChild(node2, true);
				node2.setParent(parent);
			} else
				newNode = splitNode(parent, node2);
		}
		return adjustTree(parent, newNode);
	}
	/**
	 * Trace from an empty tree: four entries fill the root leaf; the fifth finds it full,
	 * splitNode returns a sibling, adjustTree hands it straight back because the leaf is the root,
	 * and a new root is built over the two leaves.
	 */
	private void insert(RTreeEntry entry) {
		RTreeNode insertLocation = chooseLeaf(root, entry.getMBR());
		RTreeNode newLeaf = null;
		RTreeNode newRoot = null;
		if(insertLocation.isFull()) 
			newLeaf = splitNode(insertLocation, entry);
		else if(insertLocation.isInsertable())
			insertLocation.addData(entry, true);
		//更新MBR和分裂
		newRoot = adjustTree(insertLocation, newLeaf);	//更新过程中可能将根节点更换
		//更新根节点
		if(newRoot!=null) {
			RTreeNode node1 = root;
			RTreeNode node2 = newRoot;
			// The new root has no parent, so its box is built from both halves and nothing
			// propagates above it.
			root = new RTreeNode();
			root.addChild(node1, true);
			root.addChild(node2, true);
			node1.setParent(root);
			node2.setParent(root);
		}
	}
	@Override
	public void insert(E spatialObject) {
		insert(new RTreeEntry(spatialObject));
	}
	@Override
	public List<E> queryRange(Rectangle queryArea) {
		ArrayList<E> result = new ArrayList<>();
		ArrayList<RTreeEntry> al = new ArrayList<>();
		search(root,new RTreeRectangle(queryArea),al);
		for (RTreeEntry entry : al) {
			result.add(entry.getSpatialObject());
		}
		return result;
	}
	@Override
	public List<E> queryNeighborhood(E spatialObject, double threshold) {
		// The circle is centred on the midpoint of the object's box: a box spanning longitude 10
		// to 12 and latitude 40 to 44 gives (11, 42).
		Point point = new Point((spatialObject.MBR().getMaxLng()+spatialObject.MBR().getMinLng())/2,(spatialObject.MBR().getMaxLat()+spatialObject.MBR().getMinLat())/2);
		Circle queryArea = new Circle(threshold, point);
		ArrayList<RTreeEntry> al = new ArrayList<>();
		ArrayList<E> result = new ArrayList<>();
		searchByCirlce(root,queryArea,al);
		// An entry is returned when any corner coordinate of its box differs from the query
		// object's; entries with an identical box, the query object itself included if indexed,
		// are left out.
		for(int i=0;i<al.size();i++)
		{
			if(al.get(i).getMBR().getUpperLeftPt().getLat() != spatialObject.MBR().getUpperLeftPt().getLat()	)
			{
				result.add(al.get(i).getSpatialObject());
			}else if(al.get(i).getMBR().getUpperLeftPt().getLng() != spatialObject.MBR().getUpperLeftPt().getLng())
			{
				result.add(al.get(i).getSpatialObject());
			}else if(al.get(i).getMBR().getLowerRightPt().getLat() != spatialObject.MBR().getLowerRightPt().getLat())
			{
				result.add(al.get(i).getSpatialObject());
			}else if(al.get(i).getMBR().getLowerRightPt().getLng() != spatialObject.MBR().getLowerRightPt().getLng())
			{
				result.add(al.get(i).getSpatialObject());
			}
			
		}
	return result;
	}
	/**
	 * Rectangle with the inclusion, union and enlargement arithmetic the tree uses; upper-left is
	 * the corner with smaller longitude and larger latitude, lower-right the opposite.
	 */
	class RTreeRectangle extends Rectangle{
		
		/**
		 * Start value for node boxes; its zero area is part of what updateMBR checks to treat a
		 * box as unset.
		 */
		public RTreeRectangle() {
			super();
			upperLeftPt = new Point();
			height = 0;
			width = 0;
			lowerRightPt = new Point();
		}

		public RTreeRectangle(Rectangle rectangle) {
			super(rectangle);
			this.lowerRightPt = rectangle.getLowerRightPt();
		}

		public RTreeRectangle(Point upperLeftPt, double height, double width) {
			super(upperLeftPt, height, width);
			this.lowerRightPt = getLowerRightPt();
		}

		public RTreeRectangle(Point upperLeftPt, Point lowerRightPt) {
			super(upperLeftPt.getLng(), upperLeftPt.getLat(), lowerRightPt.getLng(), lowerRightPt.getLat());
			this.lowerRightPt = lowerRightPt;
		}

		public RTreeRectangle(double lng1, double lat1, double lng2, double lat2) {
			super(lng1, lat1, lng2, lat2);
			this.lowerRightPt = getLowerRightPt();
		}
		/**
		 * Inclusive test that the argument lies inside this box, so a box sharing an edge with
		 * this one still counts.
		 */
		public boolean isContaining(RTreeRectangle rectangle) {
			boolean isContaining = false;
			if(rectangle.getUpperLeftPt().getLng()>=getUpperLeftPt().getLng() && rectangle.getUpperLeftPt().getLat()<=getUpperLeftPt().getLat() && rectangle.getLowerRightPt().getLng()<=getLowerRightPt().getLng() && rectangle.getLowerRightPt().getLat()>=getLowerRightPt().getLat())
				isContaining = true;
			return isContaining;	
		}
		/**
		 * Builds a new union box and changes neither input.
		 */
		public RTreeRectangle addRectangle(RTreeRectangle rectangle) {
			Point pt1 = new Point(Double.min(getUpperLeftPt().getLng(),rectangle.getUpperLeftPt().getLng()), Double.max(getUpperLeftPt().getLat(),rectangle.getUpperLeftPt().getLat()));
			Point pt2 = new Point(Double.max(getLowerRightPt().getLng(),rectangle.getLowerRightPt().getLng()), Double.min(getLowerRightPt().getLat(),rectangle.getLowerRightPt().getLat()));
			RTreeRectangle newRectangle = new RTreeRectangle(pt1, pt2);
			return newRectangle;
		}
		public double addRectArea(RTreeRectangle rectangle) {
			return addRectangle(rectangle).getArea();
		}
		/**
		 * Extra area this box needs to cover the argument, zero if it already does. Example: own
		 * area 20 and union area 35 give 15.
		 */
		public double increasedArea(RTreeRectangle rectangle) {
			return addRectArea(rectangle) - getArea();
		}
		@Override
		public double getArea() {
			return height * width;
		}
		public void resize(Point pt_leftup, Point pt_rightdown) {
			// Height is measured along the right edge between the two latitudes and width along
			// the top edge between the two longitudes.
			double height = Distance.compMeterDistance(new Point(pt_rightdown.getLng(), pt_rightdown.getLat()), new Point(pt_rightdown.getLng(), pt_leftup.getLat()));
			double width = Distance.compMeterDistance(new Point(pt_leftup.getLng(), pt_leftup.getLat()), new Point(pt_rightdown.getLng(), pt_leftup.getLat()));
			resize(pt_leftup, height, width);
			this.lowerRightPt = pt_rightdown;
		}
		@Override
		public String toString() {
		
			return upperLeftPt+","+getLowerRightPt();
		}
	}
	
	/**
	 * Leaf item pairing an indexed object with its box; queries test this box, not the object.
	 */
	class RTreeEntry {
		private E spatialObject;
		private RTreeRectangle MBR;
		
		public RTreeEntry() {
			this.MBR = new RTreeRectangle();
		}
		public RTreeEntry(E spatialObject) {
			this.spatialObject = spatialObject;
			this.MBR = new RTreeRectangle(spatialObject.MBR());
		}
		public RTreeEntry(double lng1, double lat1, double lng2, double lat2) {
			this.spatialObject = null;
			this.MBR = new RTreeRectangle(lng1, lat1, lng2, lat2);
		}
		public RTreeRectangle getMBR() {
			return MBR;
		}
		public void setMBR(RTreeRectangle mBR) {
			MBR = mBR;
		}
		public E getSpatialObject() {
			return spatialObject;
		}
		/**
		 * Rebuilds the box as well, so it follows the new object.
		 */
		public void setSpatialObject(E spatialObject) {
			this.spatialObject = spatialObject;
			this.MBR = new RTreeRectangle(spatialObject.MBR());
		}
		
	}
	
	/**
	 * Node that is a leaf while it has no children, holding entries in data, and an inner node
	 * otherwise, holding children; both kinds keep a box covering their contents and a parent link
	 * used to push box growth upward.
	 */
	class RTreeNode {
		/**
		 * Capacity of four items and a minimum of two for non-root nodes, the same for every node.
		 */
		public final int M = 4;
		public final int m = 2;
		/**
		 * Only printed by toString; nodes made with the no-argument constructor, the only one this
		 * index calls, keep 0.
		 */
		private int ID = 0;
		private RTreeNode parent;
		private ArrayList<RTreeNode> child;
		private ArrayList<RTreeEntry> data;
		private RTreeRectangle MBR;
		
		public RTreeNode() {
			super();
			this.parent = null;
			this.child = new ArrayList<RTreeNode>();
			this.data = new ArrayList<RTreeEntry>();
			this.MBR = new RTreeRectangle();
		}
		public RTreeNode(RTreeNode node) {
			super();
			this.setID(node.ID);
			this.parent = node.parent;
			this.child = new ArrayList<RTreeNode>(node.child);
			this.data = new ArrayList<RTreeEntry>(node.data);
			this.MBR = new RTreeRectangle(node.MBR);
		}
		public RTreeNode(RTreeNode parent, RTreeRectangle mBR) {
			super();
			this.parent = parent;
			this.MBR = mBR;
		}
		/**
		 * Integer.parseInt throws NumberFormatException for a non-numeric ID.
		 */
		public RTreeNode(String ID) {
			super();
			this.ID = Integer.parseInt(ID);
			this.parent = null;
			this.child = new ArrayList<RTreeNode>();
			this.data = new ArrayList<RTreeEntry>();
			this.MBR = new RTreeRectangle();
		}
		public int getID() {
			return ID;
		}
		public void setID(int iD) {
			ID = iD;
		}
		public void setID(String iD) {
			ID = Integer.parseInt(iD);
		}
		public RTreeNode getParent() {
			return parent;
		}
		public void setParent(RTreeNode parent) {
			this.parent = parent;
		}
		public ArrayList<RTreeNode> getChild() {
			return child;
		}
		/**
		 * Only grows the current box to cover the new children; callers wanting a tight box reset
		 * it with setMBR, as splitNode does.
		 */
		public void setChild(ArrayList<RTreeNode> child) {
			this.child = child;
			for (RTreeNode node : child) {
				updateMBR(node.getMBR());
			}
		}
		public ArrayList<RTreeEntry> getData() {
			return data;
		}
		public void setData(ArrayList<RTreeEntry> data) {
			this.data = data;
			for (RTreeEntry entry : data) {
				updateMBR(entry.getMBR());
			}
		}
		public RTreeRectangle getMBR() {
			return MBR;
		}
		public void setMBR(RTreeRectangle mBR) {
			MBR = mBR;
		}
		public void setMBR(double lng1, double lat1, double lng2, double lat2) {
			this.MBR = new RTreeRectangle(lng1, lat1, lng2, lat2);
		}
		public int getM() {
			return M;
		}
		public int getm() {
			return m;
		}
		public boolean isRoot() {
			if(getParent()==null)
				return true;
			else
				return false;
		}
		public boolean isLeaf() {
			if(child.size()==0)
				return true;
			else
				return false;
		}
		/**
		 * Grows this box to cover the rectangle and, only if a corner moved, repeats on the
		 * parent, so propagation stops at the first ancestor already covering it. A box with zero
		 * upper-left longitude and zero area counts as unset and is replaced by a copy, without
		 * notifying the parent. Example: longitude 1..3, latitude 5..2 plus 2..4, 4..3 becomes
		 * 1..4, 5..2.
		 */
		protected void updateMBR(RTreeRectangle rectangle) {
			if(MBR.getUpperLeftPt().getLng() == 0 && MBR.getArea() == 0) {
				MBR = new RTreeRectangle(rectangle);
			} else {
				Point pt1 = new Point(Double.min(MBR.getUpperLeftPt().getLng(), rectangle.getUpperLeftPt().getLng()),Double.max(MBR.getUpperLeftPt().getLat(), rectangle.getUpperLeftPt().getLat()));
				Point pt2 = new Point(Double.max(MBR.getLowerRightPt().getLng(), rectangle.getLowerRightPt().getLng()),Double.min(MBR.getLowerRightPt().getLat(), rectangle.getLowerRightPt().getLat()));
				if(!isCoincide(pt1, MBR.getUpperLeftPt()) || !isCoincide(pt2, MBR.getLowerRightPt())) {
					MBR.resize(pt1, pt2);
					if(!isRoot())
						getParent().updateMBR(MBR);
				}
			}
		}
		private boolean isCoincide(Point pt1,Point pt2) {
			if(pt1.getLng()==pt2.getLng() && pt1.getLat()==pt2.getLat())
				return true;
			else
				return false;
		}
		/**
		 * The root is exempt from the minimum; other nodes need at least m = 2 items of their
		 * kind.
		 */
		public boolean isEnough() {
			if(isRoot())
				return true;
			if(isLeaf()) {
				if(data.size()>=getm())
					return true;
				else
					return false;
			} else {
				if(child.size()>=getm())
					return true;
				else
					return false;
			}
		}
		/**
		 * True at exactly M = 4 items, so insert splits a leaf when a fifth entry arrives.
		 */
		public boolean isFull() {
			if(isLeaf()) {
				if(data.size()==getM())
					return true;
				else
					return false;
			} else {
				if(child.size()==getM())
					return true;
				else
					return false;
			}
		}
		public boolean isOverload() {
			if(isLeaf()) {
				if(data.size()>getM())
					return true;
				else
					return false;
			} else {
				if(child.size()>getM())
					return true;
				else
					return false;
			}
		}
		public boolean isLegal() {
			if(isEnough() && !isOverload())
				return true;
			else
				return false;
		}
		/**
		 * Requires the minimum unless root, no overflow and fewer than M items; adjustTree splits
		 * a parent that fails this.
		 */
		public boolean isInsertable() {
			if(isLegal() && !isFull())
				return true;
			else
				return false;
		}
		/**
		 * The useful flag decides whether the box grows; every call in this index passes true.
		 */
		public void addChild(RTreeNode node,boolean useful) {
			this.child.add(node);
			if(useful)
				updateMBR(node.getMBR());
		}
		public void addAllChild(ArrayList<RTreeNode> child,boolean useful) {
			this.child.addAll(child);
			for (RTreeNode node : child) {
				if(useful)
					updateMBR(node.getMBR());
			}
		}
		public void addData(RTreeEntry entry,boolean useful) {
			this.data.add(entry);
			if(useful)
				updateMBR(entry.getMBR());
		}
		public void addAllData(ArrayList<RTreeEntry> data,boolean useful) {
			this.data.addAll(data);
			for (RTreeEntry entry : data) {
				if(useful)
					updateMBR(entry.getMBR());
			}
		}
		@Override
		public String toString() {
			// Inner nodes list child IDs after the box; leaves list each entry's default string
			// form.
			String str = ID+","+MBR.toString();
			if(isLeaf()) {
				for (RTreeEntry entry : data) {
					str += ","+entry.toString();
				}
			} else {
				for (RTreeNode node : child) {
					str += ","+node.ID;
				}
			}
			return str;
		}
		
	}


}
