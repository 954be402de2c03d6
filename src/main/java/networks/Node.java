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
	/**
	 * DEPTH_NOT_ASSIGNED holds this same -1.
	 */
	int depth = -1;	//depth in tree rooted at seed node
	int nparents; //number of parents
	public static final int DEPTH_NOT_ASSIGNED = -1;

	IntArrayList neighborsList;
	int[] neighbors;

	public Node(int deg2, int name2) {
		name = name2;
		degree = deg2;
		// Every degree starts free.
		freeDegrees = degree;
		nparents = 0;
		neighborsList = new IntArrayList(degree);
	}
}
