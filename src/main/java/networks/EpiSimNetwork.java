package networks;

import cern.colt.list.DoubleArrayList;
import cern.colt.list.IntArrayList;
import cern.jet.random.Exponential;
import cern.jet.random.engine.MersenneTwister;

import java.io.Serializable;
import java.util.Date;

public class EpiSimNetwork extends PGO {

	/**
	 * Per-node state for one run; infectionTimes[i] is the delay after infection at which this
	 * node would transmit along its i-th edge.
	 */
	private class Node implements Serializable {
		int degree;
		double[] infectionTimes;
		public double timeInfected;
		public double duration;
		boolean infected;

		/* dur is the duration of infection (infectiousness) of the node */
		public Node (int degree, Exponential dist, double dur) {
			this.degree = degree;
			// A node of degree 0 keeps a null array; genInfectionTimes then loops zero times.
			if (degree >= 1)
				infectionTimes = new double[degree];
			genInfectionTimes(dist);
			infected = false;
			timeInfected = -1.0;
			duration = dur;
		}

		private void genInfectionTimes(Exponential dist) {
			for (int i = 0; i < degree; i++) 
				infectionTimes[i] = dist.nextDouble(); 
		}
	}
	private double r; /* infectivity rate of disease */
	private double recoveryRate;
	private Node[] nodes;
	private double[] it;
	private int itc;
	/* one generator for all draws, so recovery and transmission times are independent */
	private static final MersenneTwister engine = new MersenneTwister(new Date());

	public EpiSimNetwork(RandomNetwork rg) {
		this (new PGO(rg), 0, 0);
	}

	/**
	 * Constructor for <code>EpiSimNetwork</code>.
	 * Makes a new, in theory identical <code>EpiSimNetwork</code>
	 * from an old <code>PGO</code> graph.
	 * @param pgo the <code>PGO</code> network on which this object should be based
	 * @param r the infectious rate
	 * @param mu the recovery rate
	 */
	public EpiSimNetwork(PGO pgo, double r, double mu) {
		super(pgo);
		this.r = r;
		recoveryRate = mu;
		nodes = new Node[pSize];

		// Each node draws one recovery duration; only edge delays shorter than it lead to
		// transmission.
		Exponential recoveryDist = new Exponential(recoveryRate, engine);

		Exponential dist = new Exponential(r, engine);

		for (int i = 0; i < pSize; i++)
			nodes[i] = new Node(degree[i], dist, recoveryDist.nextDouble());

		// Slots never filled by runEpi stay -1.
		it = new double[pSize];
		for (int i = 0; i < pSize; i++)
			it[i] = -1.0;

	}


	/* it: infection times from epidemic start, itc: number of infected nodes */
	public void runEpi() {
		// Event-driven spread: the earliest pending transmission is always taken next, so times
		// enter it in nondecreasing order. A node's edges are queued only on its first infection,
		// so the queue holds at most the sum of degrees and the loop ends.
		itc = 0;
		it[itc] = 0.0;
		itc++;
		int seed = (int) Math.floor(Math.random() * pSize);
		nodes[seed].infected = true;
		nodes[seed].timeInfected = 0.0;
		DoubleArrayList transmissionTime = new DoubleArrayList(pSize); 
		IntArrayList transmitIdentity = new IntArrayList(pSize);
		for (int i = 0; i < degree[seed]; i++) {
			/* only transmissions before recovery take place */
			if (nodes[seed].infectionTimes[i] < nodes[seed].duration) {
				transmissionTime.add(nodes[seed].infectionTimes[i] +
					nodes[seed].timeInfected);
				transmitIdentity.add(graphData[seed][i]);
			}
		}

		while (! transmissionTime.isEmpty()) {
			int nexti = indexOfMin(transmissionTime);
			int next = transmitIdentity.getQuick(nexti);
			double infectionTime = transmissionTime.get(nexti);
			transmissionTime.remove(nexti);
			transmitIdentity.remove(nexti);

			// Later arrivals at an infected node, including those back to its infector, are
			// dropped.
			if (! nodes[next].infected) {
				nodes[next].infected = true;
				nodes[next].timeInfected = infectionTime;
				it[itc] = infectionTime;
				itc++;

				for (int i = 0; i < degree[next]; i++) {
					if (nodes[next].infectionTimes[i] < nodes[next].duration) {
						transmissionTime.add(nodes[next].infectionTimes[i] +
						nodes[next].timeInfected);
						transmitIdentity.add(graphData[next][i]);
					}
				}
			}
		}
	}

	/**
	 * Requires a non-empty list; ties keep the first index.
	 */
	private int indexOfMin(DoubleArrayList list) {
		int s = list.size();
		double m = list.get(0);
		int mi = 0; 
		for (int i = 1; i < s; i++) 
			if (list.getQuick(i) < m) {
				mi = i;
				m = list.getQuick(i);
			}
		return mi;
	}

	public double[] getTimeInfected() {
		double[] ti = new double[pSize];
		for (int i = 0; i < pSize; i++)
			ti[i] = nodes[i].timeInfected;
		return ti;
	}

	/**
	 * Returns the internal array; only the first getEpiSize() entries are infection times.
	 */
	public double[] getI() {
		return it;
	}

	public int getEpiSize() {
		return itc;
	}

	public double getR() {
		return r;
	}
}
