/*
 * Links a zzgy delegate and this holder both ways, because the constructor stores itself into
 * delegate.a.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.zzgy;

public final class DelegateHolder {
    public final zzgy delegate;
    public DelegateHolder(zzgy delegate) {
        this.delegate = delegate;
        delegate.a = this;
    }
}
