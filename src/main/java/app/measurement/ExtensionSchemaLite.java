/*
 * Handles only zzho messages, whose zza field holds the FieldSet. getExtension returns that same
 * instance, and clearExtension empties its entries map in place.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzho;
import com.google.android.gms.internal.measurement.zziw;

public final class ExtensionSchemaLite extends ExtensionSchema
{
    @Override
    public final boolean isSupported(zziw messageLite)
    {
        return messageLite instanceof zzho;
    }

    @Override
    public final FieldSet getExtension(Object message)
    {
        // The cast throws ClassCastException for a message that isSupported rejects.
        FieldSet fieldSet = ((zzho)message).zza;
        return fieldSet;
    }

    @Override
    public final void clearExtension(Object message)
    {
        FieldSet fieldSet = ((zzho)message).zza;
        fieldSet.entries.clear();
    }
}
