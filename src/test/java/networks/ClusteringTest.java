/*
 * Checks the clustering measures on a five-node graph whose answers can be counted by hand.
 */
package networks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import randRdsGraph.RandGraph;

public class ClusteringTest {
	// a triangle 0-1-2 with node 3 hanging from node 0, and an isolated node 4
	private final PGO g = new PGO(new RandGraph(new int[][] {{1, 2, 3}, {0, 2}, {0, 1}, {0}, null}));

	@Test
	public void measuresOfTriangleWithPendantAndIsolatedNode() {
		// closed pairs 1 + 1 + 1 over pairs 3 + 1 + 1
		assertEquals(0.6, Clustering.calcClusteringCoefficient(g), 1e-12);
		// Only nodes 0, 1 and 2 count here, since node 3 has degree 1 and node 4 has none.
		assertEquals((1.0 / 3 + 1 + 1) / 3, Clustering.calcAverageLocalClustering(g), 1e-12);
		assertEquals(5, Clustering.calcNumberOfTriples(g));
	}

	@Test
	public void localClusteringByDegreeMarksMissingDegrees() {
		// For degrees 2, 3 and 4: nodes 1 and 2 give 1, node 0 gives 1/3, and no node has degree
		// 4.
		assertArrayEquals(new double[] {1, 1.0 / 3, -1}, Clustering.calcLocalClustering(2, 4, g), 1e-12);
	}
}
