/*
 * Strategy whose addSuppressed does nothing, not even rejecting self-suppression.
 */
package app.measurement;

import app.compat.SuppressionStrategy;

public final class SuppressionNoOp extends SuppressionStrategy {

  public SuppressionNoOp() {}

  @Override
  public final void addSuppressed(Throwable t, Throwable suppressed) {}

}
