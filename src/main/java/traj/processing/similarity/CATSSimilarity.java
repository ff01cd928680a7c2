/*
 * Scores how closely trajectory a follows trajectory b, as a sum of per-point clue scores. Both
 * overloads first reject pairs whose first-to-last headings differ by more than 30 degrees. They
 * then look, for each point of a, for the best-scoring point of b at or after the last matched
 * index, so matches only move forward along b. When no point of b scores, the point is scored
 * against the foot of its perpendicular on the straight segment from b's first point to its last.
 * The three-argument overload reads the private timeLimit field, which is -1, so it scores by
 * distance alone; the four-argument one uses its own timeLimit.
 */
package traj.processing.similarity;

import java.util.List;

import traj.processing.Distance;
import traj.util.Point;
import traj.util.Trajectory;

class CATSSimilarity {
	/**
	 * @param traja
	 * @param trajb
	 * @param distLimit:空间阈值
	 */
	public static double getSimilarity(Trajectory traja, Trajectory trajb, double distLimit) throws Exception {
		// Each trajectory needs at least one point, since getSlope reads its first and last
		// points.
		if (traja == null || trajb == null) {
			throw new Exception("segment does not exist!");
		}
		// Math.atan returns radians, so the difference is turned into degrees before the 30-degree
		// check.
		if (Math.toDegrees(Math.abs(Math.atan(getSlope(traja.getTrajPtList())) - Math.atan(getSlope(trajb.getTrajPtList())))) > 30) {
			return 0.0;
		}
		// Each clue score lies in 0..1 and the sum is not normalised, so the result ranges from 0
		// to traja.size().
		double totalScore = 0.0;
		// k is the index in b where the previous point of a matched; the next search starts there,
		// which keeps matches in order along b.
		int k = 0;
		for (int i = 0; i < traja.size(); ++i) {
			Point C = traja.getTrajPtList().get(i);
			int position = -1;
			double clueScore = 0.0;
			for (int j = k; j < trajb.size(); ++j) {
				double dis = Distance.compMeterDistance(trajb.getTrajPtList().get(j), traja.getTrajPtList().get(i));
				// 空间条件（线性）
				if (dis > distLimit) {
					dis = 0.0;
				} else {
					// Linear spatial score: with distLimit 100 m, a point 25 m away scores 0.75
					// and one at 100 m or more scores 0.
					dis = 1 - dis / distLimit;
				}
				//求时间差
				double timeDis = Math.abs(trajb.getTrajPtList().get(j).getTime().getTime() - traja.getTrajPtList().get(i).getTime().getTime());
				//如果时间阈值为0
				if (timeLimit <= 0) {
					// In this overload timeLimit is the class field, -1, so only the best spatial
					// score and its index in b are kept.
					if (dis > clueScore) {
						clueScore = dis;
						position = j;
					}
				} else {
					// 时间条件（线性）
					if (timeDis <= timeLimit && dis > clueScore) {
						clueScore = dis * (1 - timeDis / timeLimit);
						position = j;
					}
				}
			}
			// A scoring match moves k forward; otherwise k stays where it was and the point is
			// scored against b's end-to-end segment below.
			if (position >= 0 && clueScore > 0.0) {
				k = position;
			} else {
				double xC = C.getLng();
				double yC = C.getLat();
				// b is reduced to the straight segment from its first point A to its last point B.
				Point A = trajb.getTrajPtList().get(0);
				Point B = trajb.getTrajPtList().get(trajb.size() - 1);
				double xA = A.getLng();
				double yA = A.getLat();
				long tA = A.getTime().getTime();
				double xB = B.getLng();
				double yB = B.getLat();
				long tB = B.getTime().getTime();
				double x, y;
				// AB线段垂直
				if (xA == xB) {
					// For a vertical AB the foot D keeps C's latitude, which avoids the division
					// by zero in K.
					x = xA;
					y = yC;
				} else {
					//AB斜率
					double K=(yB-yA)/(xB-xA);
					// Foot of the perpendicular from C onto line AB in raw lng/lat degrees, in a form
					// that holds for every K, 0 included.
					x = (K * K * xA + xC + K * (yC - yA)) / (1 + K * K);
					//求得D点纵坐标
					y = K * (x - xA) + yA;
				}
				// D must lie inside the box spanned by A and B, that is on the segment; otherwise
				// tmpScore stays 0 and C adds nothing.
				double tmpScore = 0.0;
				//超出轨迹点范围
				if (x < Math.min(xA, xB) || x > Math.max(xA, xB) || y < Math.min(yA, yB) || y > Math.max(yA, yB)) {
				} else {
					//D点
					Point D = new Point(x, y);
					// 空间分数
					double dist = Distance.compMeterDistance(D, C);
					if (dist < distLimit) {
						tmpScore = 1 - dist / distLimit;
					}
					//阈值不为0
					if (timeLimit > 0) {
						// 时间分数
						double time = 0.0;
						
						// Both branches interpolate from the earlier endpoint by D's share of AB's
						// length, in milliseconds: with A at 0 ms, B at 100000 ms and D 40% of the
						// way from A, D gets 40000 ms.
						if (tA > tB) {
							time = tB + Distance.compMeterDistance(B, D)
									/ Distance.compMeterDistance(A, B) * (tA - tB);
						} else {
							time = tA + Distance.compMeterDistance(A, D)
									/ Distance.compMeterDistance(A, B) * (tB - tA);
						}
						// As timeDis above, the time score uses the time between C and D.
						time = Math.abs(time - C.getTime().getTime());
						if (time < timeLimit) {
							tmpScore *= (1 - time / timeLimit);
						}
					}
				}
				// Only a positive fallback score replaces the zero clue score.
				if (tmpScore > 0.0) {
					clueScore = tmpScore;
				}
			}
			if (clueScore > 0.0) {
				totalScore += clueScore;
			}
		}
		return totalScore;
	}

	/**
	 * @param traja
	 * @param trajb
	 * @param timeLimit:时间阈值
	 * @param distLimit:空间阈值
	 */
	public static double getSimilarity(Trajectory traja, Trajectory trajb,
			double timeLimit, double distLimit) throws Exception {
		if (traja == null || trajb == null) {
			throw new Exception("segment does not exist!");
		}
		// Same heading test and flow as the distance-only overload, but with the timeLimit
		// parameter in place of the field.
		if (Math.toDegrees(Math.abs(Math.atan(getSlope(traja.getTrajPtList())) - Math.atan(getSlope(trajb.getTrajPtList())))) > 30) {
			return 0.0;
		}
		double totalScore = 0.0;
		int k = 0;
		for (int i = 0; i < traja.size(); ++i) {
			Point C = traja.getTrajPtList().get(i);
			int position = -1;
			double clueScore = 0.0;
			for (int j = k; j < trajb.size(); ++j) {
				double dis = Distance.compMeterDistance(trajb.getTrajPtList().get(j), traja.getTrajPtList().get(i));
				// 空间条件（线性）
				if (dis > distLimit) {
					dis = 0.0;
				} else {
					dis = 1 - dis / distLimit;
				}
				//求时间差
				double timeDis = Math.abs(trajb.getTrajPtList().get(j).getTime().getTime() - traja.getTrajPtList().get(i).getTime().getTime());
				//如果时间阈值为0
				if (timeLimit <= 0) {
					// A non-positive timeLimit makes this overload score by distance alone.
					if (dis > clueScore) {
						clueScore = dis;
						position = j;
					}
				} else {
					// 时间条件（线性）
					if (timeDis <= timeLimit && dis * (1 - timeDis / timeLimit) > clueScore) {
						// Combined score, e.g. spatial 0.75 with a 30 s gap under a 120 s limit
						// gives 0.75 * 0.75 = 0.5625; the best combined score is kept.
						clueScore = dis * (1 - timeDis / timeLimit);
						position = j;
					}
				}
			}
			if (position >= 0 && clueScore > 0.0) {
				k = position;
			} else {
				double xC = C.getLng();
				double yC = C.getLat();
				Point A = trajb.getTrajPtList().get(0);
				Point B = trajb.getTrajPtList().get(trajb.size() - 1);
				double xA = A.getLng();
				double yA = A.getLat();
				long tA = A.getTime().getTime();
				double xB = B.getLng();
				double yB = B.getLat();
				long tB = B.getTime().getTime();
				double x, y;
				// AB线段垂直
				if (xA == xB) {
					x = xA;
					y = yC;
				} else {
					//AB斜率
					double K=(yB-yA)/(xB-xA);
					x = (K * K * xA + xC + K * (yC - yA)) / (1 + K * K);
					//求得D点纵坐标
					y = K * (x - xA) + yA;
				}
				double tmpScore = 0.0;
				//超出轨迹点范围
				if (x < Math.min(xA, xB) || x > Math.max(xA, xB) || y < Math.min(yA, yB) || y > Math.max(yA, yB)) {
				} else {
					//D点
					Point D = new Point(x, y);
					// 空间分数
					double dist = Distance.compMeterDistance(D, C);
					if (dist < distLimit) {
						tmpScore = 1 - dist / distLimit;
					}
					//阈值不为0
					if (timeLimit > 0) {
						// 时间分数
						double time = 0.0;
						
						if (tA > tB) {
							time = tB + Distance.compMeterDistance(B, D)
									/ Distance.compMeterDistance(A, B) * (tA - tB);
						} else {
							time = tA + Distance.compMeterDistance(A, D)
									/ Distance.compMeterDistance(A, B) * (tB - tA);
						}
						time = Math.abs(time - C.getTime().getTime());
						if (time < timeLimit) {
							tmpScore *= (1 - time / timeLimit);
						}
					}
				}
				if (tmpScore > 0.0) {
					clueScore = tmpScore;
				}
			}
			if (clueScore > 0.0) {
				totalScore += clueScore;
			}
		}
		return totalScore;
	}

	/**
	 * 求斜率
	 */
	private static double getSlope(List<Point> pl) {
		// Latitude change per longitude change from first to last point; equal longitudes give an
		// infinite slope, which atan turns into plus or minus 90 degrees.
		int size = pl.size() - 1;
		return (pl.get(size).getLat() - pl.get(0  ).getLat()) / (pl.get(size).getLng() - pl.get(0).getLng());
	}
	
    /**
     * Not assigned anywhere else in this class, so the three-argument getSimilarity always runs
     * with the time condition off; the four-argument overload shadows it with its parameter.
     */
    private static double timeLimit=-1;
    
    
}
