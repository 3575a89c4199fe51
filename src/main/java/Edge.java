/**
 * Holds one directed, weighted edge between two integer node ids, with a flag that is set once a
 * random walk crosses it; the walk adds to the weights of an edge and its reverse edge.
 */
public class Edge {
	private int source;
	private int target;
	private boolean traversed;
	private double weight;
	
	public Edge(int s, int t, double w){
		source = s;
		target = t;
		weight = w;
		// Every new edge starts untraversed.
		setTraversed(false);
	}
	
	public int getSource(){
		return source;
	}
	
	public int getTarget(){
		return target;
	}
	
	public double getWeight(){
		return weight;
	}
	
	public void setSource(int s){
		source = s;
	}
	
	public void setTarget(int t){
		target = t;
	}
	
	public void setWeight(double w){
		weight = w;
	}

	public void setTraversed(boolean traversed) {
		this.traversed = traversed;
	}

	public boolean isTraversed() {
		return traversed;
	}

}
