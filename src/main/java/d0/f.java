/*
 * Implements one accept method whose behaviour is picked by the integer a, with b cast to whatever
 * that branch needs.
 */
package d0;

import com.google.android.gms.internal.ads.op0;
import com.dradavan.flapybird.BillingResponseListener;

import java.util.ArrayList;

// Consumer for three different callbacks; field a selects which one runs.
public final class f implements g0.a_2 {

	public final int a;
	public final Object b;

	public f(int a, Object b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public final void accept(Object arg) {
		switch (a) {
			case 0: {
				op0 promise = (op0) b;
				g_2 holder = (g_2) arg;
				// A null argument is replaced by a new g_2 built with -3 before being passed on.
				if (holder == null) {
					holder = new g_2(-3);
				}
				promise.j(holder);
				break;
			}
			case 1: {
				g_2 r = (g_2) arg;
				ArrayList cs;
				// Takes and removes the consumer list for key b under the h_2.c lock, then runs
				// each consumer outside the lock; a missing key returns early.
				synchronized (h_2.c) {
					cs = (ArrayList) h_2.d.get((String) b);
					if (cs == null) return;
					h_2.d.remove((String) b);
				}
				for (int i = 0; i < cs.size(); i++) {
					((g0.a_2) cs.get(i)).accept(r);
				}
				break;
			}
			default: {
				r2.f billingResult = (r2.f) arg;
				r2.k_2 details = new r2.k_2(new ArrayList<>(), new ArrayList<>());
				((BillingResponseListener) b).onProductDetails(billingResult, details);
			}
		}
	}
}
