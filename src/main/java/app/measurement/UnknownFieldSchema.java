/*
 * Reads, replaces, freezes, merges and sizes the unknown-field set kept in a message's zzc field.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzhr;
import com.google.android.gms.internal.measurement.zzjw;

import java.util.Arrays;

public final class UnknownFieldSchema extends SchemaBase {


  @Override
  public final Object getFromMessage(Object message) {
    return ((zzhr) message).zzc;
  }

  @Override
  public final void makeImmutable(Object message) {
    ((zzhr) message).zzc.zzd();
  }



  @Override
  public final void setOnMessage(Object message, Object value) {
    ((zzhr) message).zzc = (zzjw) value;
  }


  @Override
  public final Object mergeFields(Object destination, Object source) {
    zzjw destFields = (zzjw) destination;
    zzjw sourceFields = (zzjw) source;
    // A source equal to zzjw.zza() adds nothing, so the destination is returned unchanged.
    if (sourceFields.equals(zzjw.zza())) {
      return destination;
    }
    // Appends source entries after destination entries using a as the entry count: 2 destination
    // plus 3 source entries give size 5, with source entries at indices 2 to 4. The arrays are
    // copied into a new set, leaving both inputs unmodified.
    int newSize = destFields.a + sourceFields.a;
    int[] newTags = Arrays.copyOf(destFields.b, newSize);
    System.arraycopy(sourceFields.b, 0, newTags, destFields.a, sourceFields.a);
    Object[] newObjects = Arrays.copyOf(destFields.c, newSize);
    System.arraycopy(sourceFields.c, 0, newObjects, destFields.a, sourceFields.a);
    return new zzjw(newSize, newTags, newObjects, true);
  }

  @Override
  public final int getSerializedSize(Object fields) {
    return ((zzjw) fields).zze();
  }
}
