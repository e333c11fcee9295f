// Stand-in for the billing library's helper (obfuscated name kept). Billing is a service: no store is rebuilt.
// It answers from an in-memory store: the products listed (sku -> details JSON with "price") and the purchases owned.
// Nothing is owned and every purchase answers unpaid, unless code among the tests sets paid or owned.
// Listeners are called at once on the caller's thread; the store's purchase screen is not rebuilt.
package org.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.a.a.a.b.d;
import org.a.a.a.b.e;
import org.a.a.a.b.g;
import org.a.a.a.b.i;

public class f {
	public static final Map<String, String> products = new HashMap<String, String>();
	public static final Set<String> owned = new HashSet<String>();
	public static boolean paid = false;

	public f(Context context, c options) {
	}

	//Setup
	public void a(d.d_2 listener) {
		listener.a(new e(true, "Setup successful"));
	}

	//Inventory query
	public void a(boolean details, List<String> skus, d.e listener) {
		org.a.a.a.b.f inventory = new org.a.a.a.b.f();
		for (String sku : skus) {
			if (details && products.containsKey(sku)) inventory.details.put(sku, new i(products.get(sku)));
			if (owned.contains(sku)) inventory.purchases.put(sku, new g(sku, ""));
		}
		listener.a(new e(true, "Inventory refreshed"), inventory);
	}

	//Purchase flow
	public void a(Activity activity, String sku, int requestCode, d.c listener, String payload) {
		if (!paid) {
			listener.a(new e(false, "Unpaid"), null);
			return;
		}
		owned.add(sku);
		listener.a(new e(true, "Purchase successful"), new g(sku, payload));
	}

	//Consume
	public void a(g purchase, d.a_2 listener) {
		boolean consumed = owned.remove(purchase.c());
		listener.a(purchase, new e(consumed, consumed ? "Consumed" : "Not owned"));
	}

	//Options
	public static class c {
		public static class a_2 {
			public a_2 a(int value) { return this; }
			public a_2 b(int value) { return this; }
			public a_2 a(Map<String, String> storeKeys) { return this; }
			public c a() { return new c(); }
		}
	}
}
