/*
 * Holds the state shared by this package's network generators: population size, degree total,
 * target clustering, the node array, the degree distribution, component sizes, working candidate
 * lists and two binomial generators. Most fields are package-private, so subclass constructors in
 * the package fill them directly.
 */
package networks;

import cern.colt.list.IntArrayList;
import cern.jet.random.AbstractDistribution;
import cern.jet.random.Binomial;

/**
 * Common base class for the random network generators.
 */
public abstract class RandomNetwork {


	int psize;
	int sumdegs;
	double clustCoef;
	Node[] nodes; 
	AbstractDistribution degdist;
	public int[] componentDistribution;
	IntArrayList prospectives;
	IntArrayList rejectedTriads;
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public int[] getComponentDistribution(){
		return componentDistribution;
	}
	
	Binomial binomGenerator;
	Binomial binomGenerator2;
	
	 
	
	
}
