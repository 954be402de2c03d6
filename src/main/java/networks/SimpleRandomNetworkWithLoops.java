/*
 * Builds an undirected random graph from a degree sequence drawn from a distribution: each node
 * gets that many stubs, an odd stub total is made even by lowering one random positive degree, and
 * random stub pairs are joined until the stub list is empty. Edges are written into the inherited
 * degree and graphData arrays using per-node fill counters. The private checks count self-loops,
 * one-sided entries and repeated neighbours, and main builds a 50,000-node Poisson(3) graph and
 * prints them.
 */
package networks;

import cern.colt.list.IntArrayList;
import cern.jet.random.AbstractDistribution;
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;

import java.io.Serializable;
import java.util.Date;

public class SimpleRandomNetworkWithLoops extends PGO implements Serializable {
	// random graph built by pairing stubs; self-loops and multiple connections may occur
	private int numCorrections;


	// constructors
	public SimpleRandomNetworkWithLoops() {
		new PGO();
	}
	public SimpleRandomNetworkWithLoops(int n, AbstractDistribution d) {
		int i,ii;
		int[] cntr;
		int sum;
		boolean notdone;
		int ei, ai;
		IntArrayList stublist;
		IntArrayList exiles;
		int e;
		int[] ta;

		pSize = n;
		degree = new int[n];
		graphData = new int[n][];
		numCorrections = 0;

		// draw sequence
		cntr = new int[pSize];
		sum = 0;
		for (i=0;i<n;i++) {
			degree[i] = d.nextInt();
			sum += degree[i];
			if (degree[i]!=0) {
				graphData[i] = new int[degree[i]];
			} else {
				graphData[i] = null;
			}
			cntr[i] = 0;
			for (ii=0;ii<degree[i];ii++) {
				// A value of -1 marks a slot not yet filled by pairing.
				graphData[i][ii] = -1;
			}
		}

		// even size
		if (Math.floor(sum/2.)!=sum/2.) {
			sum--;
			notdone = true;
			while (notdone) {
				i = (int)Math.floor(Math.random()*pSize);
				if (degree[i]>=1) {
					notdone = false;
					degree[i]--;
					if (degree[i]!=0) {
						graphData[i] = new int[degree[i]];
						for (ii=0;ii<degree[i];ii++) {
							graphData[i][ii]=-1;
						}
					} else {
						graphData[i] = null;
					}
				}
			}
		}

		// generate stub-list
		stublist = new IntArrayList(sum);
		for (i=0;i<pSize;i++) {
			for (ii=0;ii<degree[i];ii++) {
				stublist.add(i);
			}
		}

		while (stublist.size()!=0) {
			// randomly pick a pairs of stubs
			ei = (int)Math.floor(Math.random()*stublist.size());
			ai = (int)Math.floor(Math.random()*stublist.size());
			// Only distinct list positions are required, so two stubs of the same node form a
			// self-loop filling two of its slots, and repeated pairs give multiple edges.
			if (ei!=ai) {
				int ego = stublist.getQuick(ei);
				int alter = stublist.getQuick(ai);

				graphData[ego][cntr[ego]] = alter;
				cntr[ego]++;
				graphData[alter][cntr[alter]] = ego;
				cntr[alter]++;

				// Removing the higher index first keeps the lower index valid; with ei=2 and ai=5,
				// removing 2 first would shift the target to 4.
				if (ai>ei) {
					stublist.remove(ai);
					stublist.remove(ei);
				} else {
					stublist.remove(ei);
					stublist.remove(ai);
				}
			}
		}

		if (stublist.size()>0) {
			// drop leftover stubs and shrink the affected adjacency arrays
			exiles = new IntArrayList(stublist.size());
			for (i=0;i<stublist.size();i++) {
				degree[stublist.getQuick(i)]--;
				if (!exiles.contains(stublist.getQuick(i))) {
					exiles.add(stublist.getQuick(i));
				}
			}

			numCorrections += stublist.size();

			for (i=0;i<exiles.size();i++) {
				e = exiles.getQuick(i);
				ta = new int[degree[e]];
				for (ii=0;ii<degree[e];ii++) {
					ta[ii] = graphData[e][ii];
				}
				graphData[e] = ta;
			}
		}
	} // done with constructor

	private boolean alreadyConnected (int ego, int alter) {
		for (int j=0;j<degree[ego];j++) {
			if (graphData[ego][j]==alter) return true;
		}
		return false;
	}

	/**
	 * Counts adjacency entries whose neighbour does not list this node back; a self-loop finds
	 * itself.
	 */
	private int reciprocityViolations () {
		int rv=0;
		boolean found;
		for (int i=0;i<pSize;i++) {
			for (int j=0;j<degree[i];j++) {
				int alter = graphData[i][j];
				found = false;
				for (int k=0;k<degree[alter];k++) {
					if (graphData[alter][k]==i) {
						found = true;
					}
				}
				if (!found) rv++;
			}
		}
		return rv;
	}

	/**
	 * Counts equal pairs within one list, so a neighbour listed three times adds 3, and a double
	 * edge is counted at both endpoints.
	 */
	private int multipleConnections () {
		int rv = 0;
		for (int i=0;i<pSize;i++) {
			for (int ii=0;ii<degree[i]-1;ii++) {
				for (int iii=ii+1;iii<degree[i];iii++) {
					if (iii!=ii) {
						if (graphData[i][ii]==graphData[i][iii]) {
							rv++;
						}
					}
				}
			}
		}
		return rv;
	}

	/**
	 * Also checks that zero-degree nodes have null arrays and others have arrays of exactly their
	 * degree, exiting with a distinct code for each mismatch or a negative degree.
	 */
	private double meanDegree () {
		double c=0;
		for (int i=0;i<pSize;i++) {
			c += degree[i];
			if (degree[i]==0) {
				if (graphData[i]!=null) {
					System.exit(3133717);
				}
			} else if (degree[i]>0) {
				if (graphData[i].length!=degree[i]) {
					System.exit(3133718);
				}
			} else {
				System.out.println("wtf: meanDegree()");
				System.exit(3133716);
			}
		}
		return (c/pSize);
	}

	/**
	 * Each self-loop occupies two slots of its node, so it is counted twice.
	 */
	private int numLoops () {
		int nl=0;
		for (int i=0;i<pSize;i++) {
			for (int ii=0;ii<degree[i];ii++) {
				if (graphData[i][ii]==i) {
					nl++;
				}
			}
		}
		return nl;
	}

	public static void main (String[] args) {
		int i;
		int n = 50000;
		double z=3.;

		Poisson dist = new Poisson(z, new MersenneTwister(new Date()));
		SimpleRandomNetworkWithLoops pgo = new SimpleRandomNetworkWithLoops(n, dist);

		i = pgo.numLoops();
		System.out.println(i);
		i = pgo.reciprocityViolations();
		System.out.println(i);
		z = pgo.meanDegree();
		System.out.println(z);
		// multiple connections
		i = pgo.multipleConnections();
		System.out.println(i);

		i = pgo.numCorrections;
		System.out.println(i);

		pgo.makeStrati();

		System.exit(0);
	}
}
