package traj.processing.similarity;

import traj.util.Trajectory;

/**
 * Entry point for the similarity measures; every method returns the score it computes.
 */
public class Similarity {

	/**compute CATSSimilarity
	 * @param traja
	 * @param trajb
	 * @param timeLimit
	 * @param distLimit
	 * @throws Exception
	 */
	public static double compCATSSimilarity(Trajectory traja, Trajectory trajb,
			double timeLimit, double distLimit) throws Exception {
		// The time-aware CATS overload.
		return CATSSimilarity.getSimilarity(traja, trajb, timeLimit, distLimit);
	}
	public static double compCATSSimilarity(Trajectory traja, Trajectory trajb,
			double distLimit) throws Exception {
		// Distance-only CATS, since that class's timeLimit field stays -1.
		return CATSSimilarity.getSimilarity(traja, trajb, distLimit);
	}
	/**compute DTWSimilarity
	 * @param traja
	 * @param trajb
	 * @param distLimit
	 * @throws Exception
	 */
	public static double compDTWSimilarity(Trajectory traja, Trajectory trajb,
			double distLimit) throws Exception {
		return DTWSimilarity.getSimilarity(traja, trajb, distLimit);
	}
	/**compute EDRSimilarity
	 * @param traja
	 * @param trajb
	 * @param distLimit
	 * @throws Exception
	 */
	public static double compEDRSimilarity(Trajectory traja, Trajectory trajb,
			double distLimit) throws Exception {
		return EDRSimilarity.getSimilarity(traja, trajb, distLimit);
	}
	/**compute MBBSimilarity
	 * @param traja
	 * @param trajb
	 * @param xLimit
	 * @param yLimit
	 * @throws Exception
	 */
	public static double compMBBSimilarity(Trajectory traja, Trajectory trajb,
			double xLimit, double yLimit) throws Exception {
		// Time is not applied here, as MBBSimilarity.tLimit is -1 unless set elsewhere.
		return MBBSimilarity.getSimilarity(traja, trajb, xLimit, yLimit);
	}
	/**compute MBBSimilarity
	 * @param traja
	 * @param trajb
	 * @param timeLimit
	 * @param xLimit
	 * @param yLimit
	 * @throws Exception
	 */
	public static double compMBBSimilarity(Trajectory traja, Trajectory trajb,
			double timeLimit, double xLimit, double yLimit) throws Exception {
		// Box growth here uses timeLimit in milliseconds, matching Date.getTime values.
		return MBBSimilarity.getSimilarity(traja, trajb, timeLimit, xLimit, yLimit);
	}

}
