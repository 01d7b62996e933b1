/*
 * Builds an ordered list of AlternativeVideoItem entries, each pairing a raw video resource with a
 * jaw side and brushing positions, from a mode and a flag. With flag 1 the list gets four block
 * items, one from each Omote and Ura helper, in a mode-specific order and direction. Otherwise it
 * gets up to 14 upper and 14 lower per-position items chosen from the two type arrays. Modes
 * outside 1 to 12, after 0 is treated as 1, leave the list empty. The reversed helpers flip the
 * stored type arrays in place.
 */
package app.brushing;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;

public final class InductionPlan {

    /**
     * Per-position type codes for the lower jaw. Indexes 0 to 13 are read; codes 1, 2 and 3 select
     * a video, and any other value skips that position.
     */
    public int[] lowerTypes;
    /**
     * Items in play order; the list is cleared before each build and only appended to afterwards.
     */
    public ArrayList items = new ArrayList();
    public int mode;
    /**
     * Upper-jaw counterpart of lowerTypes, following the same 14-entry and type-code rules.
     */
    public int[] upperTypes;

    /**
     * Only a nonzero mode stores the mode. With mode 0 the default mode 1 stays, and both type
     * arrays remain null unless flag is other than 1.
     */
    public InductionPlan(int mode, int[] upperTypes, int[] lowerTypes, int flag) {
        this.mode = 1;
        if (mode != 0) {
            this.mode = mode;
        }
        // Cloning keeps the caller's arrays untouched while the reversed helpers flip these copies
        // in place; whenever cloning happens, both arrays must be non-null.
        if (mode != 0 || flag != 1) {
            this.upperTypes = upperTypes.clone();
            this.lowerTypes = lowerTypes.clone();
        }
        // Block path: four items with three positions each, and the type arrays are not read.
        if (flag == 1) {
            this.items.clear();
            // Reads back the stored mode, so a mode argument of 0 is handled as mode 1.
            mode = this.mode;
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        if (mode != 4) {
                            if (mode != 5) {
                                if (mode != 6) {
                                    if (mode != 7) {
                                        if (mode != 8) {
                                            if (mode != 9) {
                                                if (mode != 10) {
                                                    // Mode 11 matches mode 10: lower Omote, upper Omote,
                                                    // upper Ura, lower Ura, all forward.
                                                    if (mode == 11) {
                                                        addLowerOmote(true);
                                                        addUpperOmote(true);
                                                        addUpperUra(true);
                                                        addLowerUra(true);
                                                        return;
                                                    } else if (mode != 12) {
                                                        return;
                                                    } else {
                                                        addLowerUra(false);
                                                        addUpperUra(false);
                                                        addUpperOmote(false);
                                                        addLowerOmote(false);
                                                        return;
                                                    }
                                                } else {
                                                    // Mode 10 uses the same order and direction as mode
                                                    // 11.
                                                    addLowerOmote(true);
                                                    addUpperOmote(true);
                                                    addUpperUra(true);
                                                    addLowerUra(true);
                                                    return;
                                                }
                                            } else {
                                                // Mode 9: upper Ura, lower Ura, lower Omote, upper
                                                // Omote, all forward.
                                                addUpperUra(true);
                                                addLowerUra(true);
                                                addLowerOmote(true);
                                                addUpperOmote(true);
                                                return;
                                            }
                                        } else {
                                            // Mode 8 matches mode 7: upper Omote, lower Omote,
                                            // lower Ura, upper Ura, all reversed.
                                            addUpperOmote(false);
                                            addLowerOmote(false);
                                            addLowerUra(false);
                                            addUpperUra(false);
                                            return;
                                        }
                                    } else {
                                        // Mode 7 uses the order of modes 1 and 2, but reversed.
                                        addUpperOmote(false);
                                        addLowerOmote(false);
                                        addLowerUra(false);
                                        addUpperUra(false);
                                        return;
                                    }
                                } else {
                                    // Mode 6: lower Ura, upper Ura, upper Omote, lower Omote, all
                                    // forward, which is mode 12's order run forward.
                                    addLowerUra(true);
                                    addUpperUra(true);
                                    addUpperOmote(true);
                                    addLowerOmote(true);
                                    return;
                                }
                            } else {
                                // Mode 5 matches mode 4: lower Omote, upper Omote, upper Ura,
                                // lower Ura, all reversed.
                                addLowerOmote(false);
                                addUpperOmote(false);
                                addUpperUra(false);
                                addLowerUra(false);
                                return;
                            }
                        } else {
                            // Mode 4 uses the order of modes 10 and 11, but reversed.
                            addLowerOmote(false);
                            addUpperOmote(false);
                            addUpperUra(false);
                            addLowerUra(false);
                            return;
                        }
                    } else {
                        // Mode 3: upper Ura, lower Ura, lower Omote, upper Omote, all reversed,
                        // which is mode 9's order.
                        addUpperUra(false);
                        addLowerUra(false);
                        addLowerOmote(false);
                        addUpperOmote(false);
                        return;
                    }
                } else {
                    // Mode 2 matches mode 1.
                    addUpperOmote(true);
                    addLowerOmote(true);
                    addLowerUra(true);
                    addUpperUra(true);
                    return;
                }
            } else {
                // Mode 1, also reached with mode 0: upper Omote, lower Omote, lower Ura, upper
                // Ura, all forward.
                addUpperOmote(true);
                addLowerOmote(true);
                addLowerUra(true);
                addUpperUra(true);
                return;
            }
        }
        // Sequence path: each jaw adds one item per position whose type code is 1, 2 or 3, so the
        // list holds 0 to 28 items, and both type arrays are needed.
        this.items.clear();
        mode = this.mode;
        if (mode != 1) {
            if (mode != 2) {
                if (mode != 3) {
                    if (mode != 4) {
                        if (mode != 5) {
                            if (mode != 6) {
                                if (mode != 7) {
                                    // Mode 8, like modes 7 and 9: reversed upper sequence, then
                                    // forward lower sequence.
                                    if (mode == 8) {
                                        addUpperSequence(false);
                                        addLowerSequence(true);
                                        return;
                                    } else if (mode != 9) {
                                        if (mode != 10) {
                                            if (mode != 11) {
                                                if (mode != 12) {
                                                    return;
                                                }
                                            }
                                            addLowerSequence(false);
                                            addUpperSequence(true);
                                            return;
                                        } else {
                                            // Mode 10: reversed lower sequence, then forward upper
                                            // sequence.
                                            addLowerSequence(false);
                                            addUpperSequence(true);
                                            return;
                                        }
                                    } else {
                                        // Mode 9: reversed upper, then forward lower.
                                        addUpperSequence(false);
                                        addLowerSequence(true);
                                        return;
                                    }
                                }
                                // Mode 7: reversed upper, then forward lower.
                                addUpperSequence(false);
                                addLowerSequence(true);
                                return;
                            } else {
                                // Mode 6: forward lower, then reversed upper.
                                addLowerSequence(true);
                                addUpperSequence(false);
                                return;
                            }
                        }
                        // Mode 5 matches modes 4 and 6.
                        addLowerSequence(true);
                        addUpperSequence(false);
                        return;
                    }
                    // Mode 4: forward lower, then reversed upper.
                    addLowerSequence(true);
                    addUpperSequence(false);
                    return;
                }
                // Mode 3 matches modes 1 and 2.
                addUpperSequence(true);
                addLowerSequence(false);
                return;
            }
            // Mode 2: forward upper, then reversed lower.
            addUpperSequence(true);
            addLowerSequence(false);
            return;
        }
        // Mode 1, also reached with mode 0.
        addUpperSequence(true);
        addLowerSequence(false);
    }

    /**
     * Appends one lower-jaw item for each position 0 to 13 whose type code is 1, 2 or 3. Each item
     * gets the video for that code and a point position from AlternativeVideoItem's forward or
     * reversed table.
     */
    public final void addLowerSequence(boolean forward) {
        if (forward) {
            for (int i = 0; i < 14; ++i) {
                AlternativeVideoItem seq = new AlternativeVideoItem();
                int type = this.lowerTypes[i];
                // Type codes other than 1, 2 and 3 add no item, so fewer than 14 items can result.
                if (type != 1) {
                    if (type != 2) {
                        if (type == 3) {
                            seq.upper = false;
                            seq.videoRes = R.raw.nenten_shita_30_v008;
                            seq.pointPosition = AlternativeVideoItem.sequence[i];
                            this.items.add(seq);
                        }
                    } else {
                        seq.upper = false;
                        seq.videoRes = R.raw.align_shita_29_v008;
                        seq.pointPosition = AlternativeVideoItem.sequence[i];
                        this.items.add(seq);
                    }
                } else {
                    seq.upper = false;
                    seq.videoRes = R.raw.yaeba_shita_28_v008;
                    seq.pointPosition = AlternativeVideoItem.sequence[i];
                    this.items.add(seq);
                }
            }
            return;
        }
        // Reversed order: the type array itself is reversed in place
        reverseArray(this.lowerTypes);
        // With a 14-entry array, after the flip entry i holds the original type of position 13 - i
        // and is paired with reversedSequence[i]; for example, i = 0 uses the original last type.
        // A second reversed call would flip the array back.
        for (int i2 = 0; i2 < 14; ++i2) {
            AlternativeVideoItem seq2 = new AlternativeVideoItem();
            int type2 = this.lowerTypes[i2];
            if (type2 != 1) {
                if (type2 != 2) {
                    if (type2 == 3) {
                        seq2.upper = false;
                        seq2.videoRes = R.raw.nenten_shita_30_v008;
                        seq2.pointPosition = AlternativeVideoItem.reversedSequence[i2];
                        this.items.add(seq2);
                    }
                } else {
                    seq2.upper = false;
                    seq2.videoRes = R.raw.align_shita_29_v008;
                    seq2.pointPosition = AlternativeVideoItem.reversedSequence[i2];
                    this.items.add(seq2);
                }
            } else {
                seq2.upper = false;
                seq2.videoRes = R.raw.yaeba_shita_28_v008;
                seq2.pointPosition = AlternativeVideoItem.reversedSequence[i2];
                this.items.add(seq2);
            }
        }
    }

    /**
     * Adds the single lower Omote block item: forward visits positions 2, 1, 0, while reversed
     * uses its own video with 0, 1, 2.
     */
    public final void addLowerOmote(boolean forward) {
        AlternativeVideoItem seq = new AlternativeVideoItem();
        seq.upper = false;
        if (forward) {
            seq.videoRes = R.raw.shita_omote_exfinev_40_v008;
            seq.firstPosition = 2;
            seq.secondPosition = 1;
            seq.thirdPosition = 0;
        } else {
            seq.videoRes = R.raw.r_shita_omote_exfinev_44_v008;
            seq.firstPosition = 0;
            seq.secondPosition = 1;
            seq.thirdPosition = 2;
        }
        this.items.add(seq);
    }

    /**
     * Lower Ura block item: forward visits 3, 4, 5; reversed visits 5, 4, 3 with a separate video.
     */
    public final void addLowerUra(boolean forward) {
        AlternativeVideoItem seq = new AlternativeVideoItem();
        seq.upper = false;
        if (forward) {
            seq.videoRes = R.raw.shita_ura_exfinev_42_v008;
            seq.firstPosition = 3;
            seq.secondPosition = 4;
            seq.thirdPosition = 5;
        } else {
            seq.videoRes = R.raw.r_shita_ura_exfinev_46_v008;
            seq.firstPosition = 5;
            seq.secondPosition = 4;
            seq.thirdPosition = 3;
        }
        this.items.add(seq);
    }

    /**
     * Upper-jaw counterpart of addLowerSequence, using the upper videos and upperTypes under the
     * same 14-position and type-code rules.
     */
    public final void addUpperSequence(boolean forward) {
        int i = 0;
        if (forward) {
            while (i < 14) {
                AlternativeVideoItem seq = new AlternativeVideoItem();
                int type = this.upperTypes[i];
                if (type != 1) {
                    if (type != 2) {
                        if (type == 3) {
                            seq.upper = true;
                            seq.videoRes = R.raw.nenten_27_v008;
                            seq.pointPosition = AlternativeVideoItem.sequence[i];
                            this.items.add(seq);
                        }
                    } else {
                        seq.upper = true;
                        seq.videoRes = R.raw.align_26_v008;
                        seq.pointPosition = AlternativeVideoItem.sequence[i];
                        this.items.add(seq);
                    }
                } else {
                    seq.upper = true;
                    seq.videoRes = R.raw.yaeba_25_v008;
                    seq.pointPosition = AlternativeVideoItem.sequence[i];
                    this.items.add(seq);
                }
                ++i;
            }
            return;
        }
        // Reversed order: the type array itself is reversed in place
        reverseArray(this.upperTypes);
        // i is still 0 here, because the forward loop runs only when forward is true.
        while (i < 14) {
            AlternativeVideoItem seq3 = new AlternativeVideoItem();
            int type3 = this.upperTypes[i];
            if (type3 != 1) {
                if (type3 != 2) {
                    if (type3 == 3) {
                        seq3.upper = true;
                        seq3.videoRes = R.raw.nenten_27_v008;
                        seq3.pointPosition = AlternativeVideoItem.reversedSequence[i];
                        this.items.add(seq3);
                    }
                } else {
                    seq3.upper = true;
                    seq3.videoRes = R.raw.align_26_v008;
                    seq3.pointPosition = AlternativeVideoItem.reversedSequence[i];
                    this.items.add(seq3);
                }
            } else {
                seq3.upper = true;
                seq3.videoRes = R.raw.yaeba_25_v008;
                seq3.pointPosition = AlternativeVideoItem.reversedSequence[i];
                this.items.add(seq3);
            }
            ++i;
        }
    }

    /**
     * Upper Omote block item: forward visits 0, 1, 2 and reversed visits 2, 1, 0, the opposite
     * directions to lower Omote.
     */
    public final void addUpperOmote(boolean forward) {
        AlternativeVideoItem seq = new AlternativeVideoItem();
        seq.upper = true;
        if (forward) {
            seq.videoRes = R.raw.ue_omote_exfinev_39_v008;
            seq.firstPosition = 0;
            seq.secondPosition = 1;
            seq.thirdPosition = 2;
        } else {
            seq.videoRes = R.raw.r_ue_omote_exfinev_43_v008;
            seq.firstPosition = 2;
            seq.secondPosition = 1;
            seq.thirdPosition = 0;
        }
        this.items.add(seq);
    }

    /**
     * Upper Ura block item: forward visits 5, 4, 3; reversed visits 3, 4, 5.
     */
    public final void addUpperUra(boolean forward) {
        AlternativeVideoItem seq = new AlternativeVideoItem();
        seq.upper = true;
        if (forward) {
            seq.videoRes = R.raw.ue_ura_exfinev_41_v008;
            seq.firstPosition = 5;
            seq.secondPosition = 4;
            seq.thirdPosition = 3;
        } else {
            seq.videoRes = R.raw.r_ue_ura_exfinev_45_v008;
            seq.firstPosition = 3;
            seq.secondPosition = 4;
            seq.thirdPosition = 5;
        }
        this.items.add(seq);
    }

    /**
     * Swaps entry i with entry length - 1 - i up to the midpoint, so 14 entries take 7 swaps. An
     * odd-length array keeps its middle entry, and arrays of length 0 or 1 stay unchanged.
     */
    public final void reverseArray(int[] arr) {
        for (int i = 0; i < arr.length / 2; ++i) {
            int temp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = temp;
        }
    }
}
