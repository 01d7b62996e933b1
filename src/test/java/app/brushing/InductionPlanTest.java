package app.brushing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.panasonic.oraldoltz.R;

import org.junit.Test;

public class InductionPlanTest {

    @Test
    public void reversedPointSequencePairsEachToothWithItsOwnSlot() {
        int[] upper = new int[14];
        int[] lower = new int[14];
        // Lower tooth 2 needs the crowded-teeth clip (type 1), tooth 11 the gap clip (type 3).
        lower[2] = 1;
        lower[11] = 3;

        // Flag 0 builds the per-tooth sequences; mode 1 runs the upper jaw forward, the lower in reverse.
        InductionPlan plan = new InductionPlan(1, upper, lower, 0);

        AlternativeVideoItem first = null;
        AlternativeVideoItem second = null;
        for (Object item : plan.items) {
            AlternativeVideoItem clip = (AlternativeVideoItem) item;
            if (clip.upper) continue;
            if (first == null) first = clip; else if (second == null) second = clip;
        }
        // Reversed, tooth 11 comes first, and each clip still points at its own tooth.
        assertEquals(R.raw.nenten_shita_30_v008, first.getVideoResId());
        assertEquals(11, first.pointPosition);
        assertEquals(R.raw.yaeba_shita_28_v008, second.getVideoResId());
        assertEquals(2, second.pointPosition);
        assertFalse(first.upper);
        assertEquals(-1, first.firstPosition);
    }
}
