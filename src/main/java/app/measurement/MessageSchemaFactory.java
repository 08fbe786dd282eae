/*
 * Builds the factory provider for message schemas by pairing the built-in proto provider,
 * consulted first, with a descriptor-based provider looked up by reflection.
 */
package app.measurement;

import java.lang.reflect.InvocationTargetException;

public final class MessageSchemaFactory implements SchemaFactory {

    public static final FactoryProvider EMPTY_FACTORY = new NoFactoryProvider();

    public final FactoryProvider factoryProvider;
  
    public MessageSchemaFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // If the descriptor class or its getInstance method cannot be loaded or invoked, the empty
        // provider is used instead; it supports nothing, so lookups are answered by the proto
        // provider alone.
        FactoryProvider descriptorMessageInfoFactory = getDescriptorMessageInfoFactory();
        this.factoryProvider = new CompositeFactoryProvider(ProtoMessageInfoFactory.INSTANCE, descriptorMessageInfoFactory);
    }

    private static FactoryProvider getDescriptorMessageInfoFactory() {
        try {
            Class<?> clazz = Class.forName("com.google.protobuf.DescriptorMessageInfoFactory");
            return (FactoryProvider) clazz.getDeclaredMethod("getInstance").invoke(null);
        } catch (Exception e) {
            return EMPTY_FACTORY;
        }
    }
}
