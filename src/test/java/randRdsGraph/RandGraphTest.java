/*
 * Checks that PGO copies RandGraph rows and treats a null row as an isolated node. Also checks
 * that PGOs built outside the networks package can have makeEdgeList and edgeSwap called on them
 * without changing degrees.
 */
package randRdsGraph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;
import java.util.Arrays;
import java.util.Date;
import networks.PGO;
import networks.RandomClusteringNetwork3;
import networks.TestUtil;
import org.junit.Test;

public class RandGraphTest {
	@Test
	public void pgoCopiesRowsAndTakesNullAsIsolated() {
		int[][] rows = {{1, 2}, {0}, {0}, null};
		PGO pgo = new PGO(new RandGraph(rows));
		// Changing the source array after construction must not reach the PGO, so the constructor
		// copies the rows.
		rows[0][0] = 3;
		assertEquals(4, pgo.getPSize());
		assertArrayEquals(new int[] {2, 1, 1, 0}, pgo.getDegree());
		assertArrayEquals(new int[] {1, 2}, pgo.getGraphData()[0]);
		// A null row stays null, with degree 0.
		assertNull(pgo.getGraphData()[3]);
	}

	@Test
	public void pgoFromAnotherPackageCanBeRewired() throws Exception {
		PGO ring = new PGO(new RandGraph(new int[][] {{1, 5}, {0, 2}, {1, 3}, {2, 4}, {3, 5}, {4, 0}}));
		PGO clustered = new RandomClusteringNetwork3(new Poisson(5, new MersenneTwister(new Date())), 500, 0.3).convertToPGO();
		for (PGO pgo : new PGO[] {ring, clustered}) {
			int[] degrees = pgo.getDegree().clone();
			pgo.makeEdgeList();
			// Each link occupies two row slots, so the link count is half the degree sum.
			assertEquals(Arrays.stream(degrees).sum() / 2, pgo.getNEdges());
			for (int k = 0; k < 100; k++)
				pgo.edgeSwap();
			// A hundred swaps must leave every node's degree as it was.
			assertArrayEquals(degrees, pgo.getDegree());
			TestUtil.assertConsistent(pgo);
		}
	}
}
