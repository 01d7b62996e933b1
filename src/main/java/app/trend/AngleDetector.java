/*
 * Turns a stream of packet angles into a score and an image choice for each segment, then packs
 * one verdict per window into two eight-slot arrays. selectRow fills strokeTypes and categories
 * from one table row, and setSamples supplies the slot positions. classifyBand then sorts the
 * buffered window values into ChangeLevel bands for the current segment's category, picks a
 * drawable, and appends a 0–2 score to samples and history. finishWindow collapses samples into
 * one majority result per window, and writeResult places the i-th result at the i-th position.
 * rotationMode tunes the thresholds, and level can switch classification off.
 */
package app.trend;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ble.PacketParser;
import notify.settings.PressureLevel;
import util.CalendarModel;

public final class AngleDetector extends AngleListener {
    /**
     * Rolling buffer of recent packet angles. classifyBand votes over every value it holds and
     * does nothing until it holds at least five; only clearWindow and reset empty it.
     */
    public final CalendarModel window = new CalendarModel(5, 1);
    /**
     * Drawable chosen by the latest classification, or -1 when the stroke type has no image. A
     * band ordinal outside 0–4 leaves the previous value in place.
     */
    public int resourceId = -1;
    /**
     * Slot index 0–15 for each result, in result order. writeResult writes the i-th result into
     * slot positions[i].
     */
    public final ArrayList positions = new ArrayList();
    /**
     * Scores added since the last finishWindow call, which reduces them to one result and empties
     * the list.
     */
    public final ArrayList samples = new ArrayList();
    public final ArrayList strokeTypes = new ArrayList();
    public final ArrayList categories = new ArrayList();
    /**
     * One entry per finishWindow call: 0, 1, 2, or -1 when no score had a strict majority.
     */
    public final ArrayList results = new ArrayList();
    /**
     * Every score since the last reset, across all windows; it is handed to the output as is.
     */
    public final ArrayList history = new ArrayList();
    /**
     * Its ordinal picks the threshold set in classifyBand: ordinals 0 and 2 have their own values,
     * and 1 keeps the defaults. It must be set before categories 1–4 are classified, because its
     * ordinal is read without a null check.
     */
    public PressureLevel rotationMode = null;
    public ChangeLevel band;
    /**
     * Levels 1 and 2 make classifyBand return at once; any other value enables it.
     */
    public int level = 3;
    /**
     * One band per window value from the latest classification, in window order; the fallback vote
     * scans it.
     */
    public final ArrayList bands = new ArrayList();
    /**
     * Set once step 5 reaches classifyBand and kept until reset. While set, writeResult only
     * visits indexes that have a position.
     */
    public boolean fiveSeen = false;
    // Stroke types for each row, picked by selectRow
    public final int[][] lookupTable = new int[][]{new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, new int[]{13, 14, 15, 16, 6, 5, 4, 3, 2, 1, 12, 11, 10, 9, 8, 7}, new int[]{12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 13, 14, 15, 16}, new int[]{6, 5, 4, 3, 2, 1, 12, 11, 10, 9, 8, 7, 16, 15, 14, 13}, new int[]{16, 15, 14, 13, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, new int[]{7, 8, 9, 10, 11, 12, 1, 2, 3, 4, 5, 6, 16, 15, 14, 13}, new int[]{3, 2, 1, 6, 5, 4, 9, 8, 7, 12, 11, 10, 14, 13, 16, 15}, new int[]{14, 13, 16, 15, 4, 5, 6, 1, 2, 3, 10, 11, 12, 7, 8, 9}, new int[]{10, 11, 12, 7, 8, 9, 4, 5, 6, 1, 2, 3, 14, 13, 16, 15}, new int[]{4, 5, 6, 1, 2, 3, 10, 11, 12, 7, 8, 9, 15, 16, 13, 14}, new int[]{15, 16, 13, 14, 3, 2, 1, 6, 5, 4, 9, 8, 7, 12, 11, 10}, new int[]{9, 8, 7, 12, 11, 10, 3, 2, 1, 6, 5, 4, 15, 16, 13, 14}};

    @Override
    public final void writeResult(AngleOutput output) {
        int[] combined = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        // With no finished window there is nothing to place, so all three outputs are null.
        if (this.results.isEmpty()) {
            output.bucketC = null;
            output.bucketD = null;
            output.history = null;
        } else {
            try {
                // Result i lands in slot positions[i], and positions past the last result get -1.
                // Example with fiveSeen set, positions [3, 11] and results [2]: combined[3] = 2,
                // combined[11] = -1, and indexes 2–15 are skipped.
                for (int i = 0; i < 16; ++i) {
                    if (!this.fiveSeen || i < this.positions.size()) {
                        if (i >= this.results.size()) {
                            this.positions.size();
                            combined[(Integer) this.positions.get(i)] = -1;
                        } else {
                            combined[(Integer) this.positions.get(i)] = (Integer) this.results.get(i);
                        }
                    }
                }

                // Slots 0–7 go to bucketC and 8–15 to bucketD, matching the +8 shift StrokeTracker
                // gives to non-upper positions.
                int[] firstHalf = Arrays.copyOfRange(combined, 0, 8);
                output.bucketC = firstHalf;
                int[] secondHalf = Arrays.copyOfRange(combined, 8, 16);
                output.bucketD = secondHalf;
                output.history = this.history;
                Arrays.toString(firstHalf);
                Arrays.toString(secondHalf);
            } catch (Exception exception) {
                exception.printStackTrace();
                output.bucketC = null;
                output.bucketD = null;
                output.history = null;
            }

        }
    }

    @Override
    public final void classifyBand(AngleState state, PacketParser packet, int step, int segment) {
        if (1 != this.level && 2 != this.level) {
            // Step 5 is noted before the window checks, so it counts even when this call returns
            // early.
            if (step == 5) {
                this.fiveSeen = true;
            }

            // The value is buffered even when the call returns early below, so the window fills up
            // across calls.
            this.window.add(packet.angle);
            // With fewer than five buffered values there is no classification: samples, history
            // and state.resourceId are untouched, so the state keeps -1.
            if (5 > this.window.size()) {
                return;
            }
            // segment is a 1-based index into categories and strokeTypes; a value of 0, or one
            // past the end of the row, ends the call.
            if (segment <= 0) {
                return;
            }
            if (segment > this.categories.size()) {
                return;
            }

            ChangeLevel largeUpward = ChangeLevel.LARGE_UPWARD;
            ChangeLevel littleUpward = ChangeLevel.LITTLE_UPWARD;
            ChangeLevel littleDownward = ChangeLevel.LITTLE_DOWNWARD;
            ChangeLevel largeDownward = ChangeLevel.LARGE_DOWNWARD;
            ChangeLevel moderate = ChangeLevel.MODERATE;
            // moderate is the answer when the category is -1 or when no band repeats in the
            // window.
            ChangeLevel selected = moderate;
            this.bands.clear();
            int index = segment - 1;
            int category = (Integer) this.categories.get(index);
            // Category -1 skips all voting, which leaves bands empty and the band moderate; such
            // stroke types end up UNRATED below.
            if (-1 != category) {
                int downwardCount = 0;
                int moderateCount = 0;
                int littleUpCount = 0;
                int largeUpCount = 0;
                int largeDownCount = 0;
                // Thresholds keep their last values when the rotation mode is not matched
                int largeDownStart = 0;
                int wrapStart = 0;
                int wrapEnd = 0;
                int downwardLimit = 0;
                int moderateLimit = 0;
                int littleUpLimit = 0;
                int largeDownLimit = 0;

                // Each window value goes into one of five bands, using limits chosen by category
                // and rotationMode. The per-band counts drive the vote below.
                for (int sampleIndex = 0; sampleIndex < this.window.size(); sampleIndex++) {
                    int value = this.window.get(sampleIndex);
                    // Default negative limits, used unchanged when the rotationMode ordinal is 1.
                    int farNegative = -79;
                    int midNegative = -62;
                    int nearNegative = -28;
                    int closeNegative = -14;
                    // Category 1 covers stroke types 1 and 10. With ordinal 1: (-14, 45) is
                    // largeDownward, (-28, -14] littleDownward, [-62, -28] moderate, [-79, -62)
                    // littleUpward, and 45 or above, or below -79, largeUpward. Example: -20 gives
                    // littleDownward and -70 gives littleUpward.
                    if (category == 1) {
                        int ordinal = this.rotationMode.ordinal();
                        if (ordinal <= 2) {
                            if (ordinal == 0) {
                                farNegative = -73;
                                midNegative = -55;
                                nearNegative = -35;
                                closeNegative = -17;
                            } else if (ordinal == 2) {
                                closeNegative = -10;
                                farNegative = -80;
                                midNegative = -70;
                                nearNegative = -20;
                            }
                            downwardLimit = nearNegative;
                            moderateLimit = midNegative;
                            littleUpLimit = farNegative;
                            largeDownLimit = closeNegative;
                            wrapEnd = 45;
                            largeDownStart = 0;
                            wrapStart = 0;
                        }

                        if (largeDownStart >= value && value > largeDownLimit || wrapStart < value && value < wrapEnd) {
                            ++largeDownCount;
                            this.bands.add(largeDownward);
                        } else if (largeDownLimit >= value && value > downwardLimit) {
                            ++downwardCount;
                            this.bands.add(littleDownward);
                        } else if (downwardLimit >= value && value >= moderateLimit) {
                            ++moderateCount;
                            this.bands.add(moderate);
                        } else if (moderateLimit <= value || value < littleUpLimit) {
                            ++largeUpCount;
                            this.bands.add(largeUpward);
                        } else {
                            ++littleUpCount;
                            this.bands.add(littleUpward);
                        }
                    } else if (category == 2) {
                        int farPositive = 79;
                        int midPositive = 62;
                        int nearPositive = 28;
                        int closePositive = 14;
                        int ordinal = this.rotationMode.ordinal();
                        if (ordinal <= 2) {
                            if (ordinal == 0) {
                                farPositive = 73;
                                midPositive = 55;
                                nearPositive = 35;
                                closePositive = 17;
                            } else if (ordinal == 2) {
                                nearPositive = 20;
                                farPositive = 80;
                                midPositive = 70;
                                closePositive = 10;
                            }
                            downwardLimit = nearPositive;
                            moderateLimit = midPositive;
                            littleUpLimit = farPositive;
                            largeDownLimit = closePositive;
                            wrapEnd = -45;
                            largeDownStart = 0;
                            wrapStart = 0;
                        }

                        if (largeDownStart <= value && value < largeDownLimit || wrapStart > value && value > wrapEnd) {
                            ++largeDownCount;
                            this.bands.add(largeDownward);
                        } else if (largeDownLimit <= value && value < downwardLimit) {
                            ++downwardCount;
                            this.bands.add(littleDownward);
                        } else if (downwardLimit <= value && value <= moderateLimit) {
                            ++moderateCount;
                            this.bands.add(moderate);
                        } else if (moderateLimit >= value || value > littleUpLimit) {
                            ++largeUpCount;
                            this.bands.add(largeUpward);
                        } else {
                            ++littleUpCount;
                            this.bands.add(littleUpward);
                        }
                    } else if (category == 3) {
                        int ordinal = this.rotationMode.ordinal();
                        if (ordinal <= 2) {
                            if (ordinal == 0) {
                                farNegative = -73;
                                midNegative = -55;
                                nearNegative = -35;
                                closeNegative = -17;
                            } else if (ordinal == 2) {
                                closeNegative = -10;
                                farNegative = -80;
                                midNegative = -70;
                                nearNegative = -20;
                            }
                            downwardLimit = midNegative;
                            moderateLimit = nearNegative;
                            littleUpLimit = closeNegative;
                            largeDownLimit = farNegative;
                            wrapEnd = 45;
                            largeDownStart = -90;
                            wrapStart = 90;
                        }

                        if (largeDownStart <= value && value < largeDownLimit || wrapStart > value && wrapEnd < value) {
                            ++largeDownCount;
                            this.bands.add(largeDownward);
                        } else if (largeDownLimit <= value && value < downwardLimit) {
                            ++downwardCount;
                            this.bands.add(littleDownward);
                        } else if (downwardLimit <= value && value <= moderateLimit) {
                            ++moderateCount;
                            this.bands.add(moderate);
                        } else if (moderateLimit >= value || value > littleUpLimit) {
                            ++largeUpCount;
                            this.bands.add(largeUpward);
                        } else {
                            ++littleUpCount;
                            this.bands.add(littleUpward);
                        }
                    } else if (category == 4) {
                        int ordinal = this.rotationMode.ordinal();
                        if (ordinal == 0) {
                            largeDownLimit = 73;
                            downwardLimit = 55;
                            moderateLimit = 35;
                            littleUpLimit = 17;
                            wrapEnd = -45;
                            wrapStart = -90;
                            largeDownStart = 90;
                        } else if (ordinal == 1) {
                            largeDownLimit = 79;
                            downwardLimit = 62;
                            moderateLimit = 28;
                            littleUpLimit = 14;
                            wrapEnd = -45;
                            wrapStart = -90;
                            largeDownStart = 90;
                        } else if (ordinal == 2) {
                            moderateLimit = 20;
                            wrapEnd = -45;
                            largeDownLimit = 80;
                            downwardLimit = 70;
                            wrapStart = -90;
                            largeDownStart = 90;
                            littleUpLimit = 10;
                        }

                        if (largeDownStart >= value && value > largeDownLimit || wrapStart < value && wrapEnd > value) {
                            ++largeDownCount;
                            this.bands.add(largeDownward);
                        } else if (largeDownLimit < value || value <= downwardLimit) {
                            if (downwardLimit >= value && value >= moderateLimit) {
                                ++moderateCount;
                                this.bands.add(moderate);
                            } else if (moderateLimit > value && value >= littleUpLimit) {
                                ++littleUpCount;
                                this.bands.add(littleUpward);
                            } else {
                                ++largeUpCount;
                                this.bands.add(largeUpward);
                            }
                        } else {
                            ++downwardCount;
                            this.bands.add(littleDownward);
                        }
                    }
                }

                // Three or more votes decide the band, checked from largeDownward through
                // largeUpward, so the earlier band wins if two reach three. Otherwise result is
                // null.
                ChangeLevel result = largeDownward;
                if (largeDownCount < 3) {
                    if (downwardCount >= 3) {
                        result = littleDownward;
                    } else if (moderateCount >= 3) {
                        result = moderate;
                    } else if (littleUpCount >= 3) {
                        result = littleUpward;
                    } else if (largeUpCount >= 3) {
                        result = largeUpward;
                    } else {
                        result = null;
                    }
                }

                // Example: the bands littleUpward, littleUpward, largeUpward, moderate, moderate
                // give no count of three, and the scan ends on moderate at index 4. If no band
                // repeats, the band stays moderate.
                if (result == null) {
                    // Without a clear majority, take the last band that occurs more than once
                    for (int first = 0; first < this.bands.size(); first++) {
                        ChangeLevel candidate = (ChangeLevel) this.bands.get(first);
                        for (int second = 0; second < this.bands.size(); second++) {
                            ChangeLevel other = (ChangeLevel) this.bands.get(second);
                            if (first != second && candidate == other) {
                                result = candidate;
                            }
                        }
                    }
                    if (result != null) {
                        selected = result;
                    }
                } else {
                    selected = result;
                }
            }

            // The stroke type from the same column picks the image set, and each branch below
            // covers the two stroke types of one category.
            this.band = selected;
            int strokeType = (Integer) this.strokeTypes.get(index);
            if (strokeType == 1 || strokeType == 10) {
                switch (this.band.ordinal()) {
                    case 0:
                        this.resourceId = R.drawable.brushangle_upper_left_0;
                        break;
                    case 1:
                        this.resourceId = R.drawable.brushangle_upper_left_30;
                        break;
                    case 2:
                        this.resourceId = R.drawable.brushangle_upper_left_45;
                        break;
                    case 3:
                        this.resourceId = R.drawable.brushangle_upper_left_60;
                        break;
                    case 4:
                        this.resourceId = R.drawable.brushangle_upper_left_90;
                        break;
                }
            } else if (strokeType == 12 || strokeType == 3) {
                switch (this.band.ordinal()) {
                    case 0:
                        this.resourceId = R.drawable.brushangle_upper_right_0;
                        break;
                    case 1:
                        this.resourceId = R.drawable.brushangle_upper_right_30;
                        break;
                    case 2:
                        this.resourceId = R.drawable.brushangle_upper_right_45;
                        break;
                    case 3:
                        this.resourceId = R.drawable.brushangle_upper_right_60;
                        break;
                    case 4:
                        this.resourceId = R.drawable.brushangle_upper_right_90;
                        break;
                }
            } else if (strokeType == 4 || strokeType == 7) {
                // The bottom image sets run in reverse, so ordinal 0 maps to the _90 image and
                // ordinal 4 to the _0 image.
                switch (this.band.ordinal()) {
                    case 0:
                        this.resourceId = R.drawable.brushangle_bottom_right_90;
                        break;
                    case 1:
                        this.resourceId = R.drawable.brushangle_bottom_right_60;
                        break;
                    case 2:
                        this.resourceId = R.drawable.brushangle_bottom_right_45;
                        break;
                    case 3:
                        this.resourceId = R.drawable.brushangle_bottom_right_30;
                        break;
                    case 4:
                        this.resourceId = R.drawable.brushangle_bottom_right_0;
                        break;
                }
            } else if (strokeType == 6 || strokeType == 9) {
                switch (this.band.ordinal()) {
                    case 0:
                        this.resourceId = R.drawable.brushangle_bottom_left_90;
                        break;
                    case 1:
                        this.resourceId = R.drawable.brushangle_bottom_left_60;
                        break;
                    case 2:
                        this.resourceId = R.drawable.brushangle_bottom_left_45;
                        break;
                    case 3:
                        this.resourceId = R.drawable.brushangle_bottom_left_30;
                        break;
                    case 4:
                        this.resourceId = R.drawable.brushangle_bottom_left_0;
                        break;
                }
            } else {
                // Any other stroke type has category -1, so it gets no image and is marked UNRATED
                // whatever band was selected.
                this.resourceId = -1;
                this.band = ChangeLevel.UNRATED;
            }

            // Ordinals map to a score symmetrically: 0 and 4 give 2, 1 and 3 give 1, 2 gives 0,
            // and anything else gives -1. Example: ordinal 3 gives 1.
            int score = this.band.ordinal();
            if (score != 0) {
                if (score != 1) {
                    if (score != 2) {
                        if (score != 3) {
                            if (score != 4) {
                                score = -1;
                            } else {
                                score = 2;
                            }
                        } else {
                            score = 1;
                        }
                    } else {
                        score = 0;
                    }
                } else {
                    score = 1;
                }
            } else {
                score = 2;
            }

            // The score goes to samples for the current window and to history until reset. Only
            // this path writes state.resourceId, so an early return leaves -1 in the state.
            this.samples.add(score);
            this.history.add(score);
            state.resourceId = this.resourceId;
        }
    }

    @Override
    public final void finishWindow() {
        // Tallies each score value; anything other than 0, 1 or 2 counts toward otherCount.
        int zeroCount = 0;
        int oneCount = 0;
        int twoCount = 0;
        int otherCount = 0;

        for (int i = 0; i < this.samples.size(); ++i) {
            int value = (Integer) this.samples.get(i);
            if (value != 0) {
                if (value != 1) {
                    if (value != 2) {
                        ++otherCount;
                    } else {
                        ++twoCount;
                    }
                } else {
                    ++oneCount;
                }
            } else {
                ++zeroCount;
            }
        }

        // A result needs a count strictly above all three others, and ties or an empty list give
        // -1. Example: scores [0, 0, 1, 2] give 0, while [1, 2] give -1.
        if (zeroCount > oneCount && zeroCount > twoCount && zeroCount > otherCount) {
            this.results.add(0);
        } else if (oneCount > zeroCount && oneCount > twoCount && oneCount > otherCount) {
            this.results.add(1);
        } else if (twoCount > zeroCount && twoCount > oneCount && twoCount > otherCount) {
            this.results.add(2);
        } else {
            this.results.add(-1);
        }

        // Emptied so the next window starts its own tally; history keeps the scores.
        this.samples.clear();
    }

    @Override
    public final void reset() {
        // Clears every list and fiveSeen, while level, rotationMode, resourceId and band keep
        // their values. With categories empty, classifyBand returns early until selectRow runs
        // again.
        this.window.clear();
        this.positions.clear();
        this.samples.clear();
        this.strokeTypes.clear();
        this.categories.clear();
        this.results.clear();
        this.history.clear();
        this.bands.clear();
        this.fiveSeen = false;
    }

    @Override
    public final void clearWindow() {
        // Only the window is emptied, so classifyBand needs five new values before it classifies
        // again; samples and results survive.
        this.window.clear();
    }

    @Override
    public final void setRotation(PressureLevel rotationMode) {
        this.rotationMode = rotationMode;
    }

    @Override
    public final void setLevel(int level) {
        this.level = level;
    }

    @Override
    public final void setSamples(List<Integer> positions) {
        // The list is replaced, not merged, and writeResult reads it by result index.
        this.positions.clear();
        this.positions.addAll(positions);
    }

    @Override
    public final void selectRow(int row) {
        // Both lists are rebuilt in step, one entry per column, so index segment - 1 lines up in
        // both.
        this.strokeTypes.clear();
        this.categories.clear();

        for (int column = 0; column < 16; ++column) {
            // row is 1-based over the twelve table rows; any other value throws
            // ArrayIndexOutOfBoundsException.
            int strokeType = this.lookupTable[row - 1][column];
            this.strokeTypes.add(strokeType);
            int category;
            // Category by stroke type: 1 and 10 give 1, 3 and 12 give 2, 4 and 7 give 3, 6 and 9
            // give 4, and all others give -1. Example: row 1, column 0 holds 1, so its category is
            // 1.
            if (strokeType != 1) {
                if (strokeType != 12 && strokeType != 3) {
                    if (strokeType != 4) {
                        if (strokeType != 6) {
                            if (strokeType != 7) {
                                if (strokeType != 9) {
                                    if (strokeType != 10) {
                                        category = -1;
                                    } else {
                                        category = 1;
                                    }
                                } else {
                                    category = 4;
                                }
                            } else {
                                category = 3;
                            }
                        } else {
                            category = 4;
                        }
                    } else {
                        category = 3;
                    }
                } else {
                    category = 2;
                }
            } else {
                category = 1;
            }

            this.categories.add(category);
        }
    }
}
