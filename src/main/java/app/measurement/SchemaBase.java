/*
 * Subclasses read, attach, merge, freeze and size the unknown-field value T of a message given as
 * a plain Object.
 */
package app.measurement;

/**
 * Access to the unknown fields (T) kept on a message; B is the builder type.
 */
public abstract class SchemaBase<T, B> {
    public abstract T getFromMessage(Object message);

    public abstract void makeImmutable(Object message);

    public abstract void setOnMessage(Object message, T fields);

    public abstract T mergeFields(T destination, T source);

    public abstract int getSerializedSize(T fields);
}
