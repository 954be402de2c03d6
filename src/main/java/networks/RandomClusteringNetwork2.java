package networks;

import cern.colt.list.IntArrayList;
import cern.jet.random.AbstractDistribution;
import cern.jet.random.Binomial;
import cern.jet.random.Poisson;
import cern.jet.random.engine.MersenneTwister;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Builds a network with a given degree distribution and clustering target C by growing
 * breadth-first waves. Each stub first tries to close a triad with probability C, then falls back
 * to compatibility-weighted stub matching. Component sizes end up in componentDistribution.
 */
public class RandomClusteringNetwork2 extends RandomNetwork implements Serializable {
    private int neighborsToBeMatched;

    // used in forming component structure
    private IntArrayList currentWave;
    private IntArrayList nextWave;
    private IntArrayList componentSizes;
    private IntArrayList stubList;
    private IntArrayList withinWave;
    private IntArrayList currentWaveCopy;

    Binomial binomGenerator;
    Binomial binomGenerator2;

    private boolean valid;

    private int degreesAdded;

    public RandomClusteringNetwork2(AbstractDistribution dist, int ps, double C) throws Exception {
        // Two generators let the ego and alter binomials hold different n at once. n is reset by
        // setNandP before every pdf call, so p = .999 is a placeholder, and both generators are
        // seeded from the current time.
        binomGenerator = new Binomial(1, .999, new MersenneTwister(new Date()));
        binomGenerator2 = new Binomial(1, .999, new MersenneTwister(new Date()));

        degreesAdded = 0;

        psize = ps;
        clustCoef = C;
        degdist = (AbstractDistribution) dist.clone();
        nodes = new Node[psize];
        currentWave = new IntArrayList(psize);
        nextWave = new IntArrayList(psize);
        componentSizes = new IntArrayList(psize);
        withinWave = new IntArrayList(psize);
        currentWaveCopy = new IntArrayList(psize);
        // setup nodes with random degrees and correct # of stubs
        int sumdegs = 0;
        for (int i = 0; i < psize; i++) {
            // Degrees are the drawn values truncated toward zero.
            int d = (int) degdist.nextDouble();
            sumdegs += d;
            nodes[i] = new Node(d, i);
        }
        // ensure even # of stubs, if not append a stub to a random node
        if ((sumdegs / 2.0) != Math.round(sumdegs / 2.0)) {
            // An odd stub total cannot be fully paired, so one random node gets an extra stub; for
            // example, a sum of 12001 becomes 12002.
            int index = (int) Math.floor(Math.random() * psize);
            //  note that here we are bending the degree distribution a little, either through truncation or augmentation.
            nodes[index].degree++;
            nodes[index].freeDegrees++;
            sumdegs++;
        }


        // Initialize the 'stublist': a master list of the stubs
        // that are not yet connected, one entry per free degree


        stubList = new IntArrayList(sumdegs);
        // Each node index appears once per stub, so a node of degree 3 adds three entries. Uniform
        // draws from this list therefore pick nodes in proportion to their remaining stubs.
        for (int i = 0; i < psize; i++)
            for (int k = 0; k < nodes[i].degree; k++)
                stubList.add(i);

        // generate singletons
        int nsingletons = 0;
        for (int i = 0; i < psize; i++) {
            // Zero-degree nodes never enter stubList, so no wave reaches them. Each is recorded
            // here as a component of size 1, ahead of all other components.
            int j = psize - i - 1;
            if (nodes[j].degree == 0) {
                componentSizes.add(1);
                nsingletons++;
            }
        }
        int csize = 1;          // current size of the current component

        // pick a random starting node from the stub list
        int ic = (int) Math.floor(Math.random() * stubList.size());
        // Depth 0 marks the root of the first component; drawing from stubList weights the start
        // by degree.
        nodes[stubList.get(ic)].depth = 0;
        currentWave.add(stubList.get(ic));

        // 2. Connect stubs, one at a time, to others one at a time, with
        // a given probability based on cluster formation and compatibility.
        boolean notdone = true;
        int v1 = -1;
        currentWaveCopy = (IntArrayList) currentWave.clone();
        while (notdone) {
            // first, operate on anything in the waveFront

            // sort currentWave
            currentWave = sortCurrentWave(currentWave);

            while (!currentWave.isEmpty()) {
                v1 = currentWave.get(0);
                currentWave.remove(0);

                // Prospectives are the neighbours of v1's neighbours that are not yet linked to
                // it. A node sharing several neighbours with v1 appears once per shared neighbour,
                // so it is drawn more often.
                generateProspectives(v1);

                double[] pc = null;    // the compatibility probability. pc is an array, with each
                // (on-the-fly calculated) element equaling P(c)
                // for that element of the arry.

                double minpc = 1.0;
                double maxpc = -1.0;
                double pcdif = -1.0;
                // Read once per v1; abortConnection sets it to 0 to end this loop early.
                neighborsToBeMatched = nodes[v1].freeDegrees;
                for (int i = 0; i < neighborsToBeMatched; i++) {
                    valid = false;

                    boolean madeTriad = false;
                    int v2 = -1;

                    int prospSize = prospectives.size();
                    int tries = 0;
                    // Each pass removes one candidate and tries stops at the starting size, so a
                    // draw never hits an empty list. Candidates added later by
                    // replenishProspectives wait for the next stub.
                    while (tries < prospSize) {
                        int elem;
                        int prospIndex = (int) Math.floor(Math.random() * prospectives.size());
                        // choose a candidate from prospectives
                        elem = prospectives.get(prospIndex);
                        prospectives.remove(prospIndex);

                        // is the candidate an eligibleTriad?
                        if ((Math.random() < C) && (!alreadyConnected(v1, elem))) {
                            // A triad closes with probability C. A chosen candidate with no free
                            // stub is given one, which raises its degree above the drawn value and
                            // is counted in degreesAdded.
                            madeTriad = true;
                            // craft this new connection
                            v2 = elem;
                            // a candidate without free degrees gets an extra stub
                            if (nodes[v2].freeDegrees <= 0) {
                                nodes[v2].degree++;
                                nodes[v2].freeDegrees = 1;
                                stubList.add(v2);
                                degreesAdded++;
                            }
                            break;
                        } else {
                            if ((!alreadyConnected(v1, elem)) && (nodes[elem].freeDegrees > 0))
                                rejectedTriads.add(elem);
                        }
                        tries++;
                    }



                    // if you can't find a valid connection, you may just have a 'toppled' situation.
                    // which absolutely needs to be resolved. Do this by going back
                    // to the stublist and choosing based on compatibility.
                    if (!madeTriad) {
                        // pc is computed once per v1 and reused for its remaining stubs, so it
                        // does not see free-degree changes made while v1 is being matched.
                        if (pc == null) {
                            pc = calcProbCompatibilityArray(v1, C);

                            minpc = 1.0;
                            for (int k = 0; k < pc.length; k++) {
                                // Entries under 0.001 become -1.0 (ineligible). Only entries above
                                // 0.001 set minpc and maxpc, so an entry of exactly 0.001 stays
                                // eligible without affecting either.
                                if ((pc[k] > 0.001) && (pc[k] < minpc))
                                    minpc = pc[k];
                                else if ((pc[k] < 0.001))
                                    pc[k] = -1.0;
                                // all pc arrays are standardized so that an 'ineligible'
                                // node (a node that you cannot link to) has a value of -1.0.
                                if ((pc[k] > 0.001) && (pc[k] > maxpc))
                                    maxpc = pc[k];
                            }
                            pcdif = maxpc - minpc;
                        }

                        double pcurr = -1.0;
                        int counter2 = 0;

                        // need to make sure there is a valid stub to be connected to.
                        // techncially, this should always be true.
                        if (stubList.isEmpty()) {
                            abortConnection(v1, "stubListEmpty", i);
                        }

                        else {
                            // take just one element from the stub list and see if
                            // it's pc elem is > -1, then randomly choose from what's left
                            // in an iterative process:

                            boolean valid2 = true;     // to be used to bypass the attendant loops in cases
                            counter2 = 0;              /* when you can't connect to the stublist at all.
                   This should speed things up a bit.
                   */
                            // do a little fast search to see if you've even got a chance of
                            // connecting to the stublist.
                            while (pcurr == -1.0) {
                                // Quick check: draw random stubs until one with a pc other than
                                // -1.0 turns up, giving up with an abort after more than
                                // stubList.size() draws.
                                v2 = stubList.get((int) Math.floor(Math.random() * stubList.size()));
                                pcurr = pc[v2];
                                if (counter2 > stubList.size()) {
                                    valid = false;
                                    valid2 = false;
                                    abortConnection(v1, "Degree_changed " + Integer.toString(nodes[v1].freeDegrees - i), i);
                                    break;
                                }
                                counter2++;
                            }


                            // random walk over the stub list: an eligible candidate
                            // is accepted with probability minpc / pcurr
                            if (valid2) {
                                // Metropolis-style walk over random stubs. A draw that is eligible
                                // and not yet linked to v1 replaces the current pick with
                                // probability minpc / pcurr, so picks with a higher pc are left
                                // less often. For example, minpc 0.02 and pcurr 0.1 give an
                                // acceptance of 0.2. valid turns true on the first acceptance, and
                                // v2 ends as the last accepted stub. If nothing is ever accepted,
                                // no link is made for this stub.
                                counter2 = 0;
                                int threshold = stubList.size() * 3;
                                // At least 3000 eligible draws, or three per stub when that is
                                // larger; for example, 5000 stubs give 15000.
                                int numIterations = Math.max(3000, 3 * stubList.size());
                                for (int iter = 0; iter < numIterations; iter++) {
                                    int prospectNext = stubList.get((int) Math.floor(Math.random() * stubList.size()));
                                    if ((pc[prospectNext] != -1.0) && (!alreadyConnected(v1, prospectNext))) {
                                        counter2 = 0;
                                        double paccept = (minpc / pcurr);
                                        if (Math.random() < paccept) {
                                            v2 = prospectNext;
                                            pcurr = pc[prospectNext];
                                            valid = true;
                                        }
                                    } else {
                                        // Ineligible draws do not count toward numIterations.
                                        // counter2 counts consecutive ineligible draws and is
                                        // reset by every eligible one, so the walk aborts after
                                        // more than 3 × stubList.size() misses in a row.
                                        iter--;
                                        counter2++;

                                        // if you have been searching for a long time and haven't found one,
                                        // it probably doesn't exist. Abort the connection process.
                                        if ((counter2 > threshold)) {
                                            // something is wrong if it gets to this point.
                                            try {
                                                abortConnection(v1, "Degree_changed " + Integer.toString(nodes[v1].freeDegrees - i), i);
                                            } catch (NullPointerException ex) {
                                            }
                                            valid = false;
                                            break;
                                        }
                                    }
                                } // end chained number search loop

                            }
                        } // end fallback procedure if tries failure limit is exceed

                    }

                    // a connection has been found

                    if (valid || madeTriad) {
                        // remove stubs from stubList
                        try {
                            // One stub of each end leaves the list; a missing stub, for example
                            // after an abort, throws and is ignored.
                            purgeSingleElement(v2, stubList);
                        } // ignore if element not found
                        catch (Exception ex) {
                        }
                        try {
                            purgeSingleElement(v1, stubList);
                        } // ignore if element not found
                        catch (Exception ex) {
                        }
                        // Only v2's free count drops here. v1's stubs are counted by i, and its
                        // free degrees are zeroed after the loop.
                        nodes[v2].freeDegrees--;

                        // replenish prospectives
                        replenishProspectives(v1, v2);

                        // establish connection in nodes[].
                        nodes[v1].neighborsList.add(v2);
                        nodes[v2].neighborsList.add(v1);

                        // The first link to a node no wave has reached fixes its depth one below v1
                        // and queues it for the next wave.
                        if (nodes[v2].depth == Node.DEPTH_NOT_ASSIGNED) {
                            nodes[v2].depth = nodes[v1].depth + 1;
                            if (!nextWave.contains(v2))
                                nextWave.add(v2);
                            else {
                                System.out.println("that shouldnt happen");
                            }
                        }
                        // nparents counts the links v2 receives from shallower nodes
                        if (nodes[v2].depth > nodes[v1].depth)
                            nodes[v2].nparents++;
                    }          // end valid||madeTriad
                }             // end looping through neighbors to be connected
                // 0 degrees
                nodes[v1].freeDegrees = 0;
                // now pop v1 out of stubList for the last time
                purgeElement(v1, stubList);
                nodes[v1].neighbors = nodes[v1].neighborsList.elements();
                // Degree is reset to the links actually made, which differ from the drawn degree
                // after an abort or a failed match.
                if (nodes[v1].degree != nodes[v1].neighborsList.size()) {
                    System.out.println("Degree_discrepancy " + Integer.toString(nodes[v1].degree - nodes[v1].neighborsList.size()));
                    nodes[v1].degree = nodes[v1].neighborsList.size();
                }
                // Every stub of v1 must be gone by now, or construction stops.
                if (stubList.contains(v1))
                    throw new Exception("Exception Code 2: stub lists not decremented properly");

            }

            // currentWave is empty, move onto next wave.
            if (nextWave.isEmpty())
                componentSizes.add(csize);
            // csize adds each wave's newly reached nodes. For example, a root with waves of 4 and
            // 9 new nodes records a component of 14 once the next wave comes up empty.
            csize += nextWave.size();
            currentWave = (IntArrayList) nextWave.clone();
            currentWave = sortCurrentWave(currentWave);
            nextWave = new IntArrayList(psize);
            currentWaveCopy = (IntArrayList) currentWave.clone();
            // A new component starts from a random remaining stub, so its root is chosen in
            // proportion to the stubs left.
            if ((currentWave.isEmpty() && (!stubList.isEmpty()))) {
                csize = 1;
                int index = (int) Math.floor(Math.random() * stubList.size());
                currentWave.add(stubList.get(index));
                nodes[stubList.get(index)].depth = 0;
            }
            // Construction ends only when no wave is pending and every stub has been used.
            if ((currentWave.isEmpty() && stubList.isEmpty()))
                notdone = false;

        }    // comp structure now initialized

        componentSizes.trimToSize();
        componentDistribution = componentSizes.elements();

        System.out.println("Degrees_added:" + Integer.toString(degreesAdded));
    }  // end construction

    // v1 is the current setup node
    private void abortConnection(int v1, String message, int i) {
        // should only be used when at step 2 in connecting neighbors
        // at a fully 'toppled' situation that's giving an accurate p(c) reading

        int change = nodes[v1].freeDegrees - i;
        // Ends matching for v1. Its free stubs are dropped, its degree shrinks to the links made,
        // and it leaves the stub list and both waves. The caller's loop stops through
        // neighborsToBeMatched.
        nodes[v1].freeDegrees = 0;
        neighborsToBeMatched = 0;
        nodes[v1].degree = nodes[v1].neighborsList.size();
        purgeElement(v1, stubList);
        purgeElement(v1, nextWave);
        purgeElement(v1, currentWave);
        System.out.println(message);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // orders the wave by free degrees, highest first
    private IntArrayList sortCurrentWave(IntArrayList cw) {
        // Returns a new list ordered by free degrees, highest first, with equal values keeping
        // their order. For example, free degrees 2, 5, 2 for a, b, c give b, a, c. An empty list
        // is returned unchanged.
        if (cw.isEmpty())
            return cw;
        IntArrayList cw2 = (IntArrayList) cw.clone();
        cw2.trimToSize();
        int degs[] = new int[cw2.size()];
        for (int i = 0; i < cw2.size(); i++) {
            degs[i] = nodes[cw2.get(i)].freeDegrees;
        }
        Arrays.sort(degs);
        IntArrayList cw3 = new IntArrayList(cw.size());
        for (int i = degs.length - 1; i >= 0; i--) {
            for (int j = 0; j < cw2.size(); j++) {
                if (nodes[cw2.get(j)].freeDegrees == degs[i]) {
                    cw3.add(cw2.get(j));
                    cw2.remove(j);
                    break;
                }
            }
        }
        return cw3;
    }
    ////////////////////////////////////////////////////////////////////////////////////

    //  First old compat method
    private double calcProbCompatibility(int kego, int kalter, double C) throws Exception {

        // Sum over i below the smaller count of P(X = i)·P(Y = i), with X ~ Bin(kego, C) and Y ~
        // Bin(kalter, C). For example, kego = kalter = 1 and C = 0.5 give 0.25. Either count below
        // 1 yields 1.0.
        if ((kalter >= 1) && (kego >= 1)) {
            binomGenerator.setNandP(kego, C);
            binomGenerator2.setNandP(kalter, C);
            int min = Math.min(kalter, kego);
            double p = 0.0;
            for (int i = 0; i < min; i++)
                p += binomGenerator.pdf(i) * binomGenerator2.pdf(i);
            return p;
        } else
            return 1.0;
    }

    private double calcProbCompatibility(int kego, int kalter, int ulEgo, int ulAlter, double C) throws Exception {


        // Binomial takes no p of 0, so C = 0 is passed as .001.
        if (C <= 0.0) C = .001;
        // Same product sum, but capped at min(ulEgo, ulAlter) terms. With one side zero the result
        // is (1 − C)^k; for example, C = 0.6 and k = 3 give 0.064.
        if ((kego >= 1) && (kalter >= 1)) {
            binomGenerator.setNandP(kego, C);
            binomGenerator2.setNandP(kalter, C);
            int min = Math.min(ulEgo, ulAlter);
            double p = 0.0;
            for (int i = 0; i < min; i++)
                p += binomGenerator.pdf(i) * binomGenerator2.pdf(i);
            return p;
        } else if ((kego >= 1) && (kalter == 0)) {
            return Math.pow((1 - C), kego);
        } else if ((kego == 0) && (kalter >= 1)) {
            return Math.pow((1 - C), kalter);
        } else
            return 1.0;
    }

    private double[] calcProbCompatibilityArray2(int v1, double C) {
        int kego = nodes[v1].degree - nodes[v1].nparents;

        double pc[] = new double[nodes.length];


        // When kego is below 1 no branch runs, and every entry stays 0.0.
        if (kego > 1)        // run general algorithm
        {
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i].freeDegrees > 0) {
                    try {
                        if (nodes[i].degree > 1) // product of binomials is inner product
                            pc[i] = calcProbCompatibility(kego, (nodes[i].degree - 1), C);
                        else if (nodes[i].degree == 1) {
                            // product of binomial and constant 1, which is just pdf of binomial with prob 0.
                            binomGenerator.setNandP(kego - 1, C);
                            pc[i] = binomGenerator.pdf(0);
                        } else // degree 0
                            pc[i] = -1.0;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.exit(-1);
                    }
                } else    /* this node can't Ego, so it's not compatible.
                   more efficient not to run the script. */
                    pc[i] = -1.0;
            }
            return pc;

        } else if (kego == 1)   // special case
        {
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i].degree > 1) {
                    binomGenerator.setNandP(nodes[i].degree - 1, C);
                    pc[i] = binomGenerator.pdf(0);  // outcome 0
                } else if (nodes[i].degree == 1)
                    pc[i] = 1;
                else
                    pc[i] = -1.0;

            }
        }
        return pc;
    }

    private double[] calcProbCompatibilityArray(int v1, double C) {
        int kego = nodes[v1].degree - nodes[v1].nparents;

        double pc[] = new double[nodes.length];


        // Entry i is -1.0 unless node i has a free stub and a degree of at least 1. Ego and alter
        // use degree − 1 as the binomial size and degree − nparents as the term limit. Any
        // exception ends the process.
        for (int i = 0; i < nodes.length; i++) {
            if ((nodes[i].freeDegrees > 0) && (nodes[i].degree >= 1)) {
                try {
                    pc[i] = calcProbCompatibility((nodes[v1].degree - 1), (nodes[i].degree - 1), kego, nodes[i].degree - nodes[i].nparents, C);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.exit(-1);
                }
            } else    /* this node can't Ego, so it's not compatible.
                   more efficient not to run the script. */
                pc[i] = -1.0;
        }
        return pc;
    } // end now calcProbCompatibilityArray

    ///////////////////////////////////////////////////////////////////////////////////////

    private void purgeSingleElement(int elem, IntArrayList list) throws Exception {
        // Removes only the first occurrence, and throws if the element is absent.
        int i = list.indexOf(elem);
        if (i != -1) {
            list.remove(i);
        } else {
            System.out.println("Code 4: element to be removed not found in list" + list.getClass().getName());
            System.out.println(elem);
            throw new Exception("Code 4: element to be removed not found in list" + list.getClass().getName());
        }
    }

    /**
     * Removes every occurrence; an absent element is a no-op.
     */
    private void purgeElement(int elem, IntArrayList list) {
        int i = list.indexOf(elem);
        while (i != -1) {
            list.remove(i);
            i = list.indexOf(elem);
        }
    }


    private void replenishProspectives(int v1, int nn) {
        int curDepth = nodes[v1].depth;
        int nCompensatingProsp = 0;

        // Adds nn's neighbours not yet linked to v1, duplicates included. Ones without free stubs
        // are added too and may be given an extra stub when picked.
        if (nn >= 0) {
            for (int i = 0; i < nodes[nn].neighborsList.size(); i++) {
                int pr = nodes[nn].neighborsList.get(i);
                if ((!alreadyConnected(v1, pr)) && (nodes[pr].freeDegrees > 0)) {
                    prospectives.add(pr);
                } else if ((!alreadyConnected(v1, pr)) && (nodes[pr].freeDegrees == 0)) {
                    nCompensatingProsp++;
                    prospectives.add(pr);

                }

            }
        }
    }

    private void generateProspectives(int v1) {
        // Both lists are rebuilt per v1, so rejected triads never carry over between nodes.
        prospectives = new IntArrayList(psize);
        rejectedTriads = new IntArrayList(psize);
        int curDepth = nodes[v1].depth;
        int nCompensatingProsp = 0;
        for (int ni = 0; ni < nodes[v1].neighborsList.size(); ni++) {
            int p = nodes[v1].neighborsList.get(ni);
            if (p >= 0) {
                for (int i = 0; i < nodes[p].neighborsList.size(); i++) {
                    int pr = nodes[p].neighborsList.get(i);
                    if ((!alreadyConnected(v1, pr)) && (nodes[pr].freeDegrees > 0)) {
                        prospectives.add(pr);
                    } else if ((!alreadyConnected(v1, pr)) && (nodes[pr].freeDegrees == 0)) {
                        nCompensatingProsp++;
                        prospectives.add(pr);

                    }

                }
            }
        }
    }


    private boolean alreadyConnected(int v1, int newnode) {
        // A node counts as linked to itself, which keeps self-loops out.
        if (v1 == newnode)
            return true;

        else if (nodes[v1].neighborsList.contains(newnode))
            return true;
        else
            return false;
    }

    public PGO convertToPGO() {
        return new PGO(this);
    }

    public String outputTGF() {

        StringBuffer output = new StringBuffer(sumdegs * 9);
        // Each edge is written twice, once from each end, using 1-based ids. The live list is
        // read, since triads add links to nodes after their neighbors snapshot. The buffer size is
        // only a starting capacity.
        for (int i = 0; i < psize; i++) {
            nodes[i].neighborsList.trimToSize();
            int[] n = nodes[i].neighborsList.elements();
            int nlength = 0;
            if (n != null) nlength = n.length;
            else nlength = 0;
            for (int i2 = 0; i2 < nlength; i2++) {
                int nbr = n[i2] + 1;
                output.append(Integer.toString(i + 1));
                output.append(" ");
                output.append(Integer.toString(nbr));
                output.append("\n");
            }
        }
        String o2 = new String(output);
        return o2;
    }


    public static void main(String[] args) {
        // Demo: 1500 nodes with Poisson degrees of mean 8 and C = 0.6, after which clustering is
        // measured.
        double ccparm = 0.6;
        int psize = 1500;
        Poisson ddist = new Poisson(8.0, new MersenneTwister(new Date()));

        try {
            RandomClusteringNetwork2 rg = new RandomClusteringNetwork2(ddist, psize, ccparm);
            PGO rgg = rg.convertToPGO();
            System.out.println(Clustering.calcClusteringCoefficient(rgg));
            System.out.println(Clustering.calcAverageLocalClustering(rgg));
            System.exit(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(-1);
        }

    }

}
