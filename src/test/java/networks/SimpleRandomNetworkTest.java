package networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;
import java.util.Date;
import org.junit.Test;

public class SimpleRandomNetworkTest {
	@Test
	public void mainPassesItsChecks() throws Exception {
		// loops, reciprocity violations, mean degree, multiple links, corrections
		String[] out = TestUtil.runProgram(0, "networks.SimpleRandomNetwork");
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
				assertNotEquals(i, a);
				assertEquals(i + "-" + a, 1, TestUtil.count(g.getGraphData()[i], a));
			}
		}
		assertEquals(sum / 2, g.getNEdges());
	}

	@Test
	public void networkWithLoopsPairsEveryStub() {
		SimpleRandomNetworkWithLoops g = new SimpleRandomNetworkWithLoops(2000, new Poisson(3, new MersenneTwister(new Date())));
		TestUtil.assertConsistent(g);
	}
}
