/*
 * Checks PGO on a 6-cycle built from RandGraph rows: strata and their survival through
 * serialization, copy independence, edge-list output and edge swaps, including a self-loop. A
 * large random network is swapped repeatedly to confirm that degrees, rows and arcList stay in
 * step. JUnit creates a new instance for each test, so every test gets an unchanged ring.
 */
package networks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cern.jet.random.Poisson;
import cern.jet.random.Uniform;
import cern.jet.random.engine.MersenneTwister;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import randRdsGraph.RandGraph;

public class PGOTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// a cycle of 6 nodes looks the same from every seed
	private final PGO ring = new PGO(new RandGraph(new int[][] {{1, 5}, {0, 2}, {1, 3}, {2, 4}, {3, 5}, {4, 0}}));

	@Test
	public void strataOfRing() throws Exception {
		// The seed is random, but the ring's symmetry fixes every result below.
		ring.makeStrati();
		assertArrayEquals(new int[] {1, 2, 2, 1}, ring.calcStratumSizes());
		assertArrayEquals(new int[] {0, 0, 2}, ring.calcDD(1));
		// The strata run from 0 to 3, so asking for stratum 4 gives null.
		assertNull(ring.calcDD(4));
		assertEquals((1 * 2 + 2 * 2 + 3 * 1) / 5.0, ring.calcPMPL(), 1e-12);
		// the strata travel with the graph
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(ring);
		// Reading the object back without calling makeStrati again still yields the strata.
		PGO back = (PGO) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertArrayEquals(new int[] {1, 2, 2, 1}, back.calcStratumSizes());
	}

	@Test
	public void edgeSwapOnCopyLeavesOriginal() {
		PGO copy = new PGO(ring);
		copy.makeEdgeList();
		// The original ring's rows stay untouched afterwards, so the copy does not share row
		// arrays with it.
		copy.edgeSwap();
		assertArrayEquals(new int[] {1, 5}, ring.getGraphData()[0]);
		for (int i = 1; i < 6; i++)
			assertArrayEquals(new int[] {(i + 5) % 6, (i + 1) % 6}, ring.getGraphData()[i]);
	}

	@Test
	public void writeEdgeListWritesEachLinkFromBothEnds() throws Exception {
		File f = tmp.newFile();
		// This earlier content must be gone after writeEdgeList.
		Files.writeString(f.toPath(), "left over\n");
		ring.writeEdgeList(f.getPath());
		String[] lines = Files.readString(f.toPath()).split("\n");
		Arrays.sort(lines);
		assertArrayEquals(new String[] {"0 1", "0 5", "1 0", "1 2", "2 1", "2 3", "3 2", "3 4", "4 3",
			"4 5", "5 0", "5 4"}, lines);
	}

	@Test
	public void edgeSwapOfSelfLoopRewiresBothItsSlots() {
		// a loop on node 0 and a link 1-2; the only partners are 1->2 and 2->1
		PGO g = new PGO(new RandGraph(new int[][] {{0, 0}, {2}, {1}}));
		g.makeEdgeList();
		// The loop fills two slots of row 0. Swapping it with 1-2 makes links 0-1 and 0-2, which
		// leaves each of rows 1 and 2 as {0}.
		g.edgeSwap(0, 0);
		int[] row0 = g.getGraphData()[0].clone();
		Arrays.sort(row0);
		assertArrayEquals(new int[] {1, 2}, row0);
		assertArrayEquals(new int[] {0}, g.getGraphData()[1]);
		assertArrayEquals(new int[] {0}, g.getGraphData()[2]);
	}

	@Test
	public void edgeSwapsKeepDegreesLinksAndArcs() {
		SimpleRandomNetwork g = new SimpleRandomNetwork(2000, new Poisson(3, new MersenneTwister(new Date())));
		int[] degrees = g.getDegree().clone();
		// Ten swaps per link, counting both the random swap and the ego-chosen swap in each round.
		int swaps = 10 * g.getNEdges();
		for (int k = 0; k < swaps; k++) {
			g.edgeSwap();
			int ego = Uniform.staticNextIntFromTo(0, g.getPSize() - 1);
			// A node of degree 0 has no neighbour to pick, so it is skipped.
			if (g.getDegree()[ego] > 0)
				g.edgeSwap(ego, g.getGraphData()[ego][Uniform.staticNextIntFromTo(0, g.getDegree()[ego] - 1)]);
		}
		assertArrayEquals(degrees, g.getDegree());
		TestUtil.assertConsistent(g);
		List<String> arcs = new ArrayList<>();
		List<String> slots = new ArrayList<>();
		for (int[] arc : g.arcList)
			arcs.add(arc[0] + " " + arc[1]);
		for (int i = 0; i < g.getPSize(); i++)
			for (int j = 0; j < g.getDegree()[i]; j++)
				slots.add(i + " " + g.getGraphData()[i][j]);
		Collections.sort(arcs);
		Collections.sort(slots);
		// arcList must list exactly one (i, j) arc per row slot, which keeps it matching the rows
		// after every swap.
		assertEquals(slots, arcs);
	}
}
