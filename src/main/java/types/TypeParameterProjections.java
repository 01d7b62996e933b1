package types;

import na.x_2;

import ads.identifier.f_2;

import y8.s0_2;

/**
 * Groups a type parameter with its in- and out-projections. All three fields are fixed at
 * construction.
 */
public final class TypeParameterProjections {
    public final s0_2 typeParameter;
    public final x_2 inProjection;
    public final x_2 outProjection;

    public TypeParameterProjections(s0_2 typeParameter, x_2 inProjection, x_2 outProjection) {
        f_2.g(typeParameter, "typeParameter");
        f_2.g(inProjection, "inProjection");
        f_2.g(outProjection, "outProjection");
        this.typeParameter = typeParameter;
        this.inProjection = inProjection;
        this.outProjection = outProjection;
    }
}
