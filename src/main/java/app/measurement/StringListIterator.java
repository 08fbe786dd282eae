/*
 * Wraps a list iterator over the list's d collection, passing through movement and index queries
 * while add, set and remove all throw UnsupportedOperationException, so the list cannot be
 * modified through it.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzka;

import java.util.ListIterator;

/**
 * Read-only list iterator over the strings of a {@link zzka}.
 */
public final class StringListIterator implements ListIterator<String> {

  public final ListIterator<String> delegate;

  @Override
  public final void add(String value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean hasNext() {
    return delegate.hasNext();
  }

  @Override
  public final boolean hasPrevious() {
    return delegate.hasPrevious();
  }

  @Override
  public final String next() {
    return delegate.next();
  }

  @Override
  public final int nextIndex() {
    return delegate.nextIndex();
  }

  @Override
  public final String previous() {
    return delegate.previous();
  }

  @Override
  public final int previousIndex() {
    return delegate.previousIndex();
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void set(String value) {
    throw new UnsupportedOperationException();
  }

  /**
   * index is the starting cursor, as in List.listIterator: 0 starts before the first element, and
   * the collection's size starts after the last, so previous walks backward.
   */
  public StringListIterator(zzka list, int index) {
    delegate = list.d.listIterator(index);
  }
}
