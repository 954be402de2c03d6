/*
 * Checks SimpleRandomNetwork and SimpleRandomNetworkWithLoops. It runs their mains in separate
 * JVMs and checks the printed counts. It checks the rows of built networks for consistency, loops
 * and repeated links. It forces a stub-pairing order with a scripted degree distribution.
 */
package networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import cern.jet.random.AbstractDistribution;
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;
import java.util.Date;
import org.junit.Test;

public class SimpleRandomNetworkTest {
	@Test
	public void mainPassesItsChecks() throws Exception {
		// loops, reciprocity violations, mean degree, multiple links, corrections
		String[] out = TestUtil.runProgram(0, "networks.SimpleRandomNetwork");
		// Exactly five lines are printed, and all of the counts but the fifth must match.
		assertEquals(5, out.length);
		assertEquals("0", out[0]);
		assertEquals("0", out[1]);
		assertEquals(3.0, Double.parseDouble(out[2]), 0.1);
		assertEquals("0", out[3]);
	}

	@Test
	public void mainWithLoopsPassesItsChecks() throws Exception {
		String[] out = TestUtil.runProgram(0, "networks.SimpleRandomNetworkWithLoops");
		assertEquals(5, out.length);
		// For the variant with loops, only the reciprocity count and the mean degree are checked.
		assertEquals("0", out[1]);
		assertEquals(3.0, Double.parseDouble(out[2]), 0.1);
	}

	@Test
	public void simpleNetworkHasNoLoopsOrMultipleLinks() {
		SimpleRandomNetwork g = new SimpleRandomNetwork(2000, new Poisson(3, new MersenneTwister(new Date())));
		TestUtil.assertConsistent(g);
		int sum = 0;
		for (int i = 0; i < g.getPSize(); i++) {
			sum += g.getDegree()[i];
			if (g.getDegree()[i] == 0)
				assertNull(g.getGraphData()[i]);
			for (int j = 0; j < g.getDegree()[i]; j++) {
				int a = g.getGraphData()[i][j];
				// No row may contain its own node, and no neighbour may appear twice in a row.
				assertNotEquals(i, a);
				assertEquals(i + "-" + a, 1, TestUtil.count(g.getGraphData()[i], a));
			}
		}
		// Each link is counted once from each end.
		assertEquals(sum / 2, g.getNEdges());
	}

	@Test
	public void nodeLeftWithNoLinksGetsNullRow() {
		// degrees 2, 1, 1: when 1-2 pair first, node 0's two stubs are left and dropped
		for (int run = 0; run < 100; run++) {
			SimpleRandomNetwork g = new SimpleRandomNetwork(3, new AbstractDistribution() {
				// The distribution draws 2 for the first node and 1 for every later node.
				int k = 0;
				public double nextDouble() {
					return k++ == 0 ? 2 : 1;
				}
			});
			for (int i = 0; i < 3; i++)
				if (g.getDegree()[i] == 0)
					assertNull(g.getGraphData()[i]);
		}
	}

	@Test
	public void networkWithLoopsPairsEveryStub() {
		SimpleRandomNetworkWithLoops g = new SimpleRandomNetworkWithLoops(2000, new Poisson(3, new MersenneTwister(new Date())));
		// Every row must hold exactly its degree, and each link must appear equally often from
		// both ends.
		TestUtil.assertConsistent(g);
	}
}
