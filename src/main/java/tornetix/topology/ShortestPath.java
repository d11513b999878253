/*
 * Computes, from one source node, the hop distance to every reachable node and the set of
 * predecessors lying on shortest paths, using neighbors supplied by the subclass. The constructor
 * runs the whole exploration, so getNeighbors is called before any subclass constructor body runs
 * and cannot rely on fields that body sets. After construction, queries only read the hops map.
 */
package tornetix.topology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ShortestPath<T> {
	//---------------------------------------------------------------------------
	// nested types
	//---------------------------------------------------------------------------
	
	private static class Hop<T> {
		//---------------------------------------------------------------------------
		// state variables
		//---------------------------------------------------------------------------
		
		final int distance;
		
		//vvv synchronized vvv
		private final Set<T> nodes = new HashSet<T>();
		//^^^ synchronized ^^^
		
		
		//---------------------------------------------------------------------------
		// operations
		//---------------------------------------------------------------------------
		
		public Hop(int distance) {
			this.distance = distance;
		}
		
		synchronized Set<T> getNodes() {
			return Collections.unmodifiableSet(nodes);
		}

		synchronized void add(T node) {
			this.nodes.add(node);
		}
	}
	
	
	//---------------------------------------------------------------------------
	// state variables
	//---------------------------------------------------------------------------
	
	private final T srcNode;
	
	//vvv synchronized vvv
	private final Map<T, Hop<T>> hops = new HashMap<T, Hop<T>>();
	//^^^ synchronized ^^^
	
	
	//---------------------------------------------------------------------------
	// operations
	//---------------------------------------------------------------------------
	
	public ShortestPath(T srcNode) {
		this.srcNode = srcNode;
		// Neighbors of the source are explored at depth 1, so a direct neighbor gets distance 1.
		explore(1, this.srcNode);
	}
	
	protected abstract Set<T> getNeighbors(T node);
	
	// depth-first walk that keeps, for every node, the predecessors at its shortest known distance
	private void explore(int depth, T node) {
		for (T neighbor : getNeighbors(node)) {
			Hop<T> hop = hops.get(neighbor);
			
			// A neighbor already reached by a strictly shorter route is skipped, which prunes the
			// walk.
			if ((null != hop)  &&  (hop.distance < depth)) {
				continue;
			}
			
			// A strictly shorter route replaces the hop and drops predecessors found on longer
			// routes; an equal distance keeps the hop and adds another predecessor.
			if ((null == hop)  ||  (depth < hop.distance)) {
				hop = new Hop<T>(depth);
				hops.put(neighbor, hop);
			}
		
			hop.add(node);
			// Depth rises by one per level and a node is entered again only at a depth no greater
			// than its recorded distance, so no call chain revisits a node and the recursion ends.
			explore(depth + 1, neighbor);
		}
	}
	
	private synchronized Hop<T> getHop(T node) {
		return hops.get(node);
	}

	public synchronized Set<T> getReachableNodes() {
		// Returns the map's live key set view, not a copy.
		return hops.keySet();
	}

	public synchronized boolean isReachable(T dstNode) {
		return hops.containsKey(dstNode);
	}
	
	public synchronized List<T> getShortestPathHops(T dstNode) {
		if (null == dstNode) throw new IllegalArgumentException();
		// An unreachable destination yields null rather than an empty list.
		if (!isReachable(dstNode)) return null;
		
		List<T> path = new ArrayList<T>();
		T hop = dstNode;
		// Each step takes any one predecessor, which is one hop closer; the predecessor of a
		// distance-1 node is the srcNode reference itself, so the identity comparison stops there.
		while (hop != this.srcNode) {
			path.add(hop);
			hop = getPredecessors(hop).iterator().next();
		}
		// The path is collected destination first and excludes the source; for s->a->b the result
		// is [a, b].
		Collections.reverse(path);
		return path;
	}
	
	public Integer getDistance(T node) {
		Hop<T> hop = getHop(node);
		// null means the node was never reached.
		return null == hop ? null : hop.distance;
	}
	
	public Set<T> getPredecessors(T node) {
		Hop<T> hop = getHop(node);
		return null == hop ? null : hop.getNodes();
	}
}
