package networks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import randRdsGraph.RandGraph;

public class EpiSimNetworkTest {
	@Test
	public void infectionSpreadsAlongLinksInTimeOrder() {
		// a path 0-1-2-3-4 and an isolated node 5
		PGO path = new PGO(new RandGraph(new int[][] {{1}, {0, 2}, {1, 3}, {2, 4}, {3}, null}));
		for (int run = 0; run < 20; run++) {
			EpiSimNetwork epi = new EpiSimNetwork(path, 2.0, 0.5);
			epi.runEpi();
			assertEquals(2.0, epi.getR(), 0);
			double[] t = epi.getTimeInfected();
			int n = epi.getEpiSize();
			double[] infected = Arrays.stream(t).filter(x -> x >= 0).sorted().toArray();
			assertEquals(n, infected.length);
			assertEquals(0.0, infected[0], 0);
			assertArrayEquals(infected, Arrays.copyOf(epi.getI(), n), 0);
			// every infected node but the seed has a neighbour infected before it
			for (int i = 0; i < t.length; i++) {
				if (t[i] <= 0) continue;
				boolean source = false;
				for (int j = 0; j < path.getDegree()[i]; j++) {
					double s = t[path.getGraphData()[i][j]];
					source |= s >= 0 && s < t[i];
				}
				assertTrue("node " + i, source);
			}
		}
	}
}
