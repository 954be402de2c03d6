package networks;

import cern.colt.list.IntArrayList;
import cern.jet.math.Arithmetic;
import cern.jet.random.AbstractDistribution;
import cern.jet.random.Binomial;
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Builds a network with a given degree distribution and a target clustering coefficient C. Nodes
 * are processed wave by wave, breadth first from a random stub. Each node first tries to close
 * triads with neighbours of its neighbours, then falls back to compatibility-weighted sampling
 * from the stub list.
 */
public class RandomClusteringNetwork3 extends RandomNetwork implements Serializable{


	/**
	 * tau is the sum over nodes of binomial(degree,2)/3, nu is C*tau, and taut and nut are the
	 * running totals of each. Ct = (nu-nut)/(tau-taut) is the acceptance chance that still meets
	 * the target.
	 */
	double tau;
	double nu;
	double taut;
	double nut;
	double Ct;
	
	/**
	 * One slot is written, in order, each time a node is taken off a wave.
	 */
	double Cta[];
	
	public double getTau(){
		return tau;
	}
	
	public double getNu(){
		return nu;
	}

	public double getTaut(){
		return taut;
	}
	
	public double getNut(){
		return nut;
	}
	
	public double getCt(){
		return Ct;
	}
	
	public double[] getCta(){
		return Cta;
	}
	
	

	/**
	 * Returns 0 if no component has been recorded.
	 */
	public int getMaxCompSize(){
  		int m=0;
  		for(int i=0;i<componentSizes.size();i++){
  			if(componentSizes.get(i)>m) m=componentSizes.get(i);
  		}
  		return m;
	}
	
	
	private int neighborsToBeMatched;
	private IntArrayList currentWave, nextWave, componentSizes, stubList, withinWave, currentWaveCopy;
	private boolean valid;

	
	public RandomClusteringNetwork3(AbstractDistribution dist, int ps, double C) throws Exception{

		// Keeps C below 1 so Ct and the binomial probability stay below 1.
		if(C >= 1.0) { C=.999; clustCoef=.999;}
		
		// n=1 and p=.999 are placeholders; calcProbCompatibility resets both with setNandP before
		// each use.
		binomGenerator = new Binomial(1, .999,new MersenneTwister(new Date()));
		binomGenerator2 = new Binomial(1, .999,new MersenneTwister(new Date()));
		  
		int i,j,index;
		psize = ps;
		clustCoef=C;

		degdist=(AbstractDistribution) dist.clone();
		nodes = new Node[psize];
		currentWave = new IntArrayList(psize); nextWave =new IntArrayList(psize);
		componentSizes=new IntArrayList(psize);
		
		withinWave = new IntArrayList(psize); 
		currentWaveCopy = new IntArrayList(psize);
		
		
		
		// Determine degree members of each node and create their objects;
		int sumdegs=0;
		for(i=0;i<psize;i++){
			int d=(int)degdist.nextDouble();
			sumdegs+=d;
			nodes[i]=new Node(d,i);
		}



		// An odd stub total cannot be fully paired, so one random node gets an extra stub, e.g.
		// 2001 becomes 2002. This happens before tau is computed, so tau uses the final degrees.
		if((sumdegs/2.0)!=Math.round(sumdegs/2.0)) {		
			index=(int)Math.floor(Math.random()*psize);
			nodes[index].degree++;
			nodes[index].freeDegrees++;
			sumdegs++;
		}
		
		
		//******************************************************************
 	
   double s =0.0;
   tau=0.0;
   for(int ii=0;ii<nodes.length ;ii++){
	   // Example: degrees 3 and 2 give 3+1=4, so tau=4/3 and with C=.35 nu=.47.
	   tau+=Arithmetic.binomial(nodes[ii].degree,2);
   }
   tau/=3.0;

	nu=C*tau;
    taut=0; nut=0;


    Ct=C;
	Cta=new double[ps];
	int Ctac=0;
	
			stubList = new IntArrayList(sumdegs);

			// A node appears once per stub, so a node of degree 3 is listed three times.
			for (i = 0; i < psize; i++)
				for (j = 0; j < nodes[i].degree; j++)
					stubList.add(i);

			// ************************************************************************
			// First pick random nodes from stublist and connect to
			// nearest neighbors with probability proportional to their compatibility 
			// (example: prob(node_i, node_j) = compatibility(node_i, node_j) / maxcompatibility for node i)
			// then repeat for nearest neighbors who are not in stublist
			// ***********************************************************************
			

	    int nsingletons=0;
	    //Add singletons to component distribution list;
       for( i=0;i<psize;i++){
      	 j=psize-i-1;
      	 if( nodes[j].degree==0) {
      		 componentSizes.add(1);
      		 nsingletons++;
      	 }
       }

		int ic=(int)Math.floor(Math.random()*stubList.size());
		nodes[stubList.get(ic)].depth=0;
			   currentWave.add(stubList.get(ic));
			  boolean notdone=true;

			
			int v1=-1, v2=-1;

			int csize = 1;

			
			currentWaveCopy = (IntArrayList) currentWave.clone();
			
			while(notdone){

				// Nodes with the most free stubs are handled first.
				currentWave = sortCurrentWave(currentWave);
				
				
				while(!currentWave.isEmpty()){


				Cta[Ctac]=Ct;
				Ctac++;

				   v1=currentWave.get(0);
				   currentWave.remove(0);
				   //Generate prospectives for this node;

				   generateProspectives(v1);

				   //here we basically run through all the nodes in the prospective list and test for compatibility; 
				   		//First and easiest is to check if the the two nodes are already
						//connected (alreadyConnected) or if no further connections need to
						//be made to reach C; then connect to the alter who is not already connected and not
						//one's self;
				   		//If not successful, run through prospective list and calc prob of connection;
				   		//then selected proportional to prob
				   
		               
				  double pc[]=null;
				  double minpc=1;
				  double maxpc=-1;
				  double pcdif=-1;
				  
				  // Read once per node; abortConnection sets it to 0, which ends the loop after
				  // the current pass.
				  neighborsToBeMatched=nodes[v1].freeDegrees;
		
				   for (i = 0; i < neighborsToBeMatched; i++) {
					   
					      valid=false;
					      boolean madeTriad = false;
					     v2=-1;
					      
					     int prospSize = prospectives.size();
					 		int tries = 0;
					 		
					 		// Prospectives are drawn without replacement, at most prospSize times.
					 		// Duplicates give more chances to nodes reached by several paths. Ct
					 		// is recomputed on every try because nut and taut move.
					 		while (tries < prospSize ) {
					 			int prospIndex = (int)Math.floor(Math.random()*prospectives.size());
					 			int elem = prospectives.get(prospIndex);
					 			prospectives.remove(prospIndex);
					 			// Here I remove element from prospectives (I believe) because if if there is an element appears several time in prospArray(sof),
					 			// we would/could like to try the random function several times
					 			double r = Math.random();
					 		    Ct= ((nu-nut) / (tau-taut));
					 		    if ((r < Ct) && (!alreadyConnected(v1,elem)) && (nodes[elem].freeDegrees > 0)){ 
					 		    	madeTriad = true;
					 		    	v2=elem;
					 		    	
					 		    	nut++;
					 		    	// Earlier rejections of the same node for this v1 count as
					 		    	// closed triads once it is accepted.
					 		    	nut+=count(rejectedTriads,elem);
					 		    	break;
					 		    }	
					 		    else if ((!alreadyConnected(v1,elem)) && (nodes[elem].freeDegrees > 0)){
					 		    	// Only eligible nodes are recorded; rejectedTriads is reset
					 		    	// per v1 in generateProspectives.
					 		    	rejectedTriads.add(elem);
					 		    }
					 		    
					 		    tries++;
					 		}

					       
					 if(!madeTriad){
						 //***********  Probability selection part; 
						 
				      	if(pc==null ){
				      			Ct= ((nu-nut) / (tau-taut));
						           pc=calcProbCompatibilityArray(v1,Ct);
						          for(int k=0;k<pc.length;k++){
						        	  if ((pc[k]>0.001) && (pc[k]<minpc)) minpc=pc[k]; 
						        	  else if (pc[k]<0.001) pc[k] = -1;
						        	  if ((pc[k]>0.001) && (pc[k]>maxpc)) maxpc=pc[k]; 
						          }
						          pcdif=maxpc-minpc;
				      	}
	
		           	

		           	//Find cursor (prob of connection) for this node (nodes[v1]);
			           double pcurr=-1;
		           		
		       			int counter2=0;
		       			
		       			if (!stubList.isEmpty()){
		       				// 	Find pcurr ("start value") by randomly sampling a node until hit one which is
		       					//open for connections
		           			boolean valid2=true;
		           			
		           			counter2=0;
		           			// Samples a start node with a usable pc. After more than
		           			// stubList.size()+1 misses, v1's remaining stubs are dropped.
		           			while(pcurr==-1){
		           				v2=stubList.get((int) Math.floor(Math.random()*stubList.size()) ); 
		           				pcurr=pc[v2];
		           				if(counter2>stubList.size()) {
		       					valid=false;
		       					valid2=false;
		       					abortConnection(v1, "Degree_changed "+Integer.toString(nodes[v1].freeDegrees-i), i);
		       					break;    
		           					}
		       					counter2++;
		           				}
		                        
		           		if(valid2){
		           			counter2=0;
		           			// Candidates come from the stub list, so nodes are weighted by their
		           			// free stubs. Rejected candidates do not use up iterations. More than
		           			// 3*stubList.size() rejections in a row abandon v1.
		           			int threshold=stubList.size()*3;
                           int numIterations=Math.max(3000,3*stubList.size());
		           			for (int k = 0; k < numIterations; k++) {
		                           int prospectNext = stubList.get((int)Math.floor(Math.random()*stubList.size()));
		                           if (pc[prospectNext] == -1 || alreadyConnected(v1,prospectNext) ){ 
		                           counter2++;
		                           if (counter2 > threshold) {
		                                  try{
		                                	  abortConnection(v1, "Degree_changed "+Integer.toString(nodes[v1].freeDegrees-i), i);
		                                  }
		                                  catch(NullPointerException ex) {
		                                  }
		                                     valid=false;
		                                    break;
		                           }
		                           // rejected samples do not count as iterations
		                           k--;
		                          continue;
		                           }
		                           counter2=0;
		                                   // The chance depends only on the current node. Example:
		                                   // minpc .2 and pcurr .5 give .4.
		                                   double paccept = (minpc / pcurr);
		                                   double p = Math.random();
		                                  
		                                   if (p < paccept) {
		                                          v2 = prospectNext;
		                                          pcurr=pc[prospectNext];
		                                          // valid is true only after at least one accepted
		                                          // move; otherwise no link is made for this i.
		                                          valid=true;
		                                   }    
		                           }       
		           			}       
		       			} // if
		       			else {
		       				abortConnection(v1, "stubListEmpty", i);
		       			}
		       			
				   }  // !MadeTriad
					       			
					 
					/********
					 * 
					 * If successful remove connection from degree return list and connect v1 to v2
					 * We also increase the number of parents for one of the two vertices, depending on
					 * their shells. These will be used for rho corrections.
					 * 
					 */

					if(valid||madeTriad){
					  try{
						  	purgeSingleElement(v2,stubList);
					  	}  
				       catch (Exception ex){
				       }
				       try{
				      	purgeSingleElement(v1,stubList);
				       }  
				       catch (Exception ex){
				       }
				       // Only v2 is decremented here; v1's free stubs are zeroed after the loop.
				       nodes[v2].freeDegrees--;
				       
				       // v2's neighbours become triad candidates for v1's remaining links.
				       replenishProspectives(v1, v2);
				       
				       //Connection occurs here

				       nodes[v1].neighborsList.add(v2);
				       nodes[v2].neighborsList.add(v1);

				       // A node reached for the first time joins the next wave one level deeper.
				       if(nodes[v2].depth ==Node.DEPTH_NOT_ASSIGNED){
				    	   nodes[v2].depth =nodes[v1].depth+1;
				    	   nextWave.add(v2);
				       }
				       
				       // Note: we use node depths for rho corrections,
					   // "parent" in this context isn't exactly right but generates the appropriate formula 
				       // when summed together for all links
				       if(nodes[v2].depth > nodes[v1].depth){ 
				    	   // nparents counts links from shallower nodes;
				    	   // calcProbCompatibilityArray uses degree minus nparents as the upper
				    	   // limit.
				    	   nodes[v2].nparents++;
				       }
					}
					
				   }  //, end for i
				   
				   // v1's triples are added only after all its links are placed. Example: tau=100,
				   // nu=35, taut=40 and nut=20 give Ct=15/60=.25.
				   taut+=Arithmetic.binomial(nodes[v1].degree,2)/3.0;
				   
				   
				   
				   nodes[v1].freeDegrees=0;
				   purgeElement(v1,stubList);
				   
 			      // Snapshot of the links used by outputTGF.
 			      nodes[v1].neighborsList.trimToSize();
 			      nodes[v1].neighbors=  nodes[v1].neighborsList.elements(); 
 			      
				   
				  // Checking
				  if(nodes[v1].degree!=nodes[v1].neighborsList.size()){
					  System.out.println("Degree_discrepancy "+Integer.toString(nodes[v1].degree-nodes[v1].neighborsList.size()));
					  
					  // The degree is lowered to the number of links actually made.
					  nodes[v1].degree=nodes[v1].neighborsList.size();
				  } 
				 
				   // Check stub list
				   if(stubList.contains(v1)) 
					   throw new Exception("Exception Code 2: stub lists not decremented properly"); 


			}   //, end while currentWave not empty






            // An empty next wave means this component is complete; csize counts the root plus
            // every wave.
            if(nextWave.isEmpty())
            	   componentSizes.add(csize);
			csize+=nextWave.size();
			currentWave=(IntArrayList) nextWave.clone();
			currentWave=sortCurrentWave(currentWave);
			nextWave=new IntArrayList(psize);
			currentWaveCopy = (IntArrayList) currentWave.clone();
			
			// A new component starts from a random node that still has stubs.
			if(currentWave.isEmpty() && !stubList.isEmpty()){
				csize=1;
				
				 index=(int)Math.floor(Math.random()*stubList.size());
				 currentWave.add(stubList.get(index));
				 nodes[stubList.get(index)].depth=0;
			}

			
			if(currentWave.isEmpty()&& stubList.isEmpty()) 
				notdone=false;

		}

		componentSizes.trimToSize();
		componentDistribution = componentSizes.elements();

	}
	
	

	/**
	 * Drops v1's unmatched stubs, shrinks its degree to its link count and moves tau by the change
	 * in triples, keeping nu at C*tau. Example: degree 5 to 3 gives tau += (3-10)/3 = -2.33.
	 */
	private void abortConnection(int v1, String message, int i) {
		double old = Arithmetic.binomial(nodes[v1].degree,2)/3.0;
		double neww = Arithmetic.binomial(nodes[v1].neighborsList.size(),2)/3.0;
		tau += (neww - old);
		nu = clustCoef*tau;
		int change = nodes[v1].freeDegrees-i;
		nodes[v1].freeDegrees=0;
		neighborsToBeMatched=0;
		nodes[v1].degree = nodes[v1].neighborsList.size();
		purgeElement(v1,stubList);
		purgeElement(v1,nextWave);
		purgeElement(v1,currentWave);
		
		System.out.println(message);
	}

	
	
	/**
	 * Returns a new list ordered by free stubs, largest first; ties keep their original order. An
	 * empty input is returned unchanged.
	 */
	private IntArrayList sortCurrentWave(IntArrayList cw){
		
		if(cw.isEmpty())
			return cw;
		IntArrayList cw2 =(IntArrayList) cw.clone();
		cw2.trimToSize();
		int [] degs = new int[cw2.size()];
		 for( int i=0;i<cw2.size();i++){
			   degs[i]=nodes[cw2.get(i)].freeDegrees;
		   }
		   Arrays.sort(degs);
		   
		   
		   IntArrayList cw3 = new IntArrayList(cw.size());
		   for(int i=degs.length-1;i>=0;i--){
			   for(int j=0;j<cw2.size();j++) {
				   if(nodes[cw2.get(j)].freeDegrees ==degs[i]) {
					   cw3.add(cw2.get(j));
					   cw2.remove(j);
					   break;
				   }
				   
			   }
		   }
		
			return cw3;
		
	}

	/**
	 * Sums P(X=i)P(Y=i) for i below min(Ulego,Ulalter), with X~Bin(kego,cp) and Y~Bin(kalter,cp).
	 * With zero trials on one side, the result is the chance the other side draws 0. With zero on
	 * both sides, the result is 1. cp is clamped to [.001,.999]; invalid parameters end the
	 * process.
	 */
	private double calcProbCompatibility(int kego, int kalter,int Ulego, int Ulalter, double cp) throws Exception{
		  if(cp >= 1.0) {  cp=.999;}
		  if(cp <= 0.0) {  cp=.001;}
		  
       if (kego>=1&&kalter>=1) {
       	
       	try{
       		binomGenerator.setNandP(kego,cp);
       		binomGenerator2.setNandP(kalter,cp);
       	}
       	catch(IllegalArgumentException ex){ 
       		System.out.println(cp);
       		ex.printStackTrace();
       		System.exit(1);
       		}
       		
          
           int min=Math.min(Ulego, Ulalter);
           double p=0.0;
           for(int i=0;i<min;i++){
           	p+=(binomGenerator.pdf(i)*binomGenerator2.pdf(i));
           }
           return p;
       }
       else if (kego>=1&&kalter==0){
          return Math.pow(1-cp,kego);
       }
       else if (kego==0&&kalter>=1){
              return Math.pow(1-cp,kalter);
       }
       else return 1.0;
       
}
	
	
	/**
	 * Entries are -1 for nodes without free stubs or with degree 0. Degree-1 is passed as the
	 * trial count.
	 */
	private double[] calcProbCompatibilityArray(int v1,double cc){
		int kego=nodes[v1].degree-nodes[v1].nparents; 
   	 double[] pc=new double[nodes.length];

		for(int i=0;i<nodes.length;i++){
   		 if(nodes[i].freeDegrees>0&&nodes[i].degree>=1) {
   			 try {
					pc[i]=calcProbCompatibility(nodes[v1].degree-1,nodes[i].degree-1,kego,nodes[i].degree-nodes[i].nparents,cc);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.exit(-1);
				}
			 
			 	 }
   		 else {
   			 pc[i]=-1;
   		 }
	 }
		return pc;
}


	
	/**
	 * Removes one occurrence and throws if the element is absent.
	 */
	private void purgeSingleElement(int elem, IntArrayList list) throws Exception{
       int i=list.indexOf(elem);
       if(i!=-1){
    	   list.remove(i);
    	   return;
       }
       System.out.println("Code 4: element to be removed not found in list" + list.getClass().getName());
       System.out.println(elem);

       throw new Exception("Code 4: element to be removed not found in list" + list.getClass().getName());
}
	
	/**
	 * Removes every occurrence; an absent element changes nothing.
	 */
	private void purgeElement(int elem, IntArrayList list){
		int i=list.indexOf(elem);
		while(i!=-1){
			list.remove(i);
			i=list.indexOf(elem);
		}
}
	
	/**
	 * Adds each neighbour of nn that is unlinked to v1 and still has free stubs, one entry per
	 * path.
	 */
	private void replenishProspectives(int v1, int nn){
		 int i,pr;
		  
		  int curDepth=nodes[v1].depth;
		  
		  int nCompensatingProsp=0;
		  
		 if(nn>=0){
		  for(i=0; i<nodes[nn].neighborsList.size(); i++){
              pr=nodes[nn].neighborsList.get(i);
              //Test decision rules/deal with prospective
           // *** CHECK if already connected **** //

              if((!alreadyConnected(v1,pr))&&(nodes[pr].freeDegrees>0)){
                  //		ADD PROSPECTIVE
                  prospectives.add(pr);
              }
              //Add compensating prospectives when connection already made
              else if(!alreadyConnected(v1,pr)&&nodes[pr].freeDegrees==0){
             
            	  nCompensatingProsp++;
              }
          }
			 
		  }	
			 
	}
	
	/**
	 * For each candidate skipped only because it is full, one random existing entry is duplicated.
	 * If the list is empty, nothing is added.
	 */
	private void generateProspectives(int v1){
		  prospectives =new IntArrayList(psize);
		  rejectedTriads = new IntArrayList(psize);
		  
		  int p, i, pr;
		  
		  int curDepth=nodes[v1].depth;
		  
		  int nCompensatingProsp=0;
		  
		  for(int i0=0; i0<nodes[v1].neighborsList.size(); i0++){
		    p=nodes[v1].neighborsList.get(i0);
			    if( p>=0){
			    	
			        for(i=0; i<nodes[p].neighborsList.size(); i++){
			            pr=nodes[p].neighborsList.get(i);

			            //Test decision rules/deal with prospective

			         // *** CHECK if already connected **** //

			            if((!alreadyConnected(v1,pr))&&(nodes[pr].freeDegrees>0)){
			                //		ADD PROSPECTIVE
			                prospectives.add(pr);
			            }
			            //Add compensating prospectives when connection already made
			            else if(!alreadyConnected(v1,pr)&&nodes[pr].freeDegrees==0){
			           
			          	  nCompensatingProsp++;
			            }
			        }
				   
			      } 
		  	}

		  	for(int i0=0; i0 <nCompensatingProsp; i0++){
				  if(prospectives.size()!=0){
					  pr=prospectives.get((int) Math.floor(Math.random()*prospectives.size()));
					  prospectives.add(pr);
				  }
			  }
		    
		  
			 
	}
	
	
	  /**
	   * A node counts as connected to itself, so self-links never form.
	   */
	  private boolean alreadyConnected(int v1, int newnode) {
		  if(v1==newnode) return true;
		  else if(nodes[v1].neighborsList.contains(newnode)) return true;
		  else return false;
	  }
	  
	  public PGO convertToPGO(){
			return new PGO(this);
		}
	  
	   /**
	    * Uses 1-based ids; each link is written from both ends. Nodes with no neighbours array
	    * produce no lines.
	    */
	   public String outputTGF(){
		     
		    StringBuffer output = new StringBuffer(sumdegs * 9);

		    for (int i = 0; i < psize; ++i){
		    	
		    	int [] n=nodes[i].neighbors;
		    	int nlength=0;
		    	if( n!=null) nlength=n.length;
		    	else nlength=0;
		    	
		      for (int j = 0; j < nlength; ++j)
		      	{	    	int nbr=(n[j])+1;
		           output.append(Integer.toString(i+1));
		           output.append(" ");
		           output.append(Integer.toString(nbr));
		           output.append("\n");
		      	}
		    }
		    String o2 = new String(output);
		    return o2;
		  }
	   
	   /**
	    * args[0] is required; "mpltest" prints the built network's mean path length instead.
	    */
	   public static void main(String[] args) {
		   double ccparm=.35;
		   int psize=1000;

		   Poisson ddist=new Poisson(10,new MersenneTwister(new Date()));
		
      if (args[0].compareTo("mpltest")==0){
      try {
    	 RandomClusteringNetwork3 rg3 = new RandomClusteringNetwork3(ddist,psize,ccparm);
	     
	     double mpl= rg3.convertToPGO().calcPMPL();

		     System.out.println(mpl);
	     
	} catch (Exception ex) {
		ex.printStackTrace();
		System.exit(1);
	}
	     return;
      }
      
      try {
    	 RandomClusteringNetwork3 rg3 = new RandomClusteringNetwork3(ddist,psize,ccparm);
    	 double cc=Clustering.calcClusteringCoefficient(rg3.convertToPGO());
	    			
		     System.out.println(rg3.nu);
		     System.out.println(rg3.nut);
		     System.out.println(rg3.tau);
		     System.out.println(rg3.taut);
		     System.out.println(rg3.Ct);
		     System.out.println(cc);
		     
		     
		     
	     System.exit(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(-1);
		}
	     
	   } 
	   
	   /**
	    * Counts occurrences of e in l.
	    */
	   public int count(IntArrayList l, int e){	
		   int c=0;
		   for(int i=0;i<l.size();i++){
			   if(l.getQuick(i)==e){
				   c++;
			   }
		   }
		   return c;
	   }
	   

	   

}
