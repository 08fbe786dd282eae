package app.measurement;

import com.google.android.gms.internal.measurement.zziw;

/**
 * Message info provided by a {@link FactoryProvider}.
 */
public interface MessageInfo {

  /**
   * Returned by FactoryProvider.factoryFor for supported message types.
   */
  int zzc();

  boolean zza();

  zziw zzb();
}
