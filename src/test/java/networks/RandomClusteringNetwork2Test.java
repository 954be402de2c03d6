/*
 * Checks RandomClusteringNetwork2 three ways: its main run in a separate JVM, the component sizes
 * of a built network, and the agreement between its TGF output and its PGO conversion.
 */
package networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;

public class RandomClusteringNetwork2Test {
	@Test
	public void mainBuildsAndMeasures() throws Exception {
		// The program must exit with code 0, and its printed lines are returned for checking.
		String[] out = TestUtil.runProgram(0, "networks.RandomClusteringNetwork2");
		int n = out.length;
		// The third-to-last line reports the degrees added, and the last two lines are the two
		// clustering figures.
		assertTrue(out[n - 3].matches("Degrees_added:\\d+"));
		// the clustering coefficient and the average local clustering
		for (String line : new String[] {out[n - 2], out[n - 1]})
			assertTrue(line, Double.parseDouble(line) > 0 && Double.parseDouble(line) < 1);
	}

	@Test
	public void componentsCoverAllNodes() throws Exception {
		RandomClusteringNetwork2 rcn = new RandomClusteringNetwork2(new Poisson(5, new MersenneTwister(new Date())), 300, 0.6);
		// Every one of the 300 nodes falls into exactly one component.
		assertEquals(300, Arrays.stream(rcn.getComponentDistribution()).sum());
	}

	@Test
	public void tgfAndPgoHoldEachLinkOnBothEnds() throws Exception {
		RandomClusteringNetwork2 rcn = new RandomClusteringNetwork2(new Poisson(5, new MersenneTwister(new Date())), 1000, 0.3);
		TestUtil.assertTgfAndPgoAgree(rcn.outputTGF(), rcn.convertToPGO());
	}
}
