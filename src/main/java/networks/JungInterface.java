/*
 * Builds a JUNG undirected graph from an edge-list file and reports summary statistics on it.
 * MakeJungGraph parses pairs of integer ids, creates one vertex per distinct id and adds one edge
 * per line. The other static methods take that graph and compute mean local clustering, diameter,
 * and mean path length inside the largest weakly connected component. main runs them all on the
 * file named by its first argument and prints the results.
 */
package networks;

import cern.colt.list.IntArrayList;

import edu.uci.ics.jung.algorithms.cluster.ClusterSet;
import edu.uci.ics.jung.algorithms.cluster.WeakComponentClusterer;
import edu.uci.ics.jung.algorithms.shortestpath.UnweightedShortestPath;
import edu.uci.ics.jung.exceptions.ConstraintViolationException;
import edu.uci.ics.jung.graph.impl.SimpleUndirectedSparseVertex;
import edu.uci.ics.jung.graph.impl.UndirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.UndirectedSparseGraph;
import edu.uci.ics.jung.statistics.GraphStatistics;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 *  Some miscellaneous functions related to the JUNG package.
 */

public class JungInterface {
	public static UndirectedSparseGraph MakeJungGraph(String filename) {
		int[][] r = new int[1][1];
		File f = new File(filename);
		try {
			FileReader fr = new FileReader(f);
			char[] d = new char[(int)f.length()];
			fr.read(d);
			fr.close();
			String ds = new String(d);
			// Each line must begin with two integers separated by a single space, tab or comma; a
			// blank line or a leading or doubled separator makes parseInt throw
			// NumberFormatException. A trailing newline is harmless because split drops trailing
			// empty strings.
			String[] rs = ds.split("\n");
			r = new int[rs.length][2];
			for (int i = 0; i < rs.length; i++) {
				String[] rdata = rs[i].split("[ \t\r\n,]"); /* whitespace or comma */
				r[i][0] = Integer.parseInt(rdata[0]);
				r[i][1] = Integer.parseInt(rdata[1]);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		//collect distinct node ids
		IntArrayList l = new IntArrayList(r.length);
		// Ids are kept in order of first appearance, so an id's position in l picks the vertex its
		// edges use below; contains is a linear scan, which makes this loop quadratic in the
		// number of lines.
		for (int i = 0; i < r.length; i++) {
			if(!l.contains(r[i][0]))
				l.add(r[i][0]);
			if(!l.contains(r[i][1]))
				l.add(r[i][1]);
		}

		UndirectedSparseGraph network = new UndirectedSparseGraph();
		SimpleUndirectedSparseVertex[] nodes = new
						SimpleUndirectedSparseVertex[l.size()];
		for( int i = 0; i < l.size(); i ++ )
			nodes[i] = (SimpleUndirectedSparseVertex)
							network.addVertex(new SimpleUndirectedSparseVertex());
		// One edge is attempted per parsed line; rejected edges are dropped and the loop
		// continues, so numEdges can be smaller than the line count.
		for( int i = 0; i < r.length; i ++ ) {
		try {

			network.addEdge(
							new UndirectedSparseEdge(
											(SimpleUndirectedSparseVertex) 
															network.getVertices().toArray()[l.indexOf(r[i][0])],
											(SimpleUndirectedSparseVertex) 
															network.getVertices().toArray()[l.indexOf(r[i][1])]));
		}
		catch(ConstraintViolationException e) {
		}       //self-link or duplicate
		}

		return network;
	}
	public static double meanLocalClustering(UndirectedSparseGraph network) {
		Map m = GraphStatistics.clusteringCoefficients(network);
		Object[] c = m.values().toArray();
		double s = 0;
		for (int i = 0; i < c.length; i++){
			s = s + Double.parseDouble(c[i].toString());
		}
		// Averages over every entry of the map; an empty map gives 0/0, which is NaN.
		return s / c.length;
	}
	public static double mpl(UndirectedSparseGraph network) {
		ClusterSet cs = new WeakComponentClusterer().extract(network);
		int s = 0;
		int si = -1;
		for(int i = 0; i < cs.size(); i++) {
			// The strict comparison keeps the first of several equally large components.
			if (cs.getCluster(i).size() > s) {
				s = cs.getCluster(i).size();
				si = i;
			}
		}
		System.out.println("Giant component size:");
		System.out.println(Integer.toString(s));
		// Distances are averaged only inside the giant component, so vertices outside it never
		// enter the mean.
		Map m = GraphStatistics.averageDistances(
						cs.getClusterAsNewSubGraph(si));
		Object[] oa = m.values().toArray();
		double ss = 0;
		for (int i = 0; i < oa.length; i ++)
			ss += Double.parseDouble(oa[i].toString());
		return ss / oa.length;
	}
	public static double diameter(UndirectedSparseGraph network) {
		UnweightedShortestPath usp = new UnweightedShortestPath(network); 
		return GraphStatistics.diameter(network, usp, true);
	}
	public static void main(String[] args) {
		UndirectedSparseGraph usg = MakeJungGraph(args[0]);
		double mlc = meanLocalClustering(usg);
		double diameter = diameter(usg);
		double mpl = mpl(usg);
		int nv = usg.numVertices();
		int ne = usg.numEdges();
		// The cast binds to the first nv, so the product is computed in double and cannot overflow
		// int. The denominator counts unordered pairs: 4 nodes with 6 edges give 6 / 6 = 1.0.
		double de = ne / ( ((double) nv * nv - nv) / 2);
		System.out.println("Number of nodes:");
		System.out.println(nv);
		System.out.println("Number of edges:");
		System.out.println(ne);
		System.out.println("Density of edges:");
		System.out.println(de);
		System.out.println("Mean local clustering:");
		System.out.println(mlc);
		System.out.println("Diameter:");
		System.out.println(diameter);
		System.out.println("Mean path length:");
		System.out.println(mpl);
	}
}
