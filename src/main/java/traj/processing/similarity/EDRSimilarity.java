/*
 * Measures agreement between two trajectories through edit distance on real sequences. Two points
 * match when both their longitude and their latitude differ by less than disLimit, so the limit is
 * in raw coordinate units. The recursive EDR fills a memo table from the first points onward with
 * the fewest edits needed to align the rest. getSimilarity returns La + Lb minus that edit count.
 */
package traj.processing.similarity;

import traj.util.Point;
import traj.util.Trajectory;

class EDRSimilarity {

	// ...................................
	// Edit Distance on Real sequence
	// ...................................

	private static double[][] score;
	
	public static double getSimilarity(Trajectory traja, Trajectory trajb,
			double disLimit) throws Exception {
		int La = traja.size();
		int Lb = trajb.size();
		// -1 marks cells that EDR has not filled yet.
		score = new double[La + 1][Lb + 1];
		for (int i = 0; i <= La; ++i) {
			for (int j = 0; j <= Lb; ++j) {
				score[i][j] = -1;
			}
		}
		if (traja == null || trajb == null) {
			throw new Exception("trajectory does not exist!");
		}
		// E.g. two 3-point trajectories needing 1 edit give 3 + 3 - 1 = 5.
		double result = La + Lb - EDR(traja, trajb, 0, 0, La, Lb, disLimit);
		return result;
	}

	// if Point(x,y) and Point(m,n) are similar
	// then add 0 to distance else add 1
	private static double ifSimilarityPoint(Point x, Point y, double disLimit) {
		if (Math.abs(x.getLng() - y.getLng()) < disLimit
				&& Math.abs(x.getLat() - y.getLat()) < disLimit) {
			return 0.0;
		} else {
			return 1.0;
		}
	}

	private static double EDR(Trajectory traja, Trajectory trajb, int Sa, int Sb,
			int La, int Lb, double disLimit) throws Exception {
		if (La == 0 && Lb == 0) {
			score[Sa][Sb] = 0.0;
			return 0.0;
		} else if (La == 0 || Lb == 0) {
			score[Sa][Sb] = 0.0;
			// When one side is used up, each remaining point of the other costs one edit.
			score[Sa][Sb] = La == 0 ? Lb : La;
			return score[Sa][Sb];
		} else {
			double x = score[Sa + 1][Sb + 1] < 0 ? EDR(traja, trajb, Sa + 1,
					Sb + 1, La - 1, Lb - 1, disLimit) : score[Sa + 1][Sb + 1];
			double y = score[Sa + 1][Sb] < 0 ? EDR(traja, trajb, Sa + 1, Sb, La - 1,
					Lb, disLimit) : score[Sa + 1][Sb];
			double z = score[Sa][Sb + 1] < 0 ? EDR(traja, trajb, Sa, Sb + 1, La, Lb - 1,
					disLimit) : score[Sa][Sb + 1];
			// dist1 pairs the two points, at no cost when they match; dist2 skips a point of a and
			// dist3 a point of b. Ties favour dist3 over dist1 and dist2 over dist3.
			double dist1 = x
					+ EDRSimilarity.ifSimilarityPoint(traja.getTrajPtList().get(Sa),
							trajb.getTrajPtList().get(Sb), disLimit);
			double dist2 = 1 + y;
			double dist3 = 1 + z;
			if (dist1 < dist2) {
				if (dist1 < dist3) {
					score[Sa][Sb] = dist1;
					return dist1;
				} else {
					score[Sa][Sb] = dist3;
					return dist3;
				}
			} else {
				if (dist3 < dist2) {
					score[Sa][Sb] = dist3;
					return dist3;
				} else {
					// Do nothing
				}
			}
			score[Sa][Sb] = dist2;
			return dist2;
		}
	}
}
