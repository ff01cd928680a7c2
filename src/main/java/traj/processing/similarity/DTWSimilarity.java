/*
 * Turns the dynamic time warping distance between two trajectories into a score in 0..1.
 * getSimilarity resets the memo table score and the choice table loc, and the recursive DTW fills
 * them starting from the first point of each trajectory. The total metre cost is averaged and
 * compared with distLimit. A walk over loc then appends the warping path's index pairs to the
 * static idA and idB, which grow across calls until clean() replaces them.
 */
package traj.processing.similarity;

import java.util.ArrayList;

import traj.processing.Distance;
import traj.util.Point;
import traj.util.Trajectory;

class DTWSimilarity {

	public static double getSimilarity(Trajectory traja, Trajectory trajb,
			double distLimit) throws Exception {
		int La = traja.size();
		int Lb = trajb.size();
		// Cells start at -1 so DTW can tell unfilled entries from costs, which are not negative.
		score = new double[La + 1][Lb + 1];
		loc = new int[La][Lb];
		for (int i = 0; i <= La; ++i) {
			for (int j = 0; j <= Lb; ++j) {
				score[i][j] = -1;
			}
		}
		if (traja == null || trajb == null) {
			throw new Exception("trajectory does not exist!");
		}
		double result = DTW(traja, trajb, 0, 0, La, Lb);
		// The summed metre cost is divided by the shorter length, e.g. 600 m over min(5, 3) = 3
		// gives 200 m.
		result /= Math.min(La, Lb);
		int i = 0, j = 0;
		while (i < La && j < Lb) {
			idA.add(i);
			idB.add(j);
			// loc codes: 1 advances in b, 2 advances in both, 3 advances in a.
			if (loc[i][j] == 1) {
				j++;
			} else if (loc[i][j] == 2) {
				++i;
				++j;
			} else if (loc[i][j] == 3) {
				++i;
			}
		}
		if (result <=distLimit) {
			// Linear score: with distLimit 500, a mean of 200 gives 0.6; above the limit the score
			// is 0.
			return 1 - result / distLimit;
		} else {
			return 0.0;
		}
	}

	// Declare an array list to store the matched search at A, B, and index.
	private static ArrayList<Integer> idA = new ArrayList<Integer>();
	private static ArrayList<Integer> idB = new ArrayList<Integer>();
	private static double[][] score;
	private static int[][] loc;
	
	private static double DTW(Trajectory traja, Trajectory trajb, int Sa,
			int Sb, int La, int Lb) throws Exception {
		// La and Lb count the points left after Sa and Sb; a path that uses up one trajectory
		// before the other costs Double.MAX_VALUE.
		if (La == 0 && Lb == 0) {
			score[Sa][Sb] = 0.0;
			return 0.0;
		} else if (La == 0 || Lb == 0) {
			score[Sa][Sb] = Double.MAX_VALUE;
			return Double.MAX_VALUE;
		} else {
			double x = score[Sa + 1][Sb + 1] < 0 ? DTW(traja, trajb, Sa + 1,
					Sb + 1, La - 1, Lb - 1) : score[Sa + 1][Sb + 1];
			double y = score[Sa + 1][Sb] < 0 ? DTW(traja, trajb, Sa + 1, Sb,
					La - 1, Lb) : score[Sa + 1][Sb];
			double z = score[Sa][Sb + 1] < 0 ? DTW(traja, trajb, Sa, Sb + 1,
					La, Lb - 1) : score[Sa][Sb + 1];
			double dist = Distance.compMeterDistance(traja.getTrajPtList().get(Sa),
					trajb.getTrajPtList().get(Sb));
			// Ties favour z over x and y over z.
			if (x < y) {
				if (x < z) {
					loc[Sa][Sb] = 2;
					score[Sa][Sb] = dist + x;
					return dist + x;
				} else {
					loc[Sa][Sb] = 1;
					score[Sa][Sb] = dist + z;
					return dist + z;
				}
			} else {
				if (z < y) {
					loc[Sa][Sb] = 1;
					score[Sa][Sb] = dist + z;
					return dist + z;
				} else {
					loc[Sa][Sb] = 3;
					score[Sa][Sb] = dist + y;
					return dist + y;
				}
			}
		}
	}
	
	public void clean() throws Exception {
		idA = new ArrayList<Integer>();
		idB = new ArrayList<Integer>();
	}
}
