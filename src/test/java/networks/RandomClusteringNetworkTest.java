/*
 * Checks RandomClusteringNetwork's command-line main for its output format and for its rejection
 * of bad arguments. Also checks that components cover all nodes, that the TGF output matches the
 * PGO conversion, and that both this generator and RandomClusteringNetwork2 build with zero
 * clustering.
 */
package networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RandomClusteringNetworkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainWritesOneBasedEdgeList() throws Exception {
		File degs = tmp.newFile();
		// The degree file mixes spaces, a tab and CRLF line ends, so it exercises every separator
		// the reader must accept.
		Files.writeString(degs.toPath(), "3 3 2 4 1\t2 5\r\n3 2 2\r\n");
		File out = new File(tmp.getRoot(), "out.txt");
		// The arguments are the degree file, the node count, the clustering and the output path.
		RandomClusteringNetwork.main(new String[] {degs.getPath(), "200", "0.3", out.getPath()});
		String[] lines = Files.readString(out.toPath()).split("\n");
		assertTrue(lines.length > 200);
		for (String line : lines) {
			String[] ids = line.split(" ");
			// Each line holds exactly two node ids, and both lie between 1 and 200, which shows
			// the ids are written 1-based.
			assertEquals(line, 2, ids.length);
			for (String id : ids)
				assertTrue(line, Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= 200);
		}
	}

	@Test
	public void mainRejectsWrongArguments() throws Exception {
		File degs = tmp.newFile();
		Files.writeString(degs.toPath(), "2 3\n");
		String out = tmp.getRoot() + "/out.txt";
		String cls = "networks.RandomClusteringNetwork";
		// Too few arguments must end with exit code 1 and a message naming arg1.
		assertTrue(TestUtil.runProgram(1, cls, degs.getPath(), "200")[0].contains("arg1"));
		// A node count that is not a number must end with exit code 4.
		assertTrue(TestUtil.runProgram(4, cls, degs.getPath(), "many", "0.3", out)[0].contains("arg1"));
		// A degree file that does not exist must end with exit code 2.
		assertTrue(TestUtil.runProgram(2, cls, tmp.getRoot() + "/none.txt", "200", "0.3", out)[0].contains("arg1"));
		// None of the three failed runs may leave an output file behind.
		assertTrue(!new File(out).exists());
	}

	@Test
	public void componentsCoverAllNodes() throws Exception {
		RandomClusteringNetwork rcn = new RandomClusteringNetwork(new Poisson(3, new MersenneTwister(new Date())), 300, 0.3);
		assertEquals(300, Arrays.stream(rcn.getComponentDistribution()).sum());
	}

	@Test
	public void tgfAndPgoHoldEachLinkOnBothEnds() throws Exception {
		RandomClusteringNetwork rcn = new RandomClusteringNetwork(new Poisson(5, new MersenneTwister(new Date())), 1000, 0.3);
		TestUtil.assertTgfAndPgoAgree(rcn.outputTGF(), rcn.convertToPGO());
	}

	@Test
	public void zeroClusteringBuildsNetwork() throws Exception {
		// Both generators are used through their common type RandomNetwork, with clustering 0.
		RandomNetwork[] built = {
			new RandomClusteringNetwork(new Poisson(3, new MersenneTwister(new Date())), 300, 0),
			new RandomClusteringNetwork2(new Poisson(3, new MersenneTwister(new Date())), 300, 0)};
		for (RandomNetwork rn : built)
			assertEquals(300, Arrays.stream(rn.getComponentDistribution()).sum());
	}
}
