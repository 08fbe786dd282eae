/*
 * Resolves protobuf runtime classes by name at class load and keeps null for each one that cannot
 * be loaded or built. Only emptySchema is always present.
 */
package app.measurement;

public final class SchemaRegistry {
    public static final Class<?> generatedMessageClass;

    static {
        // Every Throwable, including linkage errors, is caught, so a missing class leaves null
        // instead of failing class initialization.
        Class clazz = null;
        try {
            clazz = Class.forName("com.google.protobuf.GeneratedMessage");
        }
        catch (Throwable throwable) {
            // left null when the class is not available
        }
        generatedMessageClass = clazz;
    }

    public static final SchemaBase<?, ?> nonLiteSchema = createUnknownFieldSchema(false);

    public static final SchemaBase<?, ?> liteSchema = createUnknownFieldSchema(true);
    public static final SchemaBase<?, ?> emptySchema = new UnknownFieldSchema();
    /**
     * Returns null when UnknownFieldSetSchema is absent, lacks a boolean constructor, or that
     * constructor throws; lite is passed as the argument.
     */
    public static SchemaBase<?, ?> createUnknownFieldSchema(boolean lite) {
        Class clazz = null;
        try {
            clazz = Class.forName("com.google.protobuf.UnknownFieldSetSchema");
        }
        catch (Throwable throwable) {
            // left null when the class is not available
        }
        if (clazz == null) {
            return null;
        }
        try {
            return (SchemaBase<?, ?>) clazz.getConstructor(Boolean.TYPE).newInstance(lite);
        }
        catch (Throwable throwable) {
            return null;
        }
    }
}
