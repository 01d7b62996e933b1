/*
 * Runs one of thirteen deferred actions picked by kind, casting target to that action's type. Any
 * kind other than 0 to 11 takes the default branch, which rebinds the camera in
 * BrushCheckActivity. Most cases make a single call on the target. The longer ones hand a pending
 * image to its consumer, set up messaging notification delegation, redraw a bitmap background and
 * load an emoji font. loadEmojiFont fetches font info, builds a typeface and metadata, then sends
 * the result or the error to the loader's pending callback and releases the loader.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Trace;

import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.ByteBuffer;
import java.util.Objects;

import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas2;
import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;

public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int condition = this.kind;
        // Reused as a flag in case 10: it stays 1 on API 29 and above and is cleared to 0 below
        // that.
        int sdkInt = 1;
        Resources resources = null;
        switch(condition) {
            case 0: /* w.f_2 */ {
                ((w.f_2)this.target).a();
                return;
            }
            case 1: /* g0_2.c_2 */ {
                ((g0_2.c_2) this.target).h.c();
                return;
            }
            case 2: /* l0.b_2$a_2 */ {
                ((l0.b_2.a_2)this.target).b(null);
                return;
            }
            case 3: /* v.l0_2 */ {
                v.l0_2 owner = (v.l0_2) this.target;
                synchronized(owner.H) {
                    owner.J = null;
                    final v.u0_2 imageProxy = owner.I;
                    if(imageProxy != null) {
                        owner.I = null;
                        owner.f(imageProxy);
                    }
                }
                return;
            }
            case 4: /* v.p0_2$i_2 */ {
                final v.p0_2.i_2 callback = (v.p0_2.i_2) this.target;
                final v.p0_2.f_2 companion = v.p0_2.G;
                callback.a(new v.s0_2(0, "Request is canceled", null));
                return;
            }
            case 5: /* v.u1 */ {
                v.u1 owner = (v.u1) this.target;
                final v.u1.d_2 companion = v.u1.s;
                owner.E();
                return;
            }
            case 6: /* o5.a_2 */ {
                ((o5.a_2)this.target).cancel(true);
                return;
            }
            case 7: /* androidx.camera.view.d_2 */ {
                androidx.camera.view.d_2 controller = (androidx.camera.view.d_2) this.target;
                final androidx.camera.view.c_2.a_2 surfaceHolder = controller.g;
                // Releases the holder only once: the field is nulled after a, so a second run does
                // nothing.
                if(surfaceHolder != null) {
                    ((f0.f_2)surfaceHolder).a();
                    controller.g = null;
                }
                return;
            }
            case 8: /* androidx.emoji2.text.i_2$b_2 */ {
                this.loadEmojiFont();
                return;
            }
            case 9: /* o6.c_2 */ {
                o6.c_2 owner = (o6.c_2) this.target;
                final Object object = o6.c_2.m;
                owner.c(false);
                return;
            }
            case 10: /* com.google.firebase.messaging.FirebaseMessaging */ {
                Context context = ((FirebaseMessaging) this.target).d;
                Context applicationContext = context.getApplicationContext();
                if(applicationContext == null) {
                    applicationContext = context;
                }
                // A true proxy_notification_initialized flag means setup already ran, so nothing
                // else happens.
                if(applicationContext.getSharedPreferences("com.google.firebase.messaging", 0).getBoolean("proxy_notification_initialized", false)) {
                    return;
                }
                boolean firebaseMessagingNotificationDelegationEnabled;
                try {
                    Context applicationContext2 = context.getApplicationContext();
                    PackageManager packageManager = applicationContext2.getPackageManager();
                    if(packageManager != null) {
                        // Flag 128 is GET_META_DATA, which populates metaData. A missing key,
                        // missing info, missing package manager or unknown package all set
                        // delegation to true.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext2.getPackageName(), 128);
                        if(applicationInfo != null) {
                            BaseBundle metaData = applicationInfo.metaData;
                            if(metaData != null && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                                firebaseMessagingNotificationDelegationEnabled = applicationInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled");
                            }
                            else {
                                firebaseMessagingNotificationDelegationEnabled = true;
                            }
                        }
                        else {
                            firebaseMessagingNotificationDelegationEnabled = true;
                        }
                    }
                    else {
                        firebaseMessagingNotificationDelegationEnabled = true;
                    }
                }
                catch (PackageManager.NameNotFoundException ex) {
                    firebaseMessagingNotificationDelegationEnabled = true;
                }
                if(Build.VERSION.SDK_INT < 29) {
                    sdkInt = 0;
                }
                // Below API 29, e4.l_2.e(null) is called instead and t6.v_2.a is skipped, so the
                // delegation setting is not passed on.
                if(sdkInt == 0) {
                    e4.l_2.e(null);
                    return;
                }
                t6.v_2.a(context, firebaseMessagingNotificationDelegationEnabled, new e4.j_2<>());
                return;
            }
            case 11: /* jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas2 */ {
                ToothTypeBitmapCanvas2 canvas2 = (ToothTypeBitmapCanvas2) this.target;
                final int defaultValue = ToothTypeBitmapCanvas2.DEFAULT_VALUE;
                s3.f_2.g(canvas2, "this$0");
                Context context2 = canvas2.getContext();
                if(context2 != null) {
                    resources = context2.getResources();
                }
                // A null context leaves resources null for the BitmapDrawable; invalidate then
                // forces a redraw with the new background.
                canvas2.setBackground(new BitmapDrawable(resources, canvas2.getClBitmap()));
                canvas2.invalidate();
                return;
            }
            default: {
                BrushCheckActivity activity = (BrushCheckActivity) this.target;
                // Reads the viewfinder's current display before binding, so this must run after
                // the view is attached. getDisplay on a detached view returns null, and this line
                // would then throw.
                activity.displayRotation = activity.viewFinder.getDisplay().getDisplayId();
                activity.bindCamera();
                return;
            }
        }
    }

    /**
     * Does nothing when the loader has no pending callback h. On every other path it ends with
     * loader.b(), after sending h either the built metadata or the error.
     */
    private final void loadEmojiFont() {
        androidx.emoji2.text.i_2.b_2 loader = (androidx.emoji2.text.i_2.b_2)this.target;
        synchronized(loader.d) {
            if(loader.h == null) {
                return;
            }
        }
        try {
            b1.l_2 fontInfo = loader.d();
            final int resultCode = fontInfo.e;

            if (resultCode == 2) {
                synchronized(loader.d) {
                }
            }

            // Any fetch result other than 0 is turned into an exception, which the outer catch
            // forwards to the callback.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            androidx.emoji2.text.l_2 metadataRepo;
            try {
                int i = a1.h_2.a;
                // Trace sections stay balanced on each path. Success ends both after creation. A
                // failure inside the inner try ends one there and one in the outer catch. A
                // failure before the inner try ends only the outer one.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                final androidx.emoji2.text.i_2.a_2 helper = bVarHelper(loader);
                final Context context = loader.a;
                Objects.requireNonNull(helper);
                final Typeface typeface = x0.e_2.a.b(context, new b1.l_2[]{fontInfo}, 0);
                final ByteBuffer buffer = x0.k_2.e(loader.a, fontInfo.a);
                // A null buffer or typeface aborts with an exception instead of building metadata
                // from missing data.
                if(buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = new androidx.emoji2.text.l_2(typeface, androidx.emoji2.text.k_2.a(buffer));
                }
                catch (Throwable innerError) {
                    int k = a1.h_2.a;
                    Trace.endSection();
                    throw innerError;
                }
                Trace.endSection();
            }
            catch (Throwable outerError) {
                int m = a1.h_2.a;
                Trace.endSection();
                throw outerError;
            }
            Trace.endSection();
            // h is read again under the lock rather than reused from the first check, and a null
            // callback just skips delivery.
            synchronized(loader.d) {
                final androidx.emoji2.text.d_2.h_2 callback = loader.h;
                if(callback != null) {
                    callback.b(metadataRepo);
                }
            }
            loader.b();
        }
        catch (Throwable error) {
            // Report the failure to the pending callback, then release resources
            synchronized(loader.d) {
                final androidx.emoji2.text.d_2.h_2 callback = loader.h;
                if(callback != null) {
                    callback.a(error);
                }
            }
            loader.b();
        }
    }

    private static androidx.emoji2.text.i_2.a_2 bVarHelper(androidx.emoji2.text.i_2.b_2 loader) {
        return loader.c;
    }
}
