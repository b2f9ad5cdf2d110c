/*
 * Performs one reflected call and writes its result into the target passed to a, with the path
 * chosen by the variant fixed at construction. Variant 0 invokes the method with an InputEvent
 * taken from the map and the context. It reads three Longs from the returned array into a new he
 * builder and stores the built message on the target. Every other variant reduces to one long,
 * defaulting to -1, written with g0. Each path touches the target only inside a lock on it.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Build;
import android.view.InputEvent;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class l11 extends q11 {

    public final int f;
    public final Map h;
    public final Context g;

    public l11(de target, b11 callback, Map values, Context context,
               x31 attested, int variant) {
        super("", "", target, callback, attested.a(
                variant == 1 ? 120 : 126));
        this.f = variant;
        this.g = context;
        this.h = values;
    }

    @Override
    public final void a(Method method, de target) {
        try {
            switch (f) {
                case 0: {
                    // The result must be an array of at least three Longs. Any other shape throws,
                    // and the outer catch passes the exception on to the caller.
                    Object result = method.invoke("", (InputEvent) h.get(""), g);
                    Object[] pair = (Object[]) result;
                    io1 size = he.z();

                    long diff = (Long) pair[0];
                    size.b();
                    ((he) size.l).A(diff);

                    int scaled = i1.a_2.b(((Long) pair[1]).intValue());
                    if (scaled == 0) {
                        throw null;
                    }
                    size.b();
                    ((he) size.l).B(scaled);

                    int scaled2 = i1.a_2.b(((Long) pair[2]).intValue());
                    if (scaled2 == 0) {
                        throw null;
                    }
                    size.b();
                    ((he) size.l).C(scaled2);

                    synchronized (target) {
                        he message = (he) size.c();
                        target.b();
                        ((re) target.l).s0(message);
                    }
                    break;
                }
                default: {
                    // Stays -1 when the Future is missing, unfinished or holds null, or when
                    // reading it fails or is interrupted.
                    long value = -1L;
                    try {
                        // On API 30 and above the long comes from invoking the method with the
                        // context. Below that it is read from a Future in the map, and only once
                        // the Future is done, so get never waits.
                        if (Build.VERSION.SDK_INT >= 30) {
                            Long size = (Long) method.invoke("", g);
                            if (size == null) {
                                throw null;
                            }
                            value = size;
                        } else {
                            Future future = (z5.a_2) h.get("");
                            if (future != null) {
                                if (future.isDone()) {
                                    re data = (re) future.get();
                                    if (data != null) {
                                        value = data.D0();
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (ExecutionException e) {
                    }

                    synchronized (target) {
                        long size2 = value;
                        target.b();
                        ((re) target.l).g0(size2);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lets the checked exceptions of Method.invoke pass through unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
