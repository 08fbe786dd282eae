/*
 * Abstract access to a message's extension FieldSet: check whether a message is supported, then
 * read or clear its extensions.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzhh;
import com.google.android.gms.internal.measurement.zziw;

public abstract class ExtensionSchema<T extends zzhh<T>> {
    public abstract void clearExtension(Object object);

    public abstract FieldSet<T> getExtension(Object object);

    public abstract boolean isSupported(zziw message);
}
