/*
 * Message type with one default instance registered with lo1 as the class loads, and a string
 * field set through A. Its method v maps its code through x0_2.c and returns a field-table
 * descriptor, a new instance or a kl builder.
 */
package com.google.android.gms.internal.ads;

import java.util.Objects;

public final class ll extends lo1 {

    public static final int zza = 1;
    public static final int zzb = 2;
    public static final int zzc = 3;
    public static final int zzd = 4;
    public static final int zze = 5;

    private static final ll zzl = new ll();

    private int zzf;
    private String zzg = "";
    private so1 zzh = ip1.o;
    private int zzi = 1000;
    private int zzj = 1000;
    private int zzk = 1000;

    static {
        lo1.t(ll.class, zzl);
    }

    public static ll z() {
        return zzl;
    }

    public final void A(String label) {
        Objects.requireNonNull(label);
        // Bit 1 of zzf marks zzg as set. A null label throws before anything changes.
        this.zzf |= 1;
        this.zzg = label;
    }

    @Override
    public final Object v(int method, lo1 object0) {
        int sw = androidx.fragment.app.x0_2.c(method);
        switch (sw) {
            case 2:
                return new jp1(zzl,
                        "",
                        new Object[]{"", "", "", il.class, "", ud.y, "",
                                ud.y, "", ud.y});
            case 3:
                return new ll();
            case 4:
                return new kl(zzl);
            // Any other mapped code returns null.
            default:
                return null;
        }
    }
}
