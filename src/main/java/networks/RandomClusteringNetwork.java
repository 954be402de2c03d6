package networks;

import cern.colt.list.IntArrayList;
import cern.jet.random.AbstractDistribution;
import cern.jet.random.Binomial;
import cern.jet.random.EmpiricalWalker;
import cern.jet.random.engine.MersenneTwister;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class RandomClusteringNetwork extends RandomNetwork implements Serializable{

	private int neighborsToBeMatched;
	/**
	 * shared lists
	 */
	private IntArrayList currentWave;
	private IntArrayList nextWave;
	private IntArrayList componentSizes;
	private IntArrayList stubList;
	private IntArrayList withinWave;
	private IntArrayList currentWaveCopy;
	private boolean valid;
	
	/**
	 * Generate a random clustered undirected network
	 * @param dist prescribed degree distribution
	 * @param ps population size
	 * @param C clustering coefficient [0,1)
	 * @throws Exception
	 */
	public RandomClusteringNetwork(AbstractDistribution dist, int ps, double C) throws Exception{
		// Keeps C below 1, as the parameter range [0,1) requires.
		if(C >= 1){
			C = 0.999d;
			clustCoef = 0.999d;
		}
		// Two generators let ego and alter each hold their own n; only pdf is used, and n and p
		// are reset on every call, so p=.999 is a placeholder.
		binomGenerator = new Binomial(1, .999, new cern.jet.random.engine.MersenneTwister(new Date()));
		binomGenerator2 = new Binomial(1, .999, new cern.jet.random.engine.MersenneTwister(new Date()));
		psize = ps;
		clustCoef = C;
		degdist = (AbstractDistribution)dist.clone();
		
		nodes = new Node[psize];
		currentWave = new IntArrayList(psize);
		nextWave = new IntArrayList(psize);
		componentSizes = new IntArrayList(psize);
		withinWave = new IntArrayList(psize);
		currentWaveCopy = new IntArrayList(psize);
		//generate stub list
		int sumdegs = 0;
		
		// draw a degree for each node from the discrete distribution
		for(int i=0; i<psize; i++){
			int d = (int)degdist.nextDouble();// get discrete random number, cast to int			
			sumdegs += d;
			nodes[i] = new Node(d, i);
		}

		// An odd stub total cannot be fully paired, so one random node gets one extra stub.
		if(sumdegs/2.0 != Math.round(sumdegs/2.0)){ //if odd, and add one degreee
			int index = (int)Math.floor(Math.random()*psize);		
			nodes[index].degree++;
			nodes[index].freeDegrees++;
			sumdegs++;
		}
		// Each node index appears once per stub. A uniform draw from stubList therefore picks a
		// node in proportion to its free stubs.
		stubList = new IntArrayList(sumdegs);
		for(int i=0; i<psize; i++){
			for(int k=0; k<nodes[i].degree; k++){
				stubList.add(i);
			}
		}
		//count singletons and store into componentSizes
		int nsingletons=0;
		// Degree-0 nodes have no stubs and are never reached by a wave, so each is recorded here
		// as a component of size 1.
		for(int i=0; i< psize; i++){
			int j = psize-i-1;
			if(nodes[j].degree == 0){
				componentSizes.add(1);
				nsingletons++;
			}
		}
		//enter first wave with random index into stublist
		//construct network sequentially, adding neighbors until desired degree meet
		//All nodes added to network exhausted after processing
		
		int ic = (int)Math.floor(Math.random()*stubList.size());
		nodes[stubList.get(ic)].depth = 0;
		currentWave.add(stubList.get(ic));
		boolean notdone=true;
		int v1 = -1;
		int csize = 1;
		currentWaveCopy = (IntArrayList)currentWave.clone();
		while(notdone){
			currentWave = sortCurrentWave(currentWave);
			//cycle through currentWave while it contains vertices
			while(!currentWave.isEmpty()){
				//unload first vertex from waiting list
				v1 = currentWave.get(0);//get vertex
				currentWave.remove(0);
				
				//generate prospective nodes from neighbors' neighbors
				generateProspectives(v1);
				
				double[] pc = null;
				double minpc = 1;
				double maxpc = -1;
				double pcdif = -1;
				//start connecting other nodes to node v1;
				//check prospectives first
				neighborsToBeMatched = nodes[v1].freeDegrees;
				// neighborsToBeMatched is read on every pass; abortConnection sets it to 0 to end
				// this loop.
				for(int i=0; i<neighborsToBeMatched; i++){
					valid = false;
					boolean madeTriad = false;
					int v2=-1;
					
					int prospSize = prospectives.size();
					for(int k=0; k<prospSize; k++){
						// Draws prospectives without replacement, at most as many times as the
						// list was long at the start.
						int randomIndex = (int)Math.floor(Math.random()*prospectives.size());
						int elem = prospectives.get(randomIndex);
						prospectives.remove(randomIndex);
						double r = Math.random();
						// Triadic closure: a prospective node is accepted with probability C if it
						// is not yet a neighbor and has a free stub. Rejected candidates that were
						// eligible go to rejectedTriads.
						if(r < C && !alreadyConnected(v1, elem) && nodes[elem].freeDegrees>0){
							madeTriad = true;
							v2 = elem;
							break;
						}
						else if(!alreadyConnected(v1, elem) && nodes[elem].freeDegrees>0){
							rejectedTriads.add(elem);
						}
					}

					if(!madeTriad){
						if(pc == null){
							pc = calcProbCompatibilityArray(v1, C);
							minpc = 1;
							for(int k=0; k<pc.length; k++){
								// Entries at or below 0.001 become -1 so they are never picked,
								// and minpc is the smallest pc left. pc is built once per v1 and
								// reused for all its remaining stubs.
								if(pc[k] > 0.001 && pc[k] < minpc)
									minpc = pc[k];
								else if(pc[k] < 0.001){
									pc[k] = -1;
								}
								if(pc[k] > 0.001 && pc[k] > maxpc) maxpc = pc[k];
							} 
							pcdif = maxpc - minpc; //not used
						}
						//select v2
						double pcurr = -1;//select node from stublist conditionally
						//conditions:
						//	can't be connected yet
						//	needs at least 1 free edge
						//	pc[i] needs to be > 0.001 (ensures choice not arbitrary)
						
						int counter2 = 0;
						//locate valid index
						if(!stubList.isEmpty()){
							boolean valid2 = true;
							counter2 = 0;
							// Draws stubs until one lands on a node whose pc is not -1. Gives up
							// and aborts v1 once it has made more draws than there are stubs.
							while(pcurr == -1){
								v2 = stubList.get((int)Math.floor(Math.random()*stubList.size()));
								pcurr = pc[v2];
								if(counter2 > stubList.size()){
									valid = false;
									valid2 = false;
									abortConnection(v1, "Degree_changed "+Integer.toString(nodes[v1].freeDegrees-i), i);
									break;
								}
								counter2++;
							}
							
							if(valid2){
							// sample further candidates, accepting with probability minpc/pcurr
							
							counter2=0;
							// Metropolis-style refinement: each drawn candidate with pc not -1 and
							// not yet a neighbor replaces v2 with probability minpc/pcurr. A
							// failed draw does not use up an iteration (k--). 1500 failed draws in
							// a row abort v1 when the stub list holds 500 stubs (3000 iterations,
							// threshold 3*500).
							int threshold = stubList.size()*3;
							int numIterations = Math.max(3000, 3*stubList.size());
							for(int k=0; k<numIterations; k++){
								int prospectNext = stubList.get((int)Math.floor(Math.random()*stubList.size()));
								if(pc[prospectNext] != -1 && !alreadyConnected(v1, prospectNext)){
									counter2 = 0;
									double paccept = minpc/pcurr;
									if(Math.random() < paccept){
										v2 = prospectNext;
										pcurr = pc[prospectNext];
										valid = true;
									}
								}
								else{
									k--;
									counter2++;
									if(counter2 > threshold){
										try{

											abortConnection(v1, "Degree_changed "+Integer.toString(nodes[v1].freeDegrees-i), i);
										}
										catch(NullPointerException npe){
										}


										valid = false;
										break;
									}
								}
							}
							}
						}
						else{
							abortConnection(v1, "stubListEmpty", i);
						}
					}
					//purge v2 and v1 from stublist
					//decrement freeDegrees
					//add to neighborsList
					
					if(valid || madeTriad){

						try{
							purgeSingleElement(v2, stubList);//should throw exception if not found
						}
						catch(Exception e){
						}

						try{
							purgeSingleElement(v1, stubList);//"
						}
				
						catch(Exception e){
						}
						nodes[v2].freeDegrees--;
						//add prospectives from the new neighbor
						replenishProspectives(v1, v2);
						nodes[v1].neighborsList.add(v2);
						nodes[v2].neighborsList.add(v1);
						// First contact puts v2 one level below v1 and queues it for the next wave, so
						// nodes are built breadth-first.
						if(nodes[v2].depth==Node.DEPTH_NOT_ASSIGNED){
							nodes[v2].depth = nodes[v1].depth+1;
							nextWave.add(v2);
						}
						// nparents counts neighbors at a shallower depth. degree-nparents is the
						// upper limit passed to calcProbCompatibility.
						if(nodes[v2].depth>nodes[v1].depth){
							nodes[v2].nparents++;
						}

					}
				}
				//purge vertex v1 from stubList
				//construct[] neighbor and nparent objects
				//check degree discrepancy here
				nodes[v1].freeDegrees=0;
				purgeElement(v1, stubList);
				nodes[v1].neighborsList.trimToSize();
				nodes[v1].neighbors = nodes[v1].neighborsList.elements();
				if(nodes[v1].degree != nodes[v1].neighborsList.size()){
					System.out.println("Degree_discrepancy "+Integer.toString(nodes[v1].degree-nodes[v1].neighborsList.size()));
					nodes[v1].degree = nodes[v1].neighborsList.size();
				}
				//exception code = 2
				if(stubList.contains(v1)) throw new Exception("Exception Code 2: stub lists not decremented properly");
			}
			//componentSizes
			if(nextWave.isEmpty())
				componentSizes.add(csize);
			// csize sums the wave sizes of the current component. It is recorded once a wave
			// produces no successors.
			csize+=nextWave.size();
			currentWave = (IntArrayList)nextWave.clone();
			currentWave = sortCurrentWave(currentWave);
			nextWave = new IntArrayList(psize);
			currentWaveCopy = (IntArrayList)currentWave.clone();
			// The component is finished but stubs remain, so a new component is seeded from a
			// random remaining stub.
			if(currentWave.isEmpty() && !stubList.isEmpty()){
				csize=1;
				int waveIndex = (int)Math.floor(Math.random()*stubList.size());
				currentWave.add(stubList.get(waveIndex));
				nodes[stubList.get(waveIndex)].depth = 0;
			}
			//done when both currentWave and stubList are empty
			if(currentWave.isEmpty() && stubList.isEmpty())
				notdone=false;
		}
		
		componentSizes.trimToSize();
		componentDistribution = componentSizes.elements();
        
	}
		
	private void abortConnection(int v1, String message, int i) {
		// Sets v1's degree to the neighbors already made and removes it from every list, so it is
		// never processed again.
		int change = (nodes[v1].freeDegrees-i);
		nodes[v1].freeDegrees = 0;
		neighborsToBeMatched = 0;
		
		nodes[v1].degree = nodes[v1].neighborsList.size();
		purgeElement(v1, stubList);
		purgeElement(v1, nextWave);
		purgeElement(v1, currentWave);
		System.out.println(message);
	}

	/**
	 * Sorts the wave by free degrees, highest first.
	 * @param cw current wave
	 */
	private IntArrayList sortCurrentWave(IntArrayList cw) {
		// Orders by freeDegrees, highest first. Ties keep their original order because the first
		// match is taken. Returns a new list, except for an empty input, which is returned as is.
		if(cw.isEmpty()) return cw;
		IntArrayList cw2 = (IntArrayList)cw.clone();
		cw2.trimToSize();
		int[] degs = new int[cw2.size()];
		for(int i=0; i<cw2.size(); i++){
			degs[i] = nodes[cw2.get(i)].freeDegrees;
		}
		Arrays.sort(degs);
		IntArrayList cw3 = new IntArrayList(cw.size());
		for(int i=degs.length-1; i>=0; i--){
			for(int k=0; k<cw2.size(); k++){
				if(nodes[cw2.get(k)].freeDegrees == degs[i]){
					cw3.add(cw2.get(k));
					cw2.remove(k);
					break;
				}
			}
		}
		return cw3;
	}

	private double calcProbCompatibility(int kego, int kalter, int ulEgo, int ulAlter, double C) throws Exception{
		// Binomial takes no p of 0, so C=0 is passed as .001.
		if(C <= 0.0) C = .001;
		// With a degree below 1 on one side, the result is (1-C)^k of the other side. For example,
		// C=0.5 and k=2 give 0.25. Both below 1 give 1.
		if(kego<1 || kalter < 1){
			if(kego>=1 && kalter==0){
				return Math.pow((1-C), kego);
			}
			else if(kego==0 && kalter>=1){
				return Math.pow((1-C), kalter);
			}
			else return 1;
		}
		binomGenerator.setNandP(kego, C);
		binomGenerator2.setNandP(kalter, C);
		//upperlimit on trivalue
		int min = Math.min(ulEgo,ulAlter);
		double p=0;
		// Sums the product of Binomial(kego,C) and Binomial(kalter,C) pmfs for equal counts from 0
		// to min(ulEgo,ulAlter)-1.
		for(int i=0; i<min; i++){
			p+=binomGenerator.pdf(i)*binomGenerator2.pdf(i);
		}
		return p;
	}
	
	/**
	 * calculate pc of all free kalters for node v1
	 * @param v1
	 * @param C
	 * @return pc per node, -1 for nodes without free degrees
	 */

	private double[] calcProbCompatibilityArray(int v1, double C) {
		int kego = nodes[v1].degree-nodes[v1].nparents;
		double[] pc = new double[nodes.length];
		for(int i=0; i<nodes.length; i++){
			
			if(nodes[i].freeDegrees > 0 && nodes[i].degree >= 1){ //only nodes with free stubs
				try {
					// Passes degree-1 (stubs beyond the link being made) and degree-nparents as
					// the limit. Any exception here ends the program.
					pc[i] = this.calcProbCompatibility(nodes[v1].degree-1, nodes[i].degree-1, kego, nodes[i].degree-nodes[i].nparents, C);
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(-1);
				}
			}
			else{
				pc[i] = -1;
			}
		}
		return pc;
	}

	/**
	 * Removes one occurrence, which is one stub. purgeElement removes all of them.
	 */
	private void purgeSingleElement(int elem, IntArrayList l) throws Exception{
		int ind = l.indexOf(elem);
		if(ind != -1){
			l.remove(ind);
			return;
		}
		System.out.println("Code 4: element to be removed not found in list"+l.getClass().getName());
		System.out.println(elem);
		throw new Exception("Code 4: element to be removed not found in list"+l.getClass().getName());
	}
	
	private void purgeElement(int elem, IntArrayList l){
		for(int index = l.indexOf(elem); index != -1; index = l.indexOf(elem)){
			l.remove(index);
		}
	}

	/**
	 * add unconnected neighbors of the newly connected node nn to the prospectives of v1
	 * @param v1
	 * @param nn
	 */
	private void replenishProspectives(int v1, int nn){
		int curDepth = nodes[v1].depth;
		int nCompensatingProsp=0;
		if(nn >= 0){
			for(int i=0; i<nodes[nn].neighborsList.size(); i++){
				int pr = nodes[nn].neighborsList.get(i);
				if(!alreadyConnected(v1, pr) && nodes[pr].freeDegrees>0){
					prospectives.add(pr);
				}
				else if(!alreadyConnected(v1, pr) && nodes[pr].freeDegrees==0 ){
					nCompensatingProsp++;
				}
			}
		}
		//generate compensating prospectives nCompensatingProsp
		for(int i=0; i<nCompensatingProsp; i++){
			if(prospectives.size()!=0){
				int pr = prospectives.get((int)Math.floor(Math.random()*prospectives.size()));
				prospectives.add(pr);
			}
		}
	}

	/**
	 * generate list of prospective nodes from the neighbors' neighbors of the node being processed
	 * @param v1
	 */
	private void generateProspectives(int v1){    
		prospectives = new IntArrayList(psize);
		rejectedTriads = new IntArrayList(psize);
		int curDepth = nodes[v1].depth;
		int nCompensatingProsp=0;
		for(int neighborIndex = 0; neighborIndex < nodes[v1].neighborsList.size(); neighborIndex++){
			int p = nodes[v1].neighborsList.get(neighborIndex);//index of neighbor
			if(p >= 0){
				for(int i=0; i<nodes[p].neighborsList.size(); i++){//add unconnected neighbors of neighbor
					int pr = nodes[p].neighborsList.get(i);
					if(!alreadyConnected(v1, pr) && nodes[pr].freeDegrees>0){
						prospectives.add(pr);
					}
					else if(!alreadyConnected(v1, pr) && nodes[pr].freeDegrees==0 ){
						nCompensatingProsp++;
					}
				}
			}
		}
		//generate compensating prospectives nCompensatingProsp
		for(int i=0; i<nCompensatingProsp; i++){
			if(prospectives.size()!=0){
				int pr = prospectives.get((int)Math.floor(Math.random()*prospectives.size()));// select imposition of local site density
				prospectives.add(pr);
			}
			
		}
	}
	
	
	private boolean alreadyConnected(int v1, int newnode) {
		// A node counts as connected to itself, which rules out self-loops.
		if(v1 == newnode)
			return true;
		else if(nodes[v1].neighborsList.contains(newnode))
			return true;
		else
			return false;
	}

	/**
	 * @return PGO representation of this network
	 */
	public PGO convertToPGO() {
		return new PGO(this);
	}

	/**
	 * return string representation of this network in TGF integer format
	 */
	public String outputTGF() {
		StringBuffer output = new StringBuffer(sumdegs*9);
		int[] n;
		for(int i=0; i<psize; i++){
			n = nodes[i].neighbors;
			int nlength = 0;
			if(n!=null)
				nlength = n.length;
			else nlength = 0;
			for(int k=0; k<nlength; k++){//n==null means singleton
				// Node indices are written 1-based. Neighbor lists are filled on both ends, so
				// each edge appears once from each side.
				int nbr = n[k]+1;
				output.append(Integer.toString(i+1));
				output.append(" ");
				output.append(Integer.toString(nbr));
				output.append("\n");
			}
		}
		//convert to regular string
		String o2 = new String(output);
		return o2; 
	}
	
	public static void main(String[] args) {
		int n = -1;
		double c = -1;
		String s = new String();//command line information
		String d = new String();//degree sequence
		String outfn = new String();
		s = s + "   *  arg1: filename containing tab-delimited degree sequence \n" +
				"*  arg2: n population size\n" +
				"*  arg3: c C-IN parameter\n" +
				"*  arg4: filename to which a network will be written in edge-list format\n";
		if(args.length != 4){
			System.out.print(s);
			System.exit(1);
		}
		else{
			try{
				n = Integer.parseInt(args[1]);
				c = Double.parseDouble(args[2]);
				outfn = args[3];
			}
			catch(NumberFormatException nfe){
				System.out.print(s);
				nfe.printStackTrace();
				System.exit(4);
			}
		}
		
		try{
			File f = new File(args[0]);
			FileReader fr = new FileReader(f);
			char[] ch = new char[(int)f.length()];
			fr.read(ch);
			fr.close();
			d = new String(ch);
		}
		catch(IOException ioex){
			System.out.print(s);
			ioex.printStackTrace();
			System.exit(2);
		}
		// Degrees are separated by whitespace. A non-integer throws NumberFormatException, and a
		// negative one fails when used as a histogram index.
		String[] dstrings = d.split("[\r\n\t ]+");
		int[] dd = new int[dstrings.length]; 
		for(int i=0; i<dstrings.length; i++){
			dd[i] = Integer.parseInt(dstrings[i]);
		}
		//get max value
		int m=0;
		for(int i=0; i<dd.length; i++){
			if(dd[i] > m) m = dd[i];
		}
		//create degree histogram
		double[] hist = new double[m+1];
		for(int i=0; i<dd.length; i++){
			hist[dd[i]]+=1;
		}
		EmpiricalWalker ew = new EmpiricalWalker(hist, 1, new MersenneTwister(new Date()));
		RandomClusteringNetwork rcn = null;
		try {
			rcn = new RandomClusteringNetwork(ew, n, c);
		} catch (Exception e) {
			System.out.print(s);
			e.printStackTrace();
			System.exit(3);
		}
		//write network to filename arg4
		try{
			File f = new File(outfn);
			FileWriter fw = new FileWriter(f);
			String tgf = rcn.outputTGF();
			fw.write(tgf);
			fw.close();
		}
		catch(IOException ex){
			System.out.println(s);
			ex.printStackTrace();
			System.exit(6);
		}	
		
	}

}
