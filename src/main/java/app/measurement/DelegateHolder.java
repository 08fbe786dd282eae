package app.measurement;

import com.google.android.gms.internal.measurement.zzgy;
import com.google.android.gms.internal.measurement.zzhz;

import java.nio.charset.Charset;

public final class DelegateHolder {
    public final zzgy delegate;
    public DelegateHolder(zzgy delegate) {
        Charset charset = zzhz.a;
        this.delegate = delegate;
        // Stores this holder in the delegate's field a, linking the two both ways.
        delegate.a = this;
    }
}
