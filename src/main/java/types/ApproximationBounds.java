/*
 * Immutable pair of lower and upper values with value-based equals, a matching hashCode and a
 * readable toString.
 */
package types;

import kotlin.jvm.internal.Intrinsics;

public final class ApproximationBounds<T> {
    public final T lower;
    public final T upper;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ApproximationBounds(lower=").append(this.lower);
        sb.append(", upper=").append(this.upper);
        sb.append(')');
        return sb.toString();
    }

    public ApproximationBounds(T lower, T upper) {
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The type argument is not compared, so bounds of any T are equal when both values are.
        if (!(obj instanceof ApproximationBounds)) {
            return false;
        }
        ApproximationBounds approximationBounds = (ApproximationBounds) obj;
        // Intrinsics.areEqual is null-safe, so two null lower values count as equal.
        if (!Intrinsics.areEqual(this.lower, approximationBounds.lower)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.upper, approximationBounds.upper)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        T t = this.lower;
        int i = 0;
        // The result is 31 * hash(lower) + hash(upper), with null counting as 0; a null lower and
        // an upper hashing to 7 give 7.
        int hashCode = (t == null ? 0 : t.hashCode()) * 31;
        T other = this.upper;
        if (other != null) {
            i = other.hashCode();
        }
        return hashCode + i;
    }
}
