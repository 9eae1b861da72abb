/*
 * Wraps a list iterator so a for-each loop walks the list backwards: each forward call maps to the
 * backward one and vice versa, and edits pass straight through. Iteration starts from the wrapped
 * iterator's current position, so one created at size() yields the whole list last to first, and
 * all returned iterators share that position.
 */
package at.jku.mevss.concurrencyvisualizer.util;

import java.util.ListIterator;

public class ListIteratorReverser<T> implements Iterable<T> {

	private final ListIterator<T> iterator;

	public ListIteratorReverser(ListIterator<T> iterator) {
		this.iterator = iterator;
	}

	@Override
	public ListIterator<T> iterator() {
		return new ListIterator<T>() {
			@Override
			public boolean hasNext() {
				return iterator.hasPrevious();
			}
			@Override
			public T next() {
				return iterator.previous();
			}
			@Override
			public boolean hasPrevious() {
				return iterator.hasNext();
			}
			@Override
			public T previous() {
				return iterator.next();
			}
			@Override
			public int nextIndex() {
				// Indices stay those of the underlying list, so they count down during iteration.
				return iterator.previousIndex();
			}
			@Override
			public int previousIndex() {
				return iterator.nextIndex();
			}
			@Override
			public void remove() {
				iterator.remove();
			}
			@Override
			public void set(T e) {
				iterator.set(e);
			}
			@Override
			public void add(T e) {
				iterator.add(e);
			}
		};
	}

}
