/*
 * Declares one operation that records suppressed on t, with the method left to subclasses.
 */
package app.compat;

/**
 * How a throwable suppressed by another one is recorded.
 */
public abstract class SuppressionStrategy {
    public abstract void addSuppressed(Throwable t, Throwable suppressed);
}
