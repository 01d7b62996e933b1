/*
 * Shares one Object field across unrelated roles, and each method casts it to what it needs. Given
 * an e4_2, a() loads every row of a content query into a key-to-value map. The no-arg constructor
 * makes the field a CountDownLatch of count 1, which any one of b, c or d releases. The long
 * constructor builds a ja.j_2 from its arguments, fixed defaults and fallbacks for parts absent
 * from the owner's built-ins.
 */
package camera;

import android.content.ContentResolver;
import android.database.Cursor;

import b9.d0_2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import w3.e4_2;
import w3.h4_2;

import x7.p_2;

import y8.x_2;
import y8.y_2;

public final class ResultMapLoader implements h4_2, e4.f_2, e4.e_2, e4.c_2 {
    public final Object state;

    public ResultMapLoader(Object state) {
        this.state = state;
    }

    @Override
    public final Object a() {
        e4_2 variable = (e4_2) state;
        ContentResolver resolver = variable.a;
        Map<String, String> map;

        Cursor cursor = resolver.query(variable.b, e4_2.i, null, null, null);

        if (cursor == null) {
            return Collections.emptyMap();
        } else {
            try {
                int initScope = cursor.getCount();
                int limit = 256;

                // A null cursor and an empty one both yield Collections.emptyMap(), which cannot
                // be modified.
                if (initScope == 0) {
                    return Collections.emptyMap();
                } else {
                    // Up to 256 rows use a k0.a_2 sized to the count. More rows use a HashMap with
                    // load factor 1.0, so 300 rows get 512 buckets and fit without resizing.
                    boolean isSmall = initScope <= limit;

                    if (isSmall) {
                        map = new k0.a_2<>(initScope);
                    } else {
                        map = new HashMap<>(initScope, 1.0F);
                    }

                    while (cursor.moveToNext()) {
                        // Column 0 is the key and column 1 the value; a repeated key keeps the
                        // value from its last row.
                        map.put(cursor.getString(0), cursor.getString(1));
                    }

                    return map;
                }
            } finally {
                // The finally block also closes the cursor on the empty-result return.
                cursor.close();
            }
        }
    }

    @Override
    public final void b(Object value) {
        CountDownLatch done = (CountDownLatch) state;
        // Only the first countdown releases waiters; later calls on a zero count do nothing.
        done.countDown();
    }

    @Override
    public final void c() {
        CountDownLatch done = (CountDownLatch) state;
        done.countDown();
    }

    @Override
    public final void d(Exception exception) {
        CountDownLatch done = (CountDownLatch) state;
        done.countDown();
    }

    public ResultMapLoader(ma.l_2 stateFactory, x_2 owner, p9.e_2 typeTable,
                           p9.c_2 versionTable, j9.f_2 nameTable,
                           y_2 deferredType, oa.k_2 kotlinTypeChecker) {
        x.k_2 configuration = x.k_2.x;
        s3.f_2.g(kotlinTypeChecker, "kotlinTypeChecker");
        v8.f_2 builtIns = ((d0_2) owner).u;
        x8.k_2 customizer = null;
        x8.g_2 platformBuiltIns;
        if (builtIns instanceof x8.g_2) {
            platformBuiltIns = (x8.g_2) builtIns;
        } else {
            platformBuiltIns = null;
        }
        ka.d_2 errorReporter = ka.d_2.s;
        p_2 tracker = p_2.r;
        a9.a_2 providedParts;
        if (platformBuiltIns == null) {
            providedParts = null;
        } else {
            providedParts = platformBuiltIns.N();
        }
        // When the owner's built-ins are not an x8.g_2, partsProvider falls back to a9.a_2.a_3.a
        // and declarationFilter to a9.c_2.b_2.a.
        a9.a_2 partsProvider = providedParts == null ? a9.a_2.a_3.a : providedParts;
        if (platformBuiltIns != null) {
            customizer = platformBuiltIns.N();
        }
        a9.c_2 declarationFilter = customizer == null ? a9.c_2.b_2.a : customizer;
        v9.h_2 defaultRegistry = v9.h_2.a;
        x9.f_2 registry = v9.h_2.b;
        fa.b_2 samConversionResolver = new fa.b_2(stateFactory);
        this.state = new ja.j_2(stateFactory, owner, typeTable, versionTable, nameTable,
            configuration,
            errorReporter,
            tracker,
            deferredType,
            partsProvider,
            declarationFilter,
            registry,
            kotlinTypeChecker,
            samConversionResolver,
            262144);
    }

    public ResultMapLoader() {
        state = new CountDownLatch(1);
    }
}
