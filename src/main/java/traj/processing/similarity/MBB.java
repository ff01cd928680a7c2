/*
 * Holds a box over X, Y and T that starts from a single point and its index and grows as later
 * points or boxes join. Callers widen X and Y and push maxT and endId forward through the setters.
 * Merging a whole box with addMBB is the only way minT or startId can change after construction.
 */
package traj.processing.similarity;

import traj.util.Point;

/**
 * Box of a run of consecutive trajectory points over lng (X), lat (Y) and time (T, epoch
 * milliseconds), with the index range startId..endId of the points it covers.
 */
class MBB {
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	private long minT;
	private long maxT;
	private int startId;
	private int endId;

	/**
	 * A one-point box has zero extent on every axis and startId equal to endId, so getSize starts
	 * at 0.
	 */
	public MBB(Point point, int id) {
		this.minX = point.getLng();
		this.maxX = point.getLng();
		this.minY = point.getLat();
		this.maxY = point.getLat();
		this.minT = point.getTimeMillis();
		this.maxT = point.getTimeMillis();
		this.startId = id;
		this.endId = id;
	}

	public double getMinX() {
		return minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxY() {
		return maxY;
	}

	public long getMinT() {
		return minT;
	}

	public long getMaxT() {
		return maxT;
	}

	public int getStartId() {
		return startId;
	}

	public int getEndId() {
		return endId;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}

	public void setMaxT(long maxT) {
		this.maxT = maxT;
	}

	public void setEndId(int endId) {
		this.endId = endId;
	}

	/**
	 * 包围盒覆盖的点数（不含第一个点）
	 */
	public int getSize() {
		// A box over points 3 to 7 covers five points and returns 4.
		return endId - startId;
	}

	/**
	 * 扩展该包围盒，使其覆盖other的X、Y、T范围与点序号范围
	 */
	public void addMBB(MBB other) {
		this.minX = Math.min(this.minX, other.minX);
		this.maxX = Math.max(this.maxX, other.maxX);
		this.minY = Math.min(this.minY, other.minY);
		this.maxY = Math.max(this.maxY, other.maxY);
		this.minT = Math.min(this.minT, other.minT);
		this.maxT = Math.max(this.maxT, other.maxT);
		// Index bounds merge as one span, so boxes over 0..2 and 5..6 give 0..6 even though points
		// 3 and 4 were in neither.
		this.startId = Math.min(this.startId, other.startId);
		this.endId = Math.max(this.endId, other.endId);
	}
}
