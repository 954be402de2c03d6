/*
 * Checks RandomClusteringNetwork3's printed targets, its getters after a build, the agreement
 * between its TGF and PGO, and the mean path length printed by its "mpltest" mode.
 */
package networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;

public class RandomClusteringNetwork3Test {
	@Test
	public void mainPrintsTargetsAndClustering() throws Exception {
		String[] out = TestUtil.runProgram(0, "networks.RandomClusteringNetwork3", "run");
		// The last six printed lines are read as numbers, where v[0] is nu, v[2] is tau and v[5]
		// is a clustering value.
		double[] v = Arrays.stream(Arrays.copyOfRange(out, out.length - 6, out.length)).mapToDouble(Double::parseDouble).toArray();
		// nu stays .35 of tau when aborted nodes lower tau
		assertEquals(0.35 * v[2], v[0], 1e-6);
		assertTrue(v[5] > 0 && v[5] < 1);
	}

	@Test
	public void gettersFollowTheBuild() throws Exception {
		RandomClusteringNetwork3 rcn = new RandomClusteringNetwork3(new Poisson(5, new MersenneTwister(new Date())), 300, 0.3);
		int[] comps = rcn.getComponentDistribution();
		assertEquals(300, Arrays.stream(comps).sum());
		// getMaxCompSize must equal the largest entry of the component sizes.
		assertEquals(Arrays.stream(comps).max().getAsInt(), rcn.getMaxCompSize());
		// getCta holds one entry per node, and the first entry is the requested clustering.
		assertEquals(300, rcn.getCta().length);
		assertEquals(0.3, rcn.getCta()[0], 0);
	}

	@Test
	public void tgfAndPgoHoldEachLinkOnBothEnds() throws Exception {
		RandomClusteringNetwork3 rcn = new RandomClusteringNetwork3(new Poisson(5, new MersenneTwister(new Date())), 1000, 0.3);
		TestUtil.assertTgfAndPgoAgree(rcn.outputTGF(), rcn.convertToPGO());
	}

	@Test
	public void mplTestPrintsMeanPathLength() throws Exception {
		// captureMain runs main inside this JVM and collects what it prints.
		String[] out = TestUtil.captureMain(() -> RandomClusteringNetwork3.main(new String[] {"mpltest"}));
		// the seed's component is almost surely the giant one, with distances of at least 1
		assertTrue(Double.parseDouble(out[out.length - 1]) >= 1);
	}
}
