/*
 * Builds small networks in each supported way and prints one result from each library call. A
 * 6-node ring goes from RandGraph neighbour rows into a PGO. Its strata and mean path length are
 * measured, and its edge list goes through a temporary file into JUNG. The ring is then rewired by
 * edge swaps. Configuration-model and clustered networks are generated, and the clustered one is
 * converted to a PGO for the clustering measures and an SIR epidemic. makeStrati runs before the
 * stratum queries, and makeEdgeList runs before getNEdges and edgeSwap.
 */
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;
import edu.uci.ics.jung.graph.impl.UndirectedSparseGraph;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import networks.Clustering;
import networks.EpiSimNetwork;
import networks.JungInterface;
import networks.PGO;
import networks.RandomClusteringNetwork3;
import networks.SimpleRandomNetwork;
import networks.SimpleRandomNetworkWithLoops;
import randRdsGraph.RandGraph;

/** Builds a small network each way a caller can and calls the library on them once each. */
public class Example {
	/**
	 * Exceptions from creating the temporary file propagate out of main rather than being handled
	 * here.
	 */
	public static void main(String[] args) throws Exception {
		// L3: a PGO from a RandGraph, here a cycle of 6 nodes
		PGO ring = new PGO(new RandGraph(new int[][] {{1, 5}, {0, 2}, {1, 3}, {2, 4}, {3, 5}, {4, 0}}));

		// L4: strata around a random seed, mean path length, edge list
		ring.makeStrati();
		// A 6-cycle looks the same from any seed, so this always prints [1, 2, 2, 1]: the seed,
		// its two neighbours, the two nodes at distance 2 and the opposite node.
		System.out.println("ring stratum sizes: " + Arrays.toString(ring.calcStratumSizes()));
		// The array is indexed by degree, so [0, 0, 2] says both nodes of stratum 1 have degree 2.
		System.out.println("ring degrees in stratum 1: " + Arrays.toString(ring.calcDD(1)));
		// Five other nodes at distances 1, 1, 2, 2 and 3 give (2 + 4 + 3) / 5 = 1.8.
		System.out.println("ring mean path length: " + ring.calcPMPL());
		File edges = File.createTempFile("ring", ".txt");
		// Each link is written from both ends as "i j", so the ring gives twelve lines, and any
		// earlier content of the file is replaced.
		ring.writeEdgeList(edges.getPath());

		// L8: the same edge list read by JUNG
		UndirectedSparseGraph g = JungInterface.MakeJungGraph(edges.getPath());
		// Repeated links are dropped when JUNG reads the file, so the twelve lines become the
		// ring's six links.
		System.out.println("JUNG mean local clustering: " + JungInterface.meanLocalClustering(g));
		System.out.println("JUNG diameter: " + JungInterface.diameter(g));
		System.out.println("JUNG mean path length: " + JungInterface.mpl(g));
		// The file is only needed until JUNG has read it.
		edges.delete();

		// L2: configuration-model networks
		SimpleRandomNetwork simple = new SimpleRandomNetwork(1000, new Poisson(3, new MersenneTwister(new Date())));
		// Each generator gets its own Mersenne Twister seeded from the clock, so every run builds
		// different networks with Poisson(3) degrees over 1000 nodes.
		SimpleRandomNetworkWithLoops withLoops = new SimpleRandomNetworkWithLoops(1000, new Poisson(3, new MersenneTwister(new Date())));
		// The link count is half the degree sum, because each link sits in both of its end nodes'
		// rows.
		System.out.println("simple network links: " + simple.getNEdges());
		System.out.println("network with loops, degree of node 0: " + withLoops.getDegree()[0]);

		// L5: degree-preserving rewiring of the ring, after makeEdgeList
		ring.makeEdgeList();
		// Twelve row entries over two ends give 6 links.
		System.out.println("ring links: " + ring.getNEdges());
		// The swap keeps every node's degree and reports the two links it took apart.
		PGO.EdgeSwapDetails swap = ring.edgeSwap();
		System.out.println("swapped " + swap.ego + "-" + swap.alter + " and " + swap.egoprime + "-" + swap.alterprime);
		// Row 0 is read again here because the first swap may have rewired node 0.
		swap = ring.edgeSwap(0, ring.getGraphData()[0][0]);
		System.out.println("swapped " + swap.ego + "-" + swap.alter + " and " + swap.egoprime + "-" + swap.alterprime);

		// L1: a clustered network
		RandomClusteringNetwork3 clustered = new RandomClusteringNetwork3(new Poisson(5, new MersenneTwister(new Date())), 500, 0.3);
		// The array holds one size per component, and its sizes add up to the 500 nodes.
		System.out.println("components: " + clustered.getComponentDistribution().length + ", largest " + clustered.getMaxCompSize());
		// outputTGF writes each link once from each end, 1-based and one per line, so the line
		// count is twice the link count.
		System.out.println("edge-list lines: " + clustered.outputTGF().split("\n").length);
		// getCta holds one entry per node, and its first entry is the requested 0.3.
		System.out.println("tau " + clustered.getTau() + ", nu " + clustered.getNu() + ", taut " + clustered.getTaut()
			+ ", nut " + clustered.getNut() + ", Ct " + clustered.getCt() + ", first Cta " + clustered.getCta()[0]);
		PGO pgo = clustered.convertToPGO();

		// L6: clustering measures
		System.out.println("clustering coefficient: " + Clustering.calcClusteringCoefficient(pgo));
		// The coefficient divides closed neighbour pairs by all neighbour pairs summed over nodes,
		// while the average takes the per-node ratio over nodes of degree 2 or more.
		System.out.println("average local clustering: " + Clustering.calcAverageLocalClustering(pgo));
		// There is one entry per degree from 2 to 5, and -1 marks a degree that no node has.
		System.out.println("local clustering, degrees 2 to 5: " + Arrays.toString(Clustering.calcLocalClustering(2, 5, pgo)));
		// Each node of degree k contributes k(k-1)/2 triples.
		System.out.println("triples: " + Clustering.calcNumberOfTriples(pgo));

		// L7: an SIR epidemic
		EpiSimNetwork epi = new EpiSimNetwork(pgo, 1.0, 0.5);
		// The first rate passed to the constructor is what getR returns.
		epi.runEpi();
		// getI holds the infection times in rising order, so entry epiSize - 1 is the last one.
		// Node 0 shows a negative time if it was never infected and 0 if it was the seed.
		System.out.println("epidemic size " + epi.getEpiSize() + " at r " + epi.getR() + ", last infection at "
			+ epi.getI()[epi.getEpiSize() - 1] + ", node 0 infected at " + epi.getTimeInfected()[0]);
	}
}
