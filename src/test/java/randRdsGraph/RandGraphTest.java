package randRdsGraph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import networks.PGO;
import org.junit.Test;

public class RandGraphTest {
	@Test
	public void pgoCopiesRowsAndTakesNullAsIsolated() {
		int[][] rows = {{1, 2}, {0}, {0}, null};
		PGO pgo = new PGO(new RandGraph(rows));
		rows[0][0] = 3;
		assertEquals(4, pgo.getPSize());
		assertArrayEquals(new int[] {2, 1, 1, 0}, pgo.getDegree());
		assertArrayEquals(new int[] {1, 2}, pgo.getGraphData()[0]);
		assertNull(pgo.getGraphData()[3]);
	}
}
