package types;

import na.a1_2;
import na.n0_2;
import na.p0_2;
import na.q0_2;
import na.s0_2;

import ads.identifier.f_2;

public final class ProjectionSubstitution extends p0_2 {
    /**
     * Only aa.b_2 keys are substituted; every other key maps to null.
     */
    @Override
    public final q0_2 g(n0_2 key) {
        f_2.g(key, "key");
        aa.b_2 capturedKey;
        if (key instanceof aa.b_2) {
            capturedKey = (aa.b_2) key;
        } else {
            capturedKey = null;
        }
        if (capturedKey == null) {
            return null;
        }
        // When d() holds, the captured projection becomes an OUT_VARIANCE projection of its b()
        // type.
        if (capturedKey.a().d()) {
            return new s0_2(a1_2.OUT_VARIANCE, capturedKey.a().b());
        }
        return capturedKey.a();
    }
}
