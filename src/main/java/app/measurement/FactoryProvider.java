package app.measurement;

/**
 * Call isSupported first, because the implementations here of factoryFor throw for unsupported
 * types.
 */
public interface FactoryProvider {

  boolean isSupported(Class<?> messageType);

  MessageInfo factoryFor(Class<?> messageType);
}
