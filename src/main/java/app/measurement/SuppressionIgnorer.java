/*
 * Suppression strategy that discards every suppressed throwable without recording or checking it.
 */
package app.measurement;

import app.compat.SuppressionStrategy;

public final class SuppressionIgnorer extends SuppressionStrategy {

  public SuppressionIgnorer() {}

  @Override
  public final void addSuppressed(Throwable t, Throwable suppressed) {  }
}
