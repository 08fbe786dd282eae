package app.measurement;

/**
 * Call isSupported first, because the shown implementations of factoryFor throw for unsupported
 * types.
 */
public interface FactoryProvider {

  boolean isSupported(Class<?> messageType);

  MessageInfo factoryFor(Class<?> messageType);
}
