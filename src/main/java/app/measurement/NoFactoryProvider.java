/*
 * Provider that supports no message type, so callers that check isSupported first never reach
 * factoryFor.
 */
package app.measurement;

public final class NoFactoryProvider implements FactoryProvider {

  @Override
  public final MessageInfo factoryFor(Class<?> messageType) {
     throw new IllegalStateException("This should never be called.");
  }

  @Override
  public final boolean isSupported(Class<?> messageType) {
    return false;
  }
}
