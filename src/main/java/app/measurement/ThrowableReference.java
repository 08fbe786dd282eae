/*
 * Weak map key for a throwable: the hash is the identity hash taken at construction, so it stays
 * fixed after the referent is collected.
 */
package app.measurement;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak reference to a throwable, compared by identity.
 */
public final class ThrowableReference extends WeakReference<Throwable> {
  public final int identityHash;

  public ThrowableReference(Throwable referent, ReferenceQueue<Throwable> queue) {
    super(referent, queue);
    identityHash = System.identityHashCode(referent);
  }

  @Override
  public final boolean equals(Object o) {
    if (o != null && o.getClass() == ThrowableReference.class) {
      if (this == o) {
        return true;
      }
      ThrowableReference that = (ThrowableReference) o;
      // Both stored hashes and current referents must match, so two cleared references are equal
      // only when their hashes are.
      return this.identityHash == that.identityHash && this.get() == that.get();
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return identityHash;
  }
}
