package randRdsGraph;

/**
 * A graph held as per-node neighbor arrays, the form that <code>networks.PGO</code> copies.
 * Row i lists the neighbors of node i, or is null for a node without any.
 */
public class RandGraph {
	private int[][] rn2;

	public RandGraph(int[][] neighbors) {
		rn2 = neighbors;
	}

	public int getPSize() {
		return rn2.length;
	}

	public int[] getRN2(int i) {
		return rn2[i];
	}
}
