/*
 * Builds a random graph with drawn degrees by pairing node stubs at random. Each node's degree is
 * drawn and the total made even. Random stub pairs are then linked unless they name the same node
 * or nodes already linked. Stubs left after a long run of failures are dropped by shrinking
 * degrees and adjacency rows. The private counters let main check the result.
 */
package networks;

import cern.colt.list.IntArrayList;
import cern.jet.random.AbstractDistribution;
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;

import java.io.Serializable;
import java.util.Date;

public class SimpleRandomNetwork
    extends PGO
    implements Serializable {
	
	private int numCorrections;
  public SimpleRandomNetwork() {
      new PGO();
  }

  public SimpleRandomNetwork(int n, AbstractDistribution d) {

	pSize=n;
	degree=new int[n];
	graphData=new int[n][];
	numCorrections = 0;
	// cntr[i] is the next free slot in graphData[i], so it also counts the links placed so far for
	// node i.
	int[] cntr=new int[pSize];
	int sum=0;
	for(int i=0;i<n;i++){
		degree[i]=d.nextInt();
		sum+=degree[i];
		
		
		if(degree[i]!=0)
			graphData[i]=new int[degree[i]];
		else graphData[i]=null;
		cntr[i]=0;
		for(int j=0;j<degree[i];j++){
			graphData[i][j]=-1;
		}
	}
	
	// An odd total is made even by lowering one random node with degree at least one, e.g. degrees
	// 3,2,2 (sum 7) can become 3,1,2 (sum 6); that node's row is rebuilt at the new size.
	if(Math.floor(sum/2.0)!=sum/2.0){
		// need to reduce random degree by 1
		sum--;
		boolean notdone=true;
		while(notdone){
			int i=(int)Math.floor(Math.random()*pSize);
			if(degree[i]>=1){
				notdone=false;
				degree[i]--;
				if(degree[i]!=0){	
					graphData[i]=new int[degree[i]];
					for(int j=0;j<degree[i];j++){
						graphData[i][j]=-1;
					}
	
				}
				else graphData[i]=null;		
			}
		}
	
	}

	// Node i appears degree[i] times, so a uniform draw picks nodes in proportion to their
	// unmatched stubs.
	IntArrayList stublist=new IntArrayList(sum);
	
	for(int i=0;i<pSize;i++){
		for(int j=0;j<degree[i];j++){
			stublist.add(i);
		}
	}
	
	int c=0;
	// c counts failed draws in a row and resets on each link; the loop stops once c reaches ten
	// times the stubs left, e.g. 40 failures with 4 stubs.
	while(stublist.size()!=0 && c < stublist.size()*10){
		c++;
		int ei=(int)Math.floor(Math.random()*stublist.size());
		int ai=(int)Math.floor(Math.random()*stublist.size());
		
		int ego=stublist.getQuick(ei);
		int alter=stublist.getQuick(ai);
		
		if(ego!=alter && !alreadyConnected(ego,alter)){
			// if ego and alter are not already connected, connect them;
			graphData[ego][cntr[ego]]=alter;
			graphData[alter][cntr[alter]]=ego;
			cntr[ego]++;
			cntr[alter]++;
			
			//remove connected stubs from stublist
			if(ai>ei){
				stublist.remove(ai);
				stublist.remove(ei);				
			}
			else {
				stublist.remove(ei);
				stublist.remove(ai);
			}
			c=0;
		}
	}
	
//	 Left over stubs are from "exile nodes"
//	 Remove exile links from degree count

//	There are several ways to deal with this (including do nothing);
	if(stublist.size()>0){
		IntArrayList exiles=new IntArrayList(stublist.size());
		for(int i=0;i<stublist.size();i++){
			degree[stublist.getQuick(i)]--;
			if(!exiles.contains(stublist.getQuick(i)))
				exiles.add(stublist.getQuick(i));
		}
		
		numCorrections+=stublist.size();
		

		// fix edgelist count for "exile" nodes
		for(int i=0;i<exiles.size();i++){
			int e=exiles.getQuick(i);
			// After the decrements degree[e] equals cntr[e], so the first degree[e] slots hold
			// exactly the links made.
			int ta[]=new int[degree[e]];
			for(int j=0;j<degree[e];j++){
				ta[j]=graphData[e][j];
			}
			graphData[e]= degree[e]!=0 ? ta : null;
		}

	}
	
	makeEdgeList();
	
  }
  
  private boolean alreadyConnected(int ego,int alter){
	  for(int j=0;j<degree[ego];j++){
		  if(graphData[ego][j]==alter){
			  return true;
		  }
	  }
	  return false;
  }
  
  
  private int reciprocityViolations(){
	  int rv=0;
	  for(int i=0;i<pSize;i++){
		  for(int j=0;j<degree[i];j++){ // for each neighbor...
			  int alter=graphData[i][j];
			  boolean found=false;

			  for(int k=0;k<degree[alter];k++){ // see if neighbor has i as a neighbor
				  if (graphData[alter][k]==i) {
					  found = true;
				  }
			  }
			  if(found) ; //great, don't do anything
			  else rv++; //reciprocity violation
		  }
  		}
	  return rv;
  	}
  
  private int multipleConnections(){
	  int rv=0;
	  for(int i=0;i<pSize;i++){
		for(int j=0;j<degree[i]-1;j++){
			for(int k=j+1;k<degree[i];k++){
				if(k!=j)
					if(graphData[i][j]==graphData[i][k]){
						rv++;
					}
			}
		}
	  }
	  return rv;
	}
  
  /**
   * Also checks each row against its degree and exits with a distinct code on a mismatch or a
   * negative degree.
   */
  private double meanDegree(){
	  double c=0; 
	  for( int i=0;i<pSize;i++){
		  c+=degree[i];
		  if(degree[i]==0){
			  if (graphData[i]!=null){
				  System.exit(3133717);
			  }
		  }
		  else if (degree[i]>0){
			  if (graphData[i].length!=degree[i]){
				  System.exit(3133718);
			  }
		  }
		  else {
			  System.out.println("wtf: meanDegree()");
			  System.exit(3133716);
		  }
	  }
	  return c/pSize;
  }
  
  private int numLoops(){
	  int nl=0;
	  for(int i=0;i<pSize;i++){
		for(int j=0;j<degree[i];j++){
			
			if(graphData[i][j]==i) nl++;
		}
	}
	return nl;
}
  
  /**
   * @param args String[]
   */
  public static void main(String[] args) {

      int n=50000;
      double z=3;
	AbstractDistribution dist=new Poisson(z,new MersenneTwister(new Date()));
	SimpleRandomNetwork pgo=new SimpleRandomNetwork(n,dist);

	System.out.println(pgo.numLoops());
	System.out.println(pgo.reciprocityViolations());
	System.out.println(pgo.meanDegree());
	System.out.println(pgo.multipleConnections());
	int nc=pgo.numCorrections;
	System.out.println(nc);
	
    System.exit(0);
  }
}
