package networks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.uci.ics.jung.graph.impl.UndirectedSparseGraph;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JungInterfaceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String edgeFile(String text) throws Exception {
		File f = tmp.newFile();
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	@Test
	public void mainReportsCompleteGraph() throws Exception {
		String file = edgeFile("1 2\n1 3\n1 4\n2 3\n2 4\n3 4\n");
		String[] out = TestUtil.captureMain(() -> JungInterface.main(new String[] {file}));
		assertArrayEquals(new String[] {"Giant component size:", "4", "Number of nodes:", "4",
			"Number of edges:", "6", "Density of edges:", "1.0", "Mean local clustering:", "1.0",
			"Diameter:", "1.0", "Mean path length:", "1.0"}, out);
	}

	@Test
	public void helpersReadSeparatorsAndDropDuplicates() throws Exception {
		// a path 1-2-3 (its second link written twice, tab and comma separated) and a separate link 4-5
		UndirectedSparseGraph g = JungInterface.MakeJungGraph(edgeFile("1 2\r\n2\t3\n3,2\n4 5\n"));
		assertEquals(5, g.numVertices());
		assertEquals(3, g.numEdges());
		assertEquals(2.0, JungInterface.diameter(g), 0);
		// distances within the path: 1.5, 1, 1.5
		assertEquals(4.0 / 3.0, JungInterface.mpl(g), 1e-12);
		// JUNG gives nodes of degree 1 a coefficient of 1 and the path's middle node 0
		assertEquals(0.8, JungInterface.meanLocalClustering(g), 1e-12);
	}
}
