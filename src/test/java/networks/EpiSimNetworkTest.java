package networks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;
import java.util.Arrays;
import java.util.Date;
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

	@Test
	public void transmissionDelaysAreDrawnApartFromRecoveries() {
		// at r = mu a transmission beats recovery half the time; equal draws would never let it
		PGO link = new PGO(new RandGraph(new int[][] {{1}, {0}}));
		int spread = 0;
		for (int run = 0; run < 40; run++) {
			EpiSimNetwork epi = new EpiSimNetwork(link, 1.0, 1.0);
			epi.runEpi();
			if (epi.getEpiSize() == 2) spread++;
		}
		assertTrue(spread >= 5);
	}

	@Test
	public void epidemicFromRandomNetworkStaysWithSeed() throws Exception {
		// this constructor takes no rates, so nothing transmits
		EpiSimNetwork epi = new EpiSimNetwork(new RandomClusteringNetwork(new Poisson(3, new MersenneTwister(new Date())), 100, 0.3));
		epi.runEpi();
		assertEquals(1, epi.getEpiSize());
		assertEquals(99, Arrays.stream(epi.getTimeInfected()).filter(x -> x < 0).count());
	}
}
