package networks;

import cern.colt.list.IntArrayList;
import cern.jet.random.Uniform;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

import randRdsGraph.RandGraph;

/**
 * <code>PGO</code> is the "plain old objects" representation of
 * a graph. Each instance of this class represents one graph,
 * stored as per-node neighbor arrays.
 * @see RandomNetwork
 * @see randRdsGraph.RandGraph
 */

public class PGO implements Serializable {
	/**
	 * graphData[i] lists the neighbors of i, and degree[i] is its length, 0 for a null row. An
	 * undirected edge appears in both endpoints' rows.
	 */
	int[][] graphData;
	int[] degree;
	/**
	 * One row {from, to} per directed arc, so each undirected edge appears twice.
	 */
	int[][] arcList;
	int pSize;
	int nEdges;
	private int[][] arcKey; //same shape as graphData, index into arcList

	Stratum[] strati;

	public int getPSize() {
		return pSize;
	}

	public int getNEdges() {
		return nEdges;
	}

	public int[][] getGraphData() {
		return graphData;
	}

	public int[] getDegree() {
		return degree;
	}

	

	public PGO() {
		super();
	}

	/* copy constructor */
	/**
	 * Constructor for <code>PGO</code>.
	 * Makes a new, in theory identical <code>PGO</code>
	 * from an old <code>PGO</code> graph.
	 * @param oldnet the <code>PGO</code> network on which this object should be based
	 */
	public PGO(PGO oldnet) {
		// arcList, arcKey and nEdges are not copied; makeEdgeList must run before edgeSwap.
		degree = oldnet.degree.clone();
		graphData = oldnet.graphData.clone();
		for (int i = 0; i < graphData.length; i++) if (graphData[i] != null) graphData[i] = graphData[i].clone();
		pSize = oldnet.pSize;
	}

	/**
	 * Rows 0:{1,2}, 1:{0}, 2:{0} give arcs (0,1),(0,2),(1,0),(2,0), arcKey[0] = {0,1} and nEdges =
	 * 4 / 2 = 2.
	 */
	public void makeEdgeList () {
		/* arcList */
		int sd = 0;
		for (int i = 0; i < pSize; i++)
			sd += degree[i];
		arcList = new int[sd][2];
		arcKey = new int[pSize][];

		int c = 0;
		for (int i = 0; i < pSize; i++)
		{
			arcKey[i] = new int[degree[i]];
			for (int j = 0; j < degree[i]; j++)
			{
				arcList[c][0] = i;
				arcList[c][1] = graphData[i][j];
				arcKey[i][j] = c;
				c++;
			}
		}

		// Halving holds only while every edge is stored in both directions.
		nEdges = arcList.length/2;
	}

	public PGO(RandomNetwork rg) {
		pSize = rg.psize;		
		graphData = new int[pSize][]; 
		degree = new int[pSize];

		for (int i = 0; i < pSize; i++) {
			
			/* graph */
			Node tn = rg.nodes[i];
			tn.neighborsList.trimToSize();
			int[] tne = tn.neighborsList.elements();
			int nlength = 0;
			if (tne != null)
				nlength = tne.length;
			else
				nlength = 0;
			// The list was trimmed, so its backing array holds exactly the neighbors.
			degree[i] = nlength;
			graphData[i] = tne; //shares the list's array, no copy
		}
	}

	public PGO(RandGraph rg) {
		pSize = rg.getPSize();
		graphData = new int[pSize][];
		degree = new int[pSize];

		for (int i = 0; i < pSize; i++) {
			/* graph */
			int[] tne = rg.getRN2(i);
			int nlength = 0;
			if (tne != null)
				nlength = tne.length;
			else
				nlength = 0;
			degree[i] = nlength;
			// Rows are copied, so edge swaps here leave rg unchanged.
			if (tne != null)
				graphData[i] = tne.clone();
			else graphData[i] = null;
		}
	}

	/* strata class */
	class Stratum implements Serializable {
		int size;
		IntArrayList elems;
		/**
		 * Degree histogram of the stratum, indexed by degree: degrees {1,3,3} give {0,1,0,2}.
		 */
		public int[] calcDD (PGO g) {
			int m = 0;
			for (int i = 0; i < size; i++)
				if (g.getDegree()[elems.getQuick(i)] > m)
					m = g.getDegree()[elems.getQuick(i)];
			
			int[] dd = new int[m+1];
			for (int i = 0; i <= m; i++) {
				dd[i] = 0;
				for (int j = 0; j < size; j++)
					if (g.getDegree()[elems.getQuick(j)] == i)
						dd[i]++;
			}
			return dd;
		}
		
		public Stratum(IntArrayList ial) {
			// Copied so the caller may keep reusing its list.
			elems = (IntArrayList) ial.clone();
			size = elems.size();
		}
	}

	public int[] calcStratumSizes() {
		if (strati == null) makeStrati();
		int[] sizes = new int[strati.length];
		for (int i = 0; i < strati.length; i++)
			sizes[i] = strati[i].size;
		return sizes;
	}

	public int[] calcDD(int sind) {
		if (strati == null) makeStrati();
		if (sind >= strati.length) return null;
		return strati[sind].calcDD(this);
	}

	/**
	 * Stratum 0 is the seed alone, stratum d the nodes first reached at distance d; only the
	 * seed's component is covered. The seed is random, but the lazy callers build strati once and
	 * reuse it.
	 */
	public void makeStrati () {
		/* breadth-first layers around a random seed node */
		IntArrayList counted = new IntArrayList(pSize);
		IntArrayList cur = new IntArrayList(pSize);
		IntArrayList next = new IntArrayList(pSize);
		// pSize slots suffice, since each stratum holds at least one new node.
		Stratum[] stratiarr = new Stratum[pSize];
		int straticntr = 0;

		boolean notdone = true; int seed = (int) Math.floor(Math.random() * pSize);
		cur.add(seed);
		counted.add(seed);
		stratiarr[straticntr] = new Stratum(cur);
		straticntr++;

		while (notdone) {
			for (int i = 0; i < cur.size(); i++) {
				int e = cur.getQuick(i);

				for (int j = 0; j < degree[e]; j++) {
					int ee = graphData[e][j];
					// counted.contains scans linearly, so layering is quadratic in component size.
					if (!counted.contains(ee)) {
						next.add(ee); 
						counted.add(ee);
					}
				}
			}

			if (next.size() != 0) {
				stratiarr[straticntr] = new Stratum(next);
				straticntr++;
				
				cur = (IntArrayList) next.clone();
				next = new IntArrayList(pSize); //empty it
			} else {
				notdone = false;
			}
		}



		
		strati = new Stratum[straticntr];
		for (int i = 0; i < straticntr; i++)
			strati[i] = stratiarr[i];
	}

	/**
	 * Mean distance from the seed over the other reached nodes: sizes {1,2,3} give (1*2 + 2*3) / 5
	 * = 1.6. An isolated seed gives 0/0, i.e. NaN.
	 */
	public double calcPMPL () {
		if (strati == null) makeStrati();
		double m = 0; double nelems = 0;
		
		for (int i = 1; i < strati.length; i++) {
			nelems += strati[i].size;
			m += ((double) i) * strati[i].size;
		}
		return m / nelems;
	}

	public void writeEdgeList (String outfile) {
	
	File f = new File(outfile);
	// Deleted first because the writer appends; each edge is written once per direction.
	f.delete();
	try (FileWriter fw = new FileWriter(f,true))
		{
		for (int i = 0; i < pSize; i++)
			for (int j = 0; j < degree[i]; j++)
				{
				fw.write(Integer.toString(i)); fw.write(" ");
				fw.write(Integer.toString(graphData[i][j])); fw.write("\n");
				}
		}
		catch(IOException ioe)
			{
			ioe.printStackTrace();
			}
	
	}

	/* Single random edge swap operation */
	public EdgeSwapDetails edgeSwap() {
		// Rewires e-alter and eprime-aprime into e-aprime and eprime-alter, keeping every degree.
		// Requires makeEdgeList first. Redraws a partner that is the same arc or would make a
		// self-loop (starting at alter or ending at e).
		int e1 = Uniform.staticNextIntFromTo(0, arcList.length-1); int e2 = e1;
		while (e1 == e2 || arcList[e2][0] == arcList[e1][1] || arcList[e2][1] == arcList[e1][0])
			e2 = Uniform.staticNextIntFromTo(0, arcList.length-1);
		int e = arcList[e1][0]; int eprime = arcList[e2][0];
		int alter = arcList[e1][1]; int aprime = arcList[e2][1];
		// Reverse arcs must be found before graphData changes, since indexOf searches for the old
		// neighbor. The update then finds each arc's own slot through arcKey, which never changes.
		int a1id = arcKey[alter][indexOf(graphData[alter], e)];
		int a2id = arcKey[aprime][indexOf(graphData[aprime], eprime)];
		// A self-loop holds two slots of its row; when the first is the drawn arc, the reverse is the last.
		if (a1id == e1) a1id = arcKey[alter][lastIndexOf(graphData[alter], e)];
		if (a2id == e2) a2id = arcKey[aprime][lastIndexOf(graphData[aprime], eprime)];

		/* arcList update */ arcList[e1][1] = aprime; arcList[e2][1] = alter;
		// Slots are overwritten in place, so arcKey stays valid without an update.
		arcList[a1id][1] = eprime; arcList[a2id][1] = e;

		/* graphData update */ graphData[e][indexOf(arcKey[e], e1)] = aprime;
		graphData[eprime][indexOf(arcKey[eprime], e2)] = alter; graphData[alter][indexOf(arcKey[alter], a1id)] = eprime;
		graphData[aprime][indexOf(arcKey[aprime], a2id)] = e;

		return new EdgeSwapDetails(e, eprime, alter, aprime);          
	}

	/**
	 * Edge swap operation. Swaps the given edge between ego and alter
	 * with a randomly chosen other edge, like <code>edgeSwap()</code>
	 * does for two random edges.
	 * @param egoid id of the ego
	 * @param alterid id of the alter
	 * @return Returns a details object containing information about the swap,
	 *              including the ids of ego and alter and their respective swapmates.
	 */
	public EdgeSwapDetails edgeSwap(int egoid, int alterid) throws ArrayIndexOutOfBoundsException {
		// If alterid is not a neighbor of egoid, indexOf gives -1 and the access throws; the trace
		// is printed and the exception rethrown.
		int e1id = -1; int e2id; int eprime; int aprime;
		try {
			e1id = arcKey[egoid][indexOf(graphData[egoid], alterid)];
			e2id = e1id; eprime = alterid; aprime = egoid;
		} catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace();
			throw ex;
		}
		
		// The starting values force at least one draw. Redraws until the partner is another arc
		// that does not start at alterid and does not end at egoid.
		while (e2id == e1id || eprime == alterid || aprime == egoid)
		{
			e2id = Uniform.staticNextIntFromTo(0, arcList.length-1);
			eprime = arcList[e2id][0]; aprime = arcList[e2id][1];
		}
		int a1id = arcKey[alterid][indexOf(graphData[alterid], egoid)];
		int a2id = arcKey[aprime][indexOf(graphData[aprime], eprime)];
		// A self-loop holds two slots of its row; when the first is the given arc, the reverse is the last.
		if (a1id == e1id) a1id = arcKey[alterid][lastIndexOf(graphData[alterid], egoid)];
		if (a2id == e2id) a2id = arcKey[aprime][lastIndexOf(graphData[aprime], eprime)];

		/* arclist update */ arcList[e2id][1] = alterid; arcList[e1id][1] = aprime;
		arcList[a1id][1] = eprime; arcList[a2id][1] = egoid;

		// Each arc's own slot is found through arcKey, so earlier writes of this update do not
		// mislead the search.
		/* graphData update */ graphData[egoid][indexOf(arcKey[egoid], e1id)] = aprime;
		graphData[eprime][indexOf(arcKey[eprime], e2id)] = alterid;
		graphData[alterid][indexOf(arcKey[alterid], a1id)] = eprime;
		graphData[aprime][indexOf(arcKey[aprime], a2id)] = egoid;

		return new EdgeSwapDetails(egoid, eprime, alterid, aprime);          
	}

	/**
	 * Details about a single edge swap:
	 * ego, ego's swapmate, alter, alter's swapmate (in order of inner class properties).
	 */
	public class EdgeSwapDetails {
		public int ego; public int egoprime;
		public int alter; public int alterprime; public EdgeSwapDetails(int e, int eprime, int a, int aprime) { ego = e; egoprime = eprime; alter = a; alterprime = aprime; }
	}

	/**
	 * First index of elem, or -1 when absent.
	 */
	public static int indexOf(int[] list, int elem) {
		for (int i = 0; i < list.length; i++)
			if (list[i] == elem) return i;
		return -1;
	}

	/**
	 * Last index of elem, or -1 when absent.
	 */
	private static int lastIndexOf(int[] list, int elem) {
		for (int i = list.length - 1; i >= 0; i--)
			if (list[i] == elem) return i;
		return -1;
	}

	public static void main(String[] args) {
	}
	
}
