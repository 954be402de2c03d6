/*
 * Computes clustering statistics for a PGO graph from its node count, degree array and per-node
 * neighbor rows. Each static method is independent. It walks every node, counts links among that
 * node's neighbors and divides by the d*(d-1)/2 neighbor pairs that a degree-d node offers. The
 * result is pooled over the graph, averaged over nodes, or averaged within degree buckets.
 */
package networks;

import cern.colt.list.IntArrayList;

/**
 *  Some miscellaneous clustering-related calculations.
 */

public class Clustering
{		
	double popClustering = -1;
	double sampClustering = -1;
	double estClustering = -1;

	int samptriadcount;
	double naiveEstTriadCount = -1;
	double estTriadCount = -1;

	int nseeds;
	double estNum;
	double estDenom;

	//population clustering coeff = C
    public static double calcClusteringCoefficient(PGO rg) {
		int poptriadcount = 0;
		int pottriads = 0;
		IntArrayList nego = new IntArrayList(rg.getPSize());
		IntArrayList nalter = new IntArrayList(rg.getPSize());
		
		for (int i = 0; i < rg.getPSize(); i++) {
			// An isolated node, whose row may be null, adds nothing to either count.
			if (rg.getDegree()[i] == 0) continue;
			nego = new IntArrayList(rg.getGraphData()[i]);
			// d*(d-1) is always even, so this int division is exact; a degree-3 node adds 3 pairs.
			pottriads += rg.getDegree()[i]*(rg.getDegree()[i]-1)/2;
			for(int j = 0; j < rg.getDegree()[i]; j++) {
				nalter = new IntArrayList(rg.getGraphData()[nego.get(j)]);
				// Each linked neighbor pair is found twice, once from each end, which is why the
				// result divides by 2.0 * pottriads.
				for (int k = 0; k < nalter.size(); k++) {
					if (nego.contains(nalter.get(k)))
						poptriadcount++;
				}
			}
		}
		// A lone triangle gives 6 hits over 3 pairs, so 6 / (2 * 3) = 1.0; with no node of degree
		// 2 or more this is 0/0 and returns NaN.
		return (double) poptriadcount / ( 2.0 * pottriads );
	}
    
	//average local clustering coefficient = C_G(i)
    public static double calcAverageLocalClustering(PGO rg) {

            double c = 0;
            double egotriadcount = 0;
            double denom = 0;
            IntArrayList nego = new IntArrayList(rg.getPSize());
            IntArrayList nalter = new IntArrayList(rg.getPSize());
            double nn = 0;

            for (int i = 0; i < rg.getPSize(); i++) {

                    // Nodes of degree 0 or 1 have no neighbor pairs, so they stay out of both the
                    // sum and the count nn; if every node does, the division below is 0/0 and
                    // gives NaN.
                    if (rg.getDegree()[i]>1) {
                            nn ++;
                            nego = new IntArrayList(rg.getGraphData()[i]);
                            egotriadcount = 0;
                            denom = rg.getDegree()[i]*(rg.getDegree()[i]-1)/2;

                            for(int j = 0; j < rg.getDegree()[i]; j++) {
                                    nalter = new IntArrayList(
                                                    rg.getGraphData()[nego.get(j)]);
                                    for (int k = 0; k < nalter.size(); k++) {
                                            if (nego.contains(nalter.get(k)))
                                                    egotriadcount++;
                                    }
                            }

                            c += egotriadcount/(2.0*denom);
                    }

            }
            c /= nn;
            return c;
    }

	//local clustering coefficient = C_G(i) for individual nodes
	//returns clustering coeffient for each possible node degree between
    //minD and maxD (in that order); -1 where no node has that degree
	public static double[] calcLocalClustering(int minD, int maxD, PGO rg) {
		int nval = maxD - minD + 1;
		double[] answer = new double[nval];
		int[] noccur = new int[nval];
		int[] kvals = new int[nval];

		for (int i = 0; i < nval; i++) {
			kvals[i] = i + minD;
			answer[i] = -1.0;
		}

		int[][] gData = rg.getGraphData();
		int[] degs = rg.getDegree();

		for (int i = 0; i < rg.getPSize(); i++) {
			if (degs[i] >= minD && degs[i] <= maxD) {
				int dif = degs[i] - minD;
				int nn = degs[i];
				double nt = 0;

				for (int j = 0; j < nn; j++) {
					int n1 = gData[i][j];
					// Starting k at j+1 checks each unordered pair once, so no factor 2 is needed;
					// a degree-3 node with 2 linked pairs scores 2/3.
					for (int k = j+1; k < nn; k++) {
						int n2 = gData[i][k];
						if (arrContains(gData[n1], n2))
							nt++;
					}
				}

				// A bucket for degree 0 or 1 divides 0 by 0 here and becomes NaN.
				double pottriads = (double) degs[i] * (degs[i] - 1) / 2.0;

				// -1 marks a bucket that no node has reached yet; the first node resets it to 0
				// before summing.
				if (answer[dif] == -1.0)
					answer[dif] = 0.0;
				answer[dif] += nt / pottriads;
				noccur[dif]++;
			}
		}

		for (int i = 0; i < nval; i++)
			if (noccur[i] > 0)
				answer[i] /= noccur[i];

		return answer;
	}

	//checks if an int list (arr) contains a certain value (val)
	private static boolean arrContains(int[] list, int val) {
		for (int i = 0; i < list.length; i++)
			if (list[i] == val)
				return true;
		return false;
	}

	//calculates number of possible triples
	public static int calcNumberOfTriples(PGO rg) {
		int triples = 0;
		for (int i = 0; i < rg.getPSize(); i++)
			if (rg.getDegree()[i]!=0)
				triples += rg.getDegree()[i]*(rg.getDegree()[i]-1)/2;
		return triples;
	}

}
