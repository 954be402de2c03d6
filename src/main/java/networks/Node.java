package networks;

import cern.colt.list.IntArrayList;

/**
 *  <code>Nodes</code> are the constituent components of <code>RandomNetworks</code>, 
 *  connected by edges represented as integers. 
 */

public class Node {
	int name;
    int degree;
	int freeDegrees;
	int depth = DEPTH_NOT_ASSIGNED;	//depth in tree rooted at seed node
	int nparents; //number of parents
	public static final int DEPTH_NOT_ASSIGNED = -1;

	IntArrayList neighborsList;
	int[] neighbors;

	public Node(int degree, int name) {
		this.name = name;
		this.degree = degree;
		// Every degree starts free.
		freeDegrees = degree;
		nparents = 0;
		neighborsList = new IntArrayList(degree);
	}
}
