/*
 * Scores two trajectories by grouping consecutive points into bounding boxes and aligning the two
 * box sequences. buildMBB cuts each trajectory into boxes, stored in aMBB and bMBB. scoreMBB fills
 * a longest-common-subsequence style table in which overlapping boxes add the product of their x,
 * y and time overlap ratios. MBB then walks the choice table back and appends the point indices of
 * matched boxes to idA and idB. This state is static and shared, so buildMBB must run before MBB
 * reads the box lists, and idA and idB keep growing until clean() is called.
 */
package traj.processing.similarity;

import java.util.ArrayList;

import traj.processing.Distance;
import traj.util.Point;
import traj.util.Trajectory;

class MBBSimilarity {

	/**
	 * @param traja
	 * @param trajb
	 * @param xLimit:X限制
	 * @param yLimit:Y限制
	 */
	public static double getSimilarity(Trajectory traja, Trajectory trajb,
			double xLimit, double yLimit) throws Exception {
		// tLimit here is the class field, -1, so buildMBB groups points by xLimit and yLimit alone.
		aMBB = buildMBB(traja, tLimit, xLimit, yLimit);
		bMBB = buildMBB(trajb, tLimit, xLimit, yLimit);

		int La = aMBB.size();
		int Lb = bMBB.size();
		int[][] loc = new int[La][Lb];
		// Row 0 and column 0 hold the zero score of an empty prefix; score[i][j] is the best total
		// for the first i boxes of a and the first j of b.
		double[][] score = new double[La + 1][Lb + 1];
		if (traja == null || trajb == null) {
			throw new Exception("trajectory does not exist!");
		}
		scoreMBB(aMBB, bMBB, La, Lb, loc, score);
		MBB(loc, La, Lb);
		double result = score[La][Lb];
		// At most one sim of at most 1 is added per diagonal step, so dividing by the shorter box
		// list keeps the result in 0..1; e.g. 1.5 over min(4, 3) = 3 boxes gives 0.5.
		result /= Math.min(La, Lb);
		return result;
	}

	/**
	 * @param traja
	 * @param trajb
	 * @param tLimit:时间限制
	 * @param xLimit:X限制
	 * @param yLimit:Y限制
	 */
	public static double getSimilarity(Trajectory traja, Trajectory trajb,
			double tLimit, double xLimit, double yLimit) throws Exception {
		// A positive tLimit also starts a new box when a point's time is tLimit ms or more from
		// the previous box's latest time.
		aMBB = buildMBB(traja, tLimit, xLimit, yLimit);
		bMBB = buildMBB(trajb, tLimit, xLimit, yLimit);

		int La = aMBB.size();
		int Lb = bMBB.size();
		int[][] loc = new int[La][Lb];
		double[][] score = new double[La + 1][Lb + 1];
		if (traja == null || trajb == null) {
			throw new Exception("trajectory does not exist!");
		}
		scoreMBB(aMBB, bMBB, La, Lb, loc, score);
		MBB(loc, La, Lb);
		double result = score[La][Lb];
		result /= Math.min(La, Lb);
		return result;
	}
	
    /**
     * As declared it is -1, which makes buildMBB in the four-argument-free overload ignore time.
     */
    static double tLimit = -1;

	private static ArrayList<MBB> aMBB = new ArrayList<MBB>();
	private static ArrayList<MBB> bMBB = new ArrayList<MBB>();
	/**
	 * Declare an array list to store the matched search at A, B, and index.
	 */
	private static ArrayList<Integer> idA = new ArrayList<Integer>();
	private static ArrayList<Integer> idB = new ArrayList<Integer>();

	/**
	 * Grows one box while a point stays within xLimit, yLimit metres and, when tLimit is positive,
	 * tLimit ms of the previous box's maxima, else starts a new box at index i.
	 */
	private static ArrayList<MBB> buildMBB(Trajectory traja, double tLimit,
			double xLimit, double yLimit) throws Exception {
		ArrayList<MBB> myMBBList = new ArrayList<MBB>();
		// The first point opens the first box, so the trajectory needs at least one point; preMBB
		// starts as a separate box around that same point.
		MBB myMBB = new MBB(traja.getTrajPtList().get(0), 0);
		MBB preMBB = new MBB(traja.getTrajPtList().get(0), 0);
		myMBBList.add(myMBB);
		for (int i = 1; i < traja.size(); ++i) {
			double x = traja.getTrajPtList().get(i).getLng();
			double y = traja.getTrajPtList().get(i).getLat();
			long t = traja.getTrajPtList().get(i).getTime().getTime();
			// Longitude and latitude gaps are measured separately in metres by putting each pair
			// of values on a common zero axis.
			Point a1 = new Point(x, 0.0);
			Point b1 = new Point(preMBB.getMaxX(), 0.0);
			Point a2 = new Point(0.0, y);
			Point b2 = new Point(0.0, preMBB.getMaxY());
			if (Math.abs(Distance.compMeterDistance(a1, b1)) < xLimit
					&& Math.abs(Distance.compMeterDistance(a2, b2)) < yLimit
					&& (tLimit <= 0 || Math.abs(preMBB.getMaxT() - t) < tLimit)) {
				myMBB.setMinX(Math.min(myMBB.getMinX(), x));
				myMBB.setMaxX(Math.max(myMBB.getMaxX(), x));
				myMBB.setMinY(Math.min(myMBB.getMinY(), y));
				myMBB.setMaxY(Math.max(myMBB.getMaxY(), y));
				myMBB.setMaxT(Math.max(myMBB.getMaxT(), t));
				myMBB.setEndId(i);
			} else {
				if (preMBB.getSize() > 0) {
				} else {
					myMBBList.get(myMBBList.size() - 1).addMBB(myMBB);
				}
				// The closed box becomes the reference for later points, and the new box starts at
				// point i with i as its start index.
				preMBB = myMBB;
				myMBB = new MBB(traja.getTrajPtList().get(i), i);
				myMBBList.add(myMBB);
			}
		}
		if (myMBB.getSize() > 0) {
		} else {
			myMBBList.get(myMBBList.size() - 1).addMBB(myMBB);
		}
		return myMBBList;
	}

	private static void scoreMBB(ArrayList<MBB> a, ArrayList<MBB> b, int La,
			int Lb, int[][] loc, double[][] score) throws Exception {
		for (int i = 0; i < La + 1; ++i) {
			score[i][0] = 0;
		}
		for (int j = 0; j < Lb + 1; ++j) {
			score[0][j] = 0;
		}
		for (int i = 1; i < La + 1; ++i) {
			for (int j = 1; j < Lb + 1; ++j) {
				double simX = 0.0;
				double simY = 0.0;
				double simT = 0.0;
				double sim = 0.0;

				double aMinX = a.get(i - 1).getMinX();
				double aMaxX = a.get(i - 1).getMaxX();
				double aMinY = a.get(i - 1).getMinY();
				double aMaxY = a.get(i - 1).getMaxY();
				double aMinT = a.get(i - 1).getMinT();
				double aMaxT = a.get(i - 1).getMaxT();
				double bMinX = b.get(j - 1).getMinX();
				double bMaxX = b.get(j - 1).getMaxX();
				double bMinY = b.get(j - 1).getMinY();
				double bMaxY = b.get(j - 1).getMaxY();
				double bMinT = b.get(j - 1).getMinT();
				double bMaxT = b.get(j - 1).getMaxT();
				// compute simX
				if ((aMinX <= bMinX && aMaxX >= bMaxX)
						|| (aMinX >= bMinX && aMaxX <= bMaxX)) {
					simX = 1.0;
				} else if (aMaxX < bMinX || bMaxX < aMinX) {
					simX = 0.0;
				} else {
					if (aMaxX < bMaxX) {
						simX = (aMaxX - bMinX) / (bMaxX - aMinX);
					} else {
						simX = (bMaxX - aMinX) / (aMaxX - bMinX);
					}
				}
				// Y and time are compared only when the previous axis overlaps, so sim is positive
				// only if all three axes overlap.
				if (simX > 0.0) {
					// compute simY
					if ((aMinY <= bMinY && aMaxY >= bMaxY)
							|| (aMinY >= bMinY && aMaxY <= bMaxY)) {
						simY = 1.0;
					} else if (aMaxY < bMinY || bMaxY < aMinY) {
						simY = 0.0;
					} else {
						if (aMaxY < bMaxY) {
							simY = (aMaxY - bMinY) / (bMaxY - aMinY);
						} else {
							simY = (bMaxY - aMinY) / (aMaxY - bMinY);
						}
					}
					if (simY > 0.0) {
						// compute simT
						if ((aMinT <= bMinT && aMaxT >= bMaxT)
								|| (aMinT >= bMinT && aMaxT <= bMaxT)) {
							simT = 1.0;
						} else if (aMaxT < bMinT || bMaxT < aMinT) {
							simT = 0.0;
						} else {
							if (aMaxT < bMaxT) {
								simT = (aMaxT - bMinT) / (bMaxT - aMinT);
							} else {
								simT = (bMaxT - aMinT) / (aMaxT - bMinT);
							}
						}
						if (simT > 0.0) {
							sim = simX * simY * simT;
						}
					}
				}
				// A positive sim extends the diagonal and sets loc 1; otherwise the larger
				// neighbour is copied, with ties going to the cell that drops a box of a (loc 2).
				if (sim > 0.0) {
					score[i][j] = score[i - 1][j - 1] + sim;
					loc[i - 1][j - 1] = 1;
				} else {
					if (score[i - 1][j] >= score[i][j - 1]) {
						score[i][j] = score[i - 1][j];
						loc[i - 1][j - 1] = 2;
					} else {
						score[i][j] = score[i][j - 1];
						loc[i - 1][j - 1] = 0;
					}
				}
			}
		}
	}

	private static void MBB(int[][] loc, int La, int Lb) {
		if (La == 0 || Lb == 0) {
			return;
		} else {
			// The recursion reaches the first cells before appending, so matched index ranges come
			// out in order from the start of both trajectories; each match adds every point index
			// from its box's start id to its end id.
			if (loc[La - 1][Lb - 1] == 1) {
				// compute the left part
				MBB(loc, La - 1, Lb - 1);
				// compute this part
				for (int i = aMBB.get(La - 1).getStartId(); i <= aMBB.get(La - 1)
						.getEndId(); ++i) {
					idA.add(i);
				}
				for (int j = bMBB.get(Lb - 1).getStartId(); j <= bMBB.get(Lb - 1)
						.getEndId(); ++j) {
					idB.add(j);
				}
				return;
			} else {
				// loc 2 drops the last box of a; any other value drops the last box of b.
				if (loc[La - 1][Lb - 1] == 2) {
					MBB(loc, La - 1, Lb);
				} else {
					MBB(loc, La, Lb - 1);
				}
			}
		}
	}
	

	/**
	 * idA and idB are only ever appended to by MBB, so this is the only point where they are
	 * emptied between calls.
	 */
	public static void clean() throws Exception {
		aMBB = new ArrayList<MBB>();
		bMBB = new ArrayList<MBB>();
		idA = new ArrayList<Integer>();
		idB = new ArrayList<Integer>();
	}
}
