/*
 * Holds a set of notification settings, six object fields plus the two ints demoMode and
 * welcomeMode, as a value that can travel in an Android Parcel. The no-arg constructor fills every
 * field with fixed defaults, and the eight-argument constructor rejects null object fields. equals
 * and hashCode cover all eight fields. writeToParcel and Creator must agree on field order,
 * because each field travels as a string and is read back by position.
 */
package notify.settings;

import android.os.Parcel;
import android.os.Parcelable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationSettingData implements Parcelable {

    /**
     * Android's Parcelable contract requires this public static field to rebuild instances from a
     * Parcel; its reader must consume values in exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<NotificationSettingData> CREATOR = new Creator();
    public NotificationMode pushingMode;
    public NotificationMode pushingSaveMode;
    public PushingThreshold pushingThreshold;
    public LedMode angleMode;
    public PressureLevel angleThreshold;
    public int demoMode;
    public int welcomeMode;
    public LightMode moveMode;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NotificationSettingData(pushingMode=").append(this.pushingMode);
        sb.append(", pushingSaveMode=").append(this.pushingSaveMode);
        sb.append(", pushingThreshold=").append(this.pushingThreshold);
        sb.append(", angleMode=").append(this.angleMode);
        sb.append(", angleThreshold=").append(this.angleThreshold);
        sb.append(", demoMode=").append(this.demoMode);
        sb.append(", welcomeMode=").append(this.welcomeMode);
        sb.append(", moveMode=").append(this.moveMode);
        sb.append(')');
        return sb.toString();
    }

    public NotificationSettingData() {
        // Passing ten arguments selects the default-arguments constructor, so a new instance gets
        // LIGHT_AND_SOUND for both pushing modes, NORMAL for pushingThreshold and angleThreshold,
        // LIGHT for angleMode and moveMode, demoMode 2 and welcomeMode 1; the nulls and 0xff are
        // never read.
        this(null, null, null, null, null, 0, 0, null, 0xff, null);
    }

    public NotificationSettingData(NotificationMode pushingMode,
                                   NotificationMode pushingSaveMode,
                                   PushingThreshold pushingThreshold,
                                   LedMode angleMode,
                                   PressureLevel angleThreshold,
                                   int demoMode,
                                   int welcomeMode,
                                   LightMode moveMode) {
        super();
        // The six object arguments are all checked before any assignment, so this constructor
        // never stores null in them; demoMode and welcomeMode accept any int, including zero and
        // negatives.
        Intrinsics.checkNotNullParameter(pushingMode, "pushingMode");
        Intrinsics.checkNotNullParameter(pushingSaveMode, "pushingSaveMode");
        Intrinsics.checkNotNullParameter(pushingThreshold, "pushingThreshold");
        Intrinsics.checkNotNullParameter(angleMode, "angleMode");
        Intrinsics.checkNotNullParameter(angleThreshold, "angleThreshold");
        Intrinsics.checkNotNullParameter(moveMode, "moveMode");
        this.pushingMode = pushingMode;
        this.pushingSaveMode = pushingSaveMode;
        this.pushingThreshold = pushingThreshold;
        this.angleMode = angleMode;
        this.angleThreshold = angleThreshold;
        this.demoMode = demoMode;
        this.welcomeMode = welcomeMode;
        this.moveMode = moveMode;
    }

    // Default-arguments constructor: the given values are ignored and the defaults are used.
    public NotificationSettingData(
            NotificationMode pushingMode, NotificationMode pushingSaveMode, PushingThreshold pushingThreshold,
            LedMode angleMode, PressureLevel angleThreshold, int demoMode, int welcomeMode, LightMode moveMode,
            int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(
                NotificationMode.LIGHT_AND_SOUND,
                NotificationMode.LIGHT_AND_SOUND,
                PushingThreshold.NORMAL,
                LedMode.LIGHT,
                PressureLevel.NORMAL,
                2,
                1,
                LightMode.LIGHT);
    }

    @Override
    public final int describeContents() {
        // Returns 0 because every field is written as a plain string, so nothing in the parcel
        // needs a special-content flag such as a file descriptor.
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        boolean res;
        if (this == other) {
            res = true;
            return res;
        }
        res = false;
        if (!(other instanceof NotificationSettingData)) {
            return res;
        }

        NotificationSettingData o = (NotificationSettingData)other;
        // Fields are compared in declaration order, object fields by reference with != and ints by
        // value; the first mismatch returns false without checking the rest.
        if (this.pushingMode != o.pushingMode) {
            return res;
        }

        if (this.pushingSaveMode != o.pushingSaveMode) {
            return res;
        }

        if (this.pushingThreshold != o.pushingThreshold) {
            return res;
        }

        if (this.angleMode != o.angleMode) {
            return res;
        }

        if (this.angleThreshold != o.angleThreshold) {
            return res;
        }

        if (this.demoMode != o.demoMode) {
            return res;
        }

        if (this.welcomeMode != o.welcomeMode) {
            return res;
        }

        res = this.moveMode == o.moveMode ? true : false;
        return res;
    }

    @Override
    public final int hashCode() {
        // Uses the same fields in the same order as equals, so equal objects always hash alike;
        // the two ints hash as Integer does.
        return (((((((((((((this.pushingMode.hashCode() * 31)
                + this.pushingSaveMode.hashCode()) * 31)
                + this.pushingThreshold.hashCode()) * 31)
                + this.angleMode.hashCode()) * 31)
                + this.angleThreshold.hashCode()) * 31)
                + Integer.hashCode(this.demoMode)) * 31)
                + Integer.hashCode(this.welcomeMode)) * 31)
                + this.moveMode.hashCode();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Each field is written as a string in declaration order, object fields by name(). Creator
        // reads eight strings back by position, so adding, removing or reordering a write here
        // needs the same change there. Renaming a constant makes valueOf throw on parcels that
        // still hold the old name.
        out.writeString(this.pushingMode.name());
        out.writeString(this.pushingSaveMode.name());
        out.writeString(this.pushingThreshold.name());
        out.writeString(this.angleMode.name());
        out.writeString(this.angleThreshold.name());
        // The two ints travel as their decimal text and are read back with Integer.parseInt.
        out.writeString(String.valueOf(this.demoMode));
        out.writeString(String.valueOf(this.welcomeMode));
        out.writeString(this.moveMode.name());
    }

    public static final class Creator implements Parcelable.Creator {

        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates the arguments left to right, so each readString lines up with the
            // write at the same position; for example "LIGHT" comes back as
            // NotificationMode.LIGHT. An unknown name or a missing string makes valueOf or
            // parseInt throw instead of producing an object.
            NotificationSettingData notifySettingData = new NotificationSettingData(
                NotificationMode.valueOf(parcel.readString()),
                NotificationMode.valueOf(parcel.readString()),
                PushingThreshold.valueOf(parcel.readString()),
                LedMode.valueOf(parcel.readString()),
                PressureLevel.valueOf(parcel.readString()),
                Integer.parseInt(parcel.readString()),
                Integer.parseInt(parcel.readString()),
                LightMode.valueOf(parcel.readString()));
            return notifySettingData;
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns an array of the given size with every slot null, for Parcel to fill when it
            // reads arrays of this type.
            return new NotificationSettingData[size];
        }
    }
}
