/*
 * Chains factory providers: both lookups consult the first two providers in array order, and the
 * first that reports support for a message type answers it, so the earlier provider wins when both
 * support a type.
 */
package app.measurement;

public final class CompositeFactoryProvider implements FactoryProvider {

  public final FactoryProvider[] providers;

  public CompositeFactoryProvider(FactoryProvider... providers) {
    this.providers = providers;
  }

  @Override
  public final boolean isSupported(Class<?> messageType) {
	for (int i = 0; i < 2; i++) {
      if (providers[i].isSupported(messageType)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final MessageInfo factoryFor(Class<?> messageType) {
    for (int i = 0; i < 2; i++) {
      FactoryProvider provider = providers[i];
      if (provider.isSupported(messageType)) {
        return provider.factoryFor(messageType);
      }
    }
    // Reached only when neither of the two providers supports the type.
    throw new UnsupportedOperationException(
        "No factory is available for message type: " + messageType.getName());
  }
}
