/*
 * Exercises ShortestPath on small graphs written as "from>to" edge strings, checking hop lists,
 * distances, predecessor sets and reachability from a fixed source.
 */
package tornetix.topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class ShortestPathTest {
	/**
	 * Neighbours are parsed from the edge strings on each call and returned in edge-list order.
	 */
	static ShortestPath<String> from(String source, final String... edges) {
		return new ShortestPath<String>(source) {
			@Override
			protected Set<String> getNeighbors(String node) {
				Set<String> neighbors = new LinkedHashSet<>();
				for (String edge : edges) {
					// Matching the prefix "node>" rather than "node" keeps a node from picking up
					// edges of another node whose name starts with it.
					if (edge.startsWith(node + ">")) neighbors.add(edge.substring(node.length() + 1));
				}
				return neighbors;
			}
		};
	}

	@Test
	public void findsShortestHopsEvenWhenLongerPathIsWalkedFirst() {
		ShortestPath<String> path = from("a", "a>b", "b>c", "c>d", "a>c", "d>e", "b>e", "x>a");
		// c is reached directly by a>c although a>b>c appears earlier in the edge list; the
		// returned hops leave out the source.
		assertEquals(Arrays.asList("c"), path.getShortestPathHops("c"));
		assertEquals(Arrays.asList("b", "e"), path.getShortestPathHops("e"));
		// d is two hops away via a>c>d, not three via a>b>c>d.
		assertEquals(Integer.valueOf(2), path.getDistance("d"));
		assertEquals(new HashSet<>(Arrays.asList("a")), path.getPredecessors("c"));
		// The source is left out of the reachable set, and x is absent because its only edge leads
		// into a.
		assertEquals(new HashSet<>(Arrays.asList("b", "c", "d", "e")), path.getReachableNodes());
	}

	@Test
	public void keepsEveryPredecessorAtShortestDistanceAndNoPathToUnreachable() {
		ShortestPath<String> path = from("a", "a>b", "a>c", "b>d", "c>d", "x>a");
		// Both b and c reach d at distance 2, so both are kept as predecessors.
		assertEquals(new HashSet<>(Arrays.asList("b", "c")), path.getPredecessors("d"));
		assertFalse(path.isReachable("x"));
		assertNull(path.getShortestPathHops("x"));
		assertNull(path.getDistance("x"));
	}
}
