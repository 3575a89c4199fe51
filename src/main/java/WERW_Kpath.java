import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;

public class WERW_Kpath {
	
	static String splitter = "\t";
	static String inputFileName = "";
	static String outputFileName = "";
	static double mu = 1.0d; //visiting frequency
	static int k = 20; //k-path
	static boolean fast = false;

	public static void main(String args[]) throws IOException {
		//NodeID --> [list of adjacent node IDs]
		Hashtable<Integer, HashSet<Integer>> adjList = new Hashtable<Integer, HashSet<Integer>>();
		//NodeID --> [list of incident edges]
		Hashtable<Integer, HashSet<Edge>> edgeList = new Hashtable<Integer, HashSet<Edge>>();
		//Mapping node id read from file to an internal (integer) id
		Hashtable<String, Integer> mapping = new Hashtable<String, Integer>();
		Hashtable<Integer, String> reverseMapping = new Hashtable<Integer,String>();
		
		if(args.length > 2){
			if(args[0].length() > 0 && args[1].length() > 0 && args[2].length() > 0){
				inputFileName = args[0];
				outputFileName = args[1];
				k = Integer.parseInt(args[2]);
				if(args.length >= 4)
					splitter = args[3];
			}

			System.err.println("Loading graph...");
			SmartLoadGraph(inputFileName, adjList, edgeList, mapping); //import unweighted graph
			
			double noNodes = adjList.size();
			double noEdges = 0.0d;
			for (Integer l : edgeList.keySet())
				noEdges += edgeList.get(l).size();
			// Each link is stored as two Edge objects. With 3 lines there are 6 objects, giving
			// 3.0.
			noEdges = noEdges / 2.0d;
			System.err.println("Graph loaded: no. Vertices: " + noNodes + " -- no. Edges: " +  noEdges);
			
			double sumNormalizedDegrees = 0.0d;
			for(int node : adjList.keySet())
				sumNormalizedDegrees += adjList.get(node).size() / noNodes;
			System.err.println("Sum Norm Deg calculated: " + sumNormalizedDegrees);
			
			System.err.println("\r\nCalculating K-path Centrality...");
			WKPCFA(adjList, edgeList, mapping, noNodes, noEdges, k, sumNormalizedDegrees); //MAIN PROCEDURE
			System.err.println("K-Path Centrality Calculated");
			
			//map node IDs back to their original forms
			for(String s : mapping.keySet()){
				reverseMapping.put(mapping.get(s), s);
			}

			//collect edge weights keyed by original node IDs
			Hashtable<String, Hashtable<String, Double>> edges = new Hashtable<String, Hashtable<String,Double>>(); //source, target, weight
			for(int i : edgeList.keySet()){
				for(Edge e : edgeList.get(i)){
					Hashtable<String, Double> tmp;
					// Both directions are written. A repeated pair keeps whichever weight is put
					// last.
					if(edges.containsKey(reverseMapping.get(e.getSource()))){
						tmp = edges.get(reverseMapping.get(e.getSource()));
						tmp.put(reverseMapping.get(e.getTarget()), e.getWeight());
					}else{
						tmp = new Hashtable<String, Double>();
						tmp.put(reverseMapping.get(e.getTarget()), e.getWeight());
						edges.put(reverseMapping.get(e.getSource()), tmp);
					}
				}
			}

			//store edge weights to disk
			storeWeightedEdges(edges, outputFileName);
		}else{
			System.err.println("Usage: werw-kpath.jar input-filename output-filename k-path-length delimiter(default: tab-separated-value)");
		}


	}
	
	private static void storeWeightedEdges(Hashtable<String, Hashtable<String, Double>> edges,	String file) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		for(String s : edges.keySet()){
			for(String t : edges.get(s).keySet()){
				// The output is always tab-separated with CRLF line endings, whatever delimiter
				// the input used.
				bw.write(s + "\t" + t + "\t" + edges.get(s).get(t) + "\r\n");
			}
		}
		bw.close();
	}

	private static void WKPCFA(Hashtable<Integer, HashSet<Integer>> adjList, Hashtable<Integer, HashSet<Edge>> edgeList, Hashtable<String, Integer> mapping, double noNodes, double noEdges, int K,double sumNormalizedDegree) {
		//STEP 1
		//select a source node with probability proportional to its normalized degree (dv/no_vertices)
		double maxNormDegree = 0.0d;
		for(int node : adjList.keySet())
			if(adjList.get(node).size() > maxNormDegree)
				maxNormDegree = adjList.get(node).size();
		// This is the largest degree divided by N. It is the upper bound of the draw in the
		// sampler.
		maxNormDegree = maxNormDegree / noNodes;
				
		//weight increment for each traversal (1/E)
		double bonus = Math.pow(noEdges, -1.0d);
		
		// The number of walks is noEdges times mu. With 50 links and mu 1.0, that is 50 walks.
		for(int i = 0; i < noEdges * mu; i++){
			//We visit the neighbors for a maximum of <K> times, or stop visiting if no more edges to visit
			
			//progress output
			if(i % Math.max(1, (int)(noEdges / 100.0)) == 0) 
				System.err.println(i + "/" + (int)(noEdges * mu) + " (" + Math.ceil(i * 100 / (noEdges * mu)) + "%)");
			
			Random rand = new Random();
			int selectedSourceNode = -1;double pvn;int guess;double ntNormGuess;
			do{
				pvn = rand.nextDouble();
				pvn = pvn * maxNormDegree; 	
				guess = rand.nextInt((int)noNodes);
				// Guess a node uniformly and accept it when its normalized degree reaches a
				// uniform draw up to the maximum. The chance of acceptance is then proportional to
				// degree. This works only because internal ids run from 0 to noNodes-1 without
				// gaps.
				ntNormGuess = adjList.get(guess).size() / noNodes;
				if(ntNormGuess >= pvn){
					selectedSourceNode = guess;
				}
			}while(selectedSourceNode == -1);
			
			//STEP 2
			//select one of the edges incident with the node, choosing edge e proportionally to its weight, w(e).
			//Once edge e is chosen, update its edges weight by (1/E), where E is the number of edges in the graph.
			HashSet<Edge> lIncidents = new HashSet<Edge>();
			HashSet<Edge> lTraversed = new HashSet<Edge>();
			int step = 0;
			do{
				lIncidents.clear();
				lIncidents.addAll(edgeList.get(selectedSourceNode)); //select all the edges incident with the source node
				// Edges are matched by identity, so this drops only the objects traversed during
				// this walk.
				lIncidents.removeAll(lTraversed);//remove all traversed edges

				if(lIncidents.size() > 0){
					double sumWeights = 0.0d;
					double maxWeight = 0.0d;
					for(Edge neighbor : lIncidents){
						double currentWeight = neighbor.getWeight();
						sumWeights += currentWeight;
						if(currentWeight > maxWeight)
							maxWeight = currentWeight;
					}
					
					//EDGE ROULETTE
					Edge selectedEdge = null;
					//choose an incident edge with probability proportional to its weight
					double pve, weightCandidate;
					do{
						pve = rand.nextDouble();
						pve = pve * maxWeight / sumWeights;
						int edgeGuess = rand.nextInt(lIncidents.size());
						Edge guessEdge = (Edge)lIncidents.toArray()[edgeGuess];
						weightCandidate = (guessEdge.getWeight() / sumWeights);
						if(weightCandidate >= pve)
							selectedEdge = guessEdge;
					}while(selectedEdge == null);

					selectedEdge.setWeight(selectedEdge.getWeight() + bonus);
					selectedEdge.setTraversed(true);
					Edge mirrorEdge = null;
					// The loader always creates the reverse Edge for every link, so a mirror
					// exists. Both directions get the bonus so their weights stay equal.
					for(Edge e : edgeList.get(selectedEdge.getTarget()))
						if(e.getTarget() == selectedEdge.getSource()){
							mirrorEdge = e;
							break;
						}
					mirrorEdge.setWeight(mirrorEdge.getWeight() + bonus);
					mirrorEdge.setTraversed(true);
					
					// Only the chosen direction is recorded. The walk may therefore come back
					// along the same link through its mirror.
					lTraversed.add(selectedEdge);
					selectedSourceNode = selectedEdge.getTarget();
					step++;
				}
				
			}while(lIncidents.size() > 0 && step < K);			
		}
	}

	private static void SmartLoadGraph(String fileName, Hashtable<Integer, HashSet<Integer>> adjList, Hashtable<Integer, HashSet<Edge>> edgeList,  Hashtable<String, Integer> mapping)throws IOException {
		// The first reader only counts lines, so the initial weight is known before any Edge is
		// built.
		BufferedReader br1 = new BufferedReader(new FileReader(fileName));
		BufferedReader br2 = new BufferedReader(new FileReader(fileName));
		try{

		/*
		 * Smart load happens in two phases: 
		 * FIRST PHASE: count lines
		 * SECOND PHASE: load to memory
		 */

		double noEdges = 0.0d;
		String lineCounter = null;
		lineCounter = br1.readLine();
		if(lineCounter != null){
			do{
				noEdges++; //each line = edge
				lineCounter = br1.readLine();
			}while(lineCounter != null);
		}
		
		// E counts lines, so duplicate lines count too. With 4 lines, every Edge starts at 0.25.
		double initialWeight = Math.pow(noEdges, -1.0d); // 1 / E

		String line = null;
		line = br2.readLine();
		if(line != null){
			int index = 0;
			do{
				// A line without the delimiter throws ArrayIndexOutOfBoundsException. Fields after
				// the second are ignored.
				String[] rowElements = line.split(splitter); //0: source id - 1: target id
				String sourceID = rowElements[0];
				String targetID = rowElements[1];
				if(!mapping.containsKey(sourceID)){
					// Ids are handed out from 0 in the order they are first seen, which keeps the
					// range contiguous for the source sampler.
					mapping.put(sourceID, index);
					index++;
				}
				if(!mapping.containsKey(targetID)){
					mapping.put(targetID, index);
					index++;
				}

				int mapSourceID = mapping.get(sourceID);
				int mapTargetID = mapping.get(targetID);

				Edge edge = new Edge(mapSourceID, mapTargetID, initialWeight);
				Edge mirrorEdge = new Edge(mapTargetID, mapSourceID, initialWeight);

				//EDGE LIST
				if(edgeList.containsKey(mapSourceID))
					edgeList.get(mapSourceID).add(edge);
				else{
					HashSet<Edge> incidentEdges = new HashSet<Edge>();
					incidentEdges.add(edge);
					edgeList.put(mapSourceID, incidentEdges);
				}
				if(edgeList.containsKey(mapTargetID))
					edgeList.get(mapTargetID).add(mirrorEdge);
				else{
					HashSet<Edge> incidentEdges = new HashSet<Edge>();
					incidentEdges.add(mirrorEdge);
					edgeList.put(mapTargetID, incidentEdges);
				}

				//ADJACENT LIST
				if(adjList.containsKey(mapSourceID)){
					HashSet<Integer> neighbors = adjList.get(mapSourceID);
					neighbors.add(mapTargetID);
					adjList.put(mapSourceID, neighbors);
				}else{
					HashSet<Integer> neighbors = new HashSet<Integer>();
					neighbors.add(mapTargetID);
					adjList.put(mapSourceID, neighbors);
				}
				if(adjList.containsKey(mapTargetID)){
					HashSet<Integer> neighbors = adjList.get(mapTargetID);
					neighbors.add(mapSourceID);
					adjList.put(mapTargetID, neighbors);
				}else{
					HashSet<Integer> neighbors = new HashSet<Integer>();
					neighbors.add(mapSourceID);
					adjList.put(mapTargetID, neighbors);
				}
				
				line = br2.readLine();
			}while(line != null);
		}

		}finally{
			br1.close();
			br2.close();
		}
	}

}
