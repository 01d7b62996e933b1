package types;

import i8.l_2;

import j8.j_2;

import na.z0_2;

import ads.identifier.f_2;

/**
 * A stateless one-argument function; reuse INSTANCE.
 */
public final class TypeProjectionMapper extends j_2 implements l_2 {
    public static final TypeProjectionMapper INSTANCE = new TypeProjectionMapper();

    public TypeProjectionMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // Any argument that is not a z0_2 throws ClassCastException.
        z0_2 value = (z0_2) obj;
        f_2.f(value, "it");
        return aa.d_2.b(value);
    }
}
