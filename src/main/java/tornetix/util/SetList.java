/*
 * Provides a collection that keeps insertion order like a list and rejects duplicates like a set,
 * by holding every element in both a HashSet for membership tests and an ArrayList for order and
 * indexing. Each mutator updates both and then calls checkConsistency, which throws
 * IllegalStateException if their sizes differ. Every overridden method synchronizes on the
 * instance; spliterators, list iterators and sublists come straight from the internal list.
 */
package tornetix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Spliterator;

public class SetList<E> implements Set<E>, List<E>, Serializable {
	private static final long serialVersionUID = 0L;
	
	
	private final Set<E> set_ = new HashSet<E>();
	private final List<E> list_ = new ArrayList<E>();

	
	//---------------------------------------------------------------------------
	// operations
	//---------------------------------------------------------------------------
	
	public SetList() {
	}

	public SetList(Collection<E> c) {
		// Duplicates in c are dropped and the first occurrence keeps its position.
		addAll(c);
	}

	//vvv Collection vvv
	
	@Override synchronized
	public int size() {
		return list_.size();
	}

	@Override synchronized
	public boolean isEmpty() {
		return list_.isEmpty();
	}

	@Override synchronized
	public boolean contains(Object o) {
		return set_.contains(o);
	}

	@Override synchronized
	public Iterator<E> iterator() {
		// removal through the iterator reaches the set too
		final Iterator<E> i = list_.iterator();
		return new Iterator<E>() {
			private E last_;

			@Override
			public boolean hasNext() {
				return i.hasNext();
			}

			@Override
			public E next() {
				return last_ = i.next();
			}

			@Override
			public void remove() {
				// Locks the instance like the other methods and removes the element remembered by
				// next() from both structures.
				synchronized (SetList.this) {
					i.remove();
					set_.remove(last_);
				}
			}
		};
	}

	@Override synchronized
	public Spliterator<E> spliterator() {
		return list_.spliterator();
	}

	@Override synchronized
	public Object[] toArray() {
		return list_.toArray();
	}

	@Override synchronized
	public <T> T[] toArray(T[] a) {
		return list_.toArray(a);
	}

	@Override synchronized
	public boolean add(E e) {
		// A duplicate is refused by returning false, leaving the order unchanged.
		if (contains(e)) return false;
		
		set_.add(e);
		list_.add(e);
		checkConsistency();
		return true;
	}

	@Override synchronized
	public boolean remove(Object o) {
		if (!contains(o)) return false;
		
		set_.remove(o);
		list_.remove(o);
		checkConsistency();
		return true;
	}

	@Override synchronized
	public boolean containsAll(Collection<?> c) {
		return set_.containsAll(c);
	}

	@Override synchronized
	public boolean addAll(Collection<? extends E> c) {
		boolean ret = false;
		for (E e : c) {
			if (!contains(e)) {
				set_.add(e);
				list_.add(e);
				ret = true;
			}
		}
		checkConsistency();
		return ret;
	}

	@Override synchronized
	public boolean addAll(int index, Collection<? extends E> c) {
		boolean ret = false;
		for (E e : c) {
			if (!contains(e)) {
				set_.add(e);
				// index advances only when an element is inserted, so new elements keep their
				// order from c starting at index, and skipped duplicates leave no gap.
				list_.add(index++, e);
				ret = true;
			}
		}
		checkConsistency();
		return ret;
	}

	@Override synchronized
	public boolean removeAll(Collection<?> c) {
		int size = size();
		set_.removeAll(c);
		list_.removeAll(c);
		checkConsistency();
		// A change is detected by comparing sizes before and after.
		return size != size();
	}

	@Override synchronized
	public boolean retainAll(Collection<?> c) {
		int size = size();
		set_.retainAll(c);
		list_.retainAll(c);
		checkConsistency();
		return size != size();
	}

	@Override synchronized
	public void clear() {
		set_.clear();
		list_.clear();
		checkConsistency();
	}

	//^^^ Collection ^^^
	
	//vvv Object vvv
	
	@Override synchronized
	public boolean equals(Object o) {
		// Equality and hash code follow the list, so a SetList equals any List with the same
		// elements in the same order.
		return list_.equals(o);
	}

	@Override synchronized
	public int hashCode() {
		return list_.hashCode();
	}
	
	//^^^ Object ^^^
	
	//vvv List vvv
	
	@Override synchronized
	public E get(int index) {
		return list_.get(index);
	}

	@Override synchronized
	public E set(int index, E e) {
		// Setting an element that is already present throws, even when it is the same element
		// already at that index.
		if (contains(e)) throw new UnsupportedOperationException();
		
		E old = get(index);
		set_.remove(old);
		set_.add(e);
		list_.set(index, e);
		checkConsistency();
		return old;
	}

	@Override synchronized
	public void add(int index, E e) {
		// Unlike add(e), which returns false, inserting a duplicate at an index throws.
		if (contains(e)) throw new UnsupportedOperationException();

		set_.add(e);
		list_.add(index, e);
		checkConsistency();
	}

	@Override synchronized
	public E remove(int index) {
		E e = list_.remove(index);
		set_.remove(e);
		checkConsistency();
		return e;
	}

	@Override synchronized
	public int indexOf(Object o) {
		return list_.indexOf(o);
	}

	@Override synchronized
	public int lastIndexOf(Object o) {
		return list_.lastIndexOf(o);
	}

	@Override synchronized
	public ListIterator<E> listIterator() {
		return list_.listIterator();
	}

	@Override synchronized
	public ListIterator<E> listIterator(int index) {
		return list_.listIterator(index);
	}

	@Override synchronized
	public List<E> subList(int fromIndex, int toIndex) {
		return list_.subList(fromIndex, toIndex);
	}

	//^^^ List ^^^
	
	// the set and the list must always hold the same elements
	private synchronized void checkConsistency() {
		// Only sizes are compared, which catches a duplicate in the list or a missing set entry,
		// but not differing contents.
		if (set_.size() != list_.size()) throw new IllegalStateException();
	}
}
