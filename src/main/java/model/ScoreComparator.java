package model;

import java.util.function.Function;

/**
 * Key extractor for picking the best label: index to its score.
 */
public final class ScoreComparator implements Function<Integer, Float> {
    public final float[] scores;
    public final int kind;

    public ScoreComparator(float[] scores, int kind) {
        this.scores = scores;
        this.kind = kind;
    }

    @Override
    public Float apply(Integer index) {
        return scores[index];
    }
}
