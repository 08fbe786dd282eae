/*
 * Iterates the strings of the list's d collection by delegating hasNext and next, while remove
 * always throws, so the list cannot be changed through this iterator.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzka;

import java.util.Iterator;

/**
 * Read-only iterator over the strings of a {@link zzka}.
 */
public final class StringIterator implements Iterator<String> {

  public final Iterator<String> delegate;

  @Override
  public final boolean hasNext() {
    return delegate.hasNext();
  }

  @Override
  public final String next() {
    return delegate.next();
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  public StringIterator(zzka list) {
    delegate = list.d.iterator();
  }
}
