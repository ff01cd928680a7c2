/*
 * Inserts a 4 by 4 grid of points 0.1 degrees apart into an RTreeIndex and checks range and
 * neighbourhood queries, starting with a one-point tree.
 */
package traj.database.management.index;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import traj.util.Point;
import traj.util.Rectangle;

public class RTreeIndexTest {

	@Test
	public void insertsAndQueriesPoints() {
		RTreeIndex<Point> index = new RTreeIndex<Point>();
		Point[][] grid = new Point[4][4];
		grid[0][0] = new Point(116, 39);
		index.insert(grid[0][0]);
		// a tree of one point finds it
		assertEquals(Arrays.asList(grid[0][0]), index.queryRange(new Rectangle(115.5, 39.5, 116.5, 38.5)));
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				if (i + j > 0) {
					grid[i][j] = new Point(116 + 0.1 * i, 39 + 0.1 * j);
					index.insert(grid[i][j]);
				}
			}
		}
		assertEquals(16, index.queryRange(new Rectangle(115, 40, 117, 38)).size());
		// Rectangles are given as west lng, north lat, east lng, south lat; this one holds the
		// points at 116.1 to 116.2 and 39.1 to 39.2.
		assertEquals(new HashSet<Point>(Arrays.asList(grid[1][1], grid[1][2], grid[2][1], grid[2][2])),
				new HashSet<Point>(index.queryRange(new Rectangle(116.05, 39.25, 116.25, 39.05))));
		// within 12 km: the four points 0.1 degree away along a parallel or meridian, not itself
		assertEquals(new HashSet<Point>(Arrays.asList(grid[0][1], grid[2][1], grid[1][0], grid[1][2])),
				new HashSet<Point>(index.queryNeighborhood(grid[1][1], 12000)));
	}
}
