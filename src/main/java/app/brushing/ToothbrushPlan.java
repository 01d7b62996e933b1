/*
 * Builds the step sequence for a guided brushing session. The constructor picks the order of
 * surfaces from mode and the gum care flag, and calls one add method per step. Each add method
 * creates a BrushingPlan, picks its animation clip and segment order from position and the left
 * flag, and fills its timings from size through one of three timing helpers. It then sets a fixed
 * duration and appends the step to steps. position and size must be set before any add call,
 * because the add methods and helpers read them from the fields.
 */
package app.brushing;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;

/**
 * Ordered list of BrushingPlan objects for one session. Mode fixes the order of surfaces, position
 * picks the clip set, and size picks the timings.
 */
public final class ToothbrushPlan {
  /**
   * Filled only by the constructor, with BrushingPlan entries in playback order. A normal session
   * has eight entries, a gum care session four, and a normal session with an unknown mode none.
   */
  public ArrayList steps = new ArrayList();
  /**
   * Only this default can survive construction, when 0 is passed as mode; position and size are
   * always overwritten by the constructor.
   */
  public int mode = 1;
  public int position = 3;
  public int size = 1;

  // Builds the step list for the given mode; gumCare selects the gum care sequence.
  public ToothbrushPlan(int mode, int position, int size, boolean gumCare) {
    // Mode 0 keeps the default mode 1; any other value, even one outside 1 to 12, is stored as
    // given.
    if (mode != 0) {
      this.mode = mode;
    }

    this.position = position;
    this.size = size;
    // Gum care gives four steps of 30000 each, 120000 in total. Modes 3, 4, 7 and 12 use
    // right-side clips (left false); modes 6, 9 and 10 and the fallback order use left-side ones.
    if (gumCare) {
      this.steps.clear();
      int currentMode = this.mode;
      // Mode 1 skips the explicit cases and falls through to the default order below, as do 2, 5,
      // 8, 11 and any value not listed.
      if (currentMode != 1) {
        if (currentMode == 12) {
          this.addLowerInnerGumStep(false);
          this.addUpperInnerGumStep(false);
          this.addUpperOuterGumStep(false);
          this.addLowerOuterGumStep(false);
          return;
        }
        if (currentMode == 3) {
          this.addUpperInnerGumStep(false);
          this.addLowerInnerGumStep(false);
          this.addLowerOuterGumStep(false);
          this.addUpperOuterGumStep(false);
          return;
        }
        if (currentMode == 4) {
          this.addLowerOuterGumStep(false);
          this.addUpperOuterGumStep(false);
          this.addUpperInnerGumStep(false);
          this.addLowerInnerGumStep(false);
          return;
        }
        if (currentMode == 6) {
          this.addLowerInnerGumStep(true);
          this.addUpperInnerGumStep(true);
          this.addUpperOuterGumStep(true);
          this.addLowerOuterGumStep(true);
          return;
        }
        if (currentMode == 7) {
          this.addUpperOuterGumStep(false);
          this.addLowerOuterGumStep(false);
          this.addLowerInnerGumStep(false);
          this.addUpperInnerGumStep(false);
          return;
        }
        if (currentMode == 9) {
          this.addUpperInnerGumStep(true);
          this.addLowerInnerGumStep(true);
          this.addLowerOuterGumStep(true);
          this.addUpperOuterGumStep(true);
          return;
        }
        if (currentMode == 10) {
          this.addLowerOuterGumStep(true);
          this.addUpperOuterGumStep(true);
          this.addUpperInnerGumStep(true);
          this.addLowerInnerGumStep(true);
          return;
        }
      }
      // Default gum order, with left-side clips: upper outer, lower outer, lower inner, upper
      // inner.
      this.addUpperOuterGumStep(true);
      this.addLowerOuterGumStep(true);
      this.addLowerInnerGumStep(true);
      this.addUpperInnerGumStep(true);
    } else {
      this.steps.clear();
      // Each normal mode adds four surface steps of 26333 and four Awase steps of 3533; mode 1,
      // for example, totals 4 x 26333 + 4 x 3533 = 119464. Modes n and n + 6 (1 and 7, 2 and 8,
      // and so on) share a surface order with the left flag flipped and each Awase pair swapped.
      // Modes 2, 5, 8 and 11 put the Awase steps first.
      switch(this.mode) {
        case 1:
          this.addUpperOuterStep(true);
          this.addLowerOuterStep(true);
          this.addLowerInnerStep(true);
          this.addUpperInnerStep(true);
          this.addUpperAwaseStep(true);
          this.addUpperAwaseStep(false);
          this.addLowerAwaseStep(false);
          this.addLowerAwaseStep(true);
          return;
        case 2:
          this.addUpperAwaseStep(true);
          this.addUpperAwaseStep(false);
          this.addLowerAwaseStep(false);
          this.addLowerAwaseStep(true);
          this.addLowerOuterStep(false);
          this.addUpperOuterStep(false);
          this.addUpperInnerStep(false);
          this.addLowerInnerStep(false);
          return;
        case 3:
          this.addUpperInnerStep(false);
          this.addLowerInnerStep(false);
          this.addLowerOuterStep(false);
          this.addUpperOuterStep(false);
          this.addUpperAwaseStep(true);
          this.addUpperAwaseStep(false);
          this.addLowerAwaseStep(false);
          this.addLowerAwaseStep(true);
          return;
        case 4:
          this.addLowerOuterStep(false);
          this.addUpperOuterStep(false);
          this.addUpperInnerStep(false);
          this.addLowerInnerStep(false);
          this.addLowerAwaseStep(true);
          this.addLowerAwaseStep(false);
          this.addUpperAwaseStep(false);
          this.addUpperAwaseStep(true);
          return;
        case 5:
          this.addLowerAwaseStep(true);
          this.addLowerAwaseStep(false);
          this.addUpperAwaseStep(false);
          this.addUpperAwaseStep(true);
          this.addUpperOuterStep(true);
          this.addLowerOuterStep(true);
          this.addLowerInnerStep(true);
          this.addUpperInnerStep(true);
          return;
        case 6:
          this.addLowerInnerStep(true);
          this.addUpperInnerStep(true);
          this.addUpperOuterStep(true);
          this.addLowerOuterStep(true);
          this.addLowerAwaseStep(true);
          this.addLowerAwaseStep(false);
          this.addUpperAwaseStep(false);
          this.addUpperAwaseStep(true);
          return;
        case 7:
          this.addUpperOuterStep(false);
          this.addLowerOuterStep(false);
          this.addLowerInnerStep(false);
          this.addUpperInnerStep(false);
          this.addUpperAwaseStep(false);
          this.addUpperAwaseStep(true);
          this.addLowerAwaseStep(true);
          this.addLowerAwaseStep(false);
          return;
        case 8:
          this.addUpperAwaseStep(false);
          this.addUpperAwaseStep(true);
          this.addLowerAwaseStep(true);
          this.addLowerAwaseStep(false);
          this.addLowerOuterStep(true);
          this.addUpperOuterStep(true);
          this.addUpperInnerStep(true);
          this.addLowerInnerStep(true);
          return;
        case 9:
          this.addUpperInnerStep(true);
          this.addLowerInnerStep(true);
          this.addLowerOuterStep(true);
          this.addUpperOuterStep(true);
          this.addUpperAwaseStep(false);
          this.addUpperAwaseStep(true);
          this.addLowerAwaseStep(true);
          this.addLowerAwaseStep(false);
          return;
        case 10:
          this.addLowerOuterStep(true);
          this.addUpperOuterStep(true);
          this.addUpperInnerStep(true);
          this.addLowerInnerStep(true);
          this.addLowerAwaseStep(false);
          this.addLowerAwaseStep(true);
          this.addUpperAwaseStep(true);
          this.addUpperAwaseStep(false);
          return;
        case 11:
          this.addLowerAwaseStep(false);
          this.addLowerAwaseStep(true);
          this.addUpperAwaseStep(true);
          this.addUpperAwaseStep(false);
          this.addUpperOuterStep(false);
          this.addLowerOuterStep(false);
          this.addLowerInnerStep(false);
          this.addUpperInnerStep(false);
          return;
        case 12:
          this.addLowerInnerStep(false);
          this.addUpperInnerStep(false);
          this.addUpperOuterStep(false);
          this.addLowerOuterStep(false);
          this.addLowerAwaseStep(false);
          this.addLowerAwaseStep(true);
          this.addUpperAwaseStep(true);
          this.addUpperAwaseStep(false);
          return;
        // A mode outside 1 to 12 leaves steps empty.
        default:
      }
    }

  }

  /**
   * Awase steps carry one start index in firstPosition instead of a three-segment order: 6 for the
   * left clip, 7 for the right. Positions 2 and 3 share one clip pair here, unlike the surface
   * steps.
   */
  public final void addLowerAwaseStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = false;
    int currentPosition = this.position;
    if (currentPosition == 2 || currentPosition == 3) {
      if (!left) {
        step.rawResId = R.raw.tc_awase_bottom_right_57_v001;
        step.firstPosition = 7;
      } else {
        step.rawResId = R.raw.tc_awase_bottom_left_58_v001;
        step.firstPosition = 6;
      }
    } else if (currentPosition == 0) {
      if (left) {
        step.rawResId = R.raw.awase_shita_left_12_v008;
        step.firstPosition = 6;
      } else {
        step.rawResId = R.raw.awase_shita_right_11_v008;
        step.firstPosition = 7;
      }
    } else if (currentPosition == 1) {
      if (left) {
        step.rawResId = R.raw.cw_awase_shita_left_24_v008;
        step.firstPosition = 6;
      } else {
        step.rawResId = R.raw.cw_awase_shita_right_23_v008;
        step.firstPosition = 7;
      }
    }

    // For a position other than 0 to 3, no clip or firstPosition is set, but timing, duration and
    // position are still filled and the step is still added.
    this.setSweepSpeed(step);
    // Every Awase step lasts 3533 whatever the size; only firstTiming changes with size.
    step.duration = 3533;
    step.position = this.position;
    this.steps.add(step);
  }

  /**
   * Mirrors addLowerAwaseStep for the upper arch, with the same start indices 6 and 7.
   */
  public final void addUpperAwaseStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = true;
    int currentPosition = this.position;
    if (currentPosition == 2 || currentPosition == 3) {
      if (!left) {
        step.rawResId = R.raw.tc_awase_ue_right_55_v001;
        step.firstPosition = 7;
      } else {
        step.rawResId = R.raw.tc_awase_ue_left_56_v001;
        step.firstPosition = 6;
      }
    } else if (currentPosition == 0) {
      if (left) {
        step.rawResId = R.raw.awase_ue_left_10_v013;
        step.firstPosition = 6;
      } else {
        step.rawResId = R.raw.awase_ue_right_09_v008;
        step.firstPosition = 7;
      }
    } else if (currentPosition == 1) {
      if (left) {
        step.rawResId = R.raw.cw_awase_ue_left_22_v013;
        step.firstPosition = 6;
      } else {
        step.rawResId = R.raw.cw_awase_ue_right_21_v008;
        step.firstPosition = 7;
      }
    }

    this.setSweepSpeed(step);
    step.duration = 3533;
    step.position = this.position;
    this.steps.add(step);
  }

  /**
   * Outer surfaces use segment indices 0 to 2. The left flag reverses the order, and the lower
   * arch runs opposite to the upper: lower left is 2, 1, 0 while upper left is 0, 1, 2.
   */
  public final void addLowerOuterStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = false;
    int currentPosition = this.position;
    // Each of positions 0 to 3 has its own clip pair here; any other position leaves the clip and
    // order unset.
    if (currentPosition == 3) {
      if (!left) {
        step.rawResId = R.raw.tc_r_shita_omote_52_v001;
        step.setOrder(0, 1, 2);
      } else {
        step.rawResId = R.raw.tc_shita_omote_48_v001;
        step.setOrder(2, 1, 0);
      }
    } else if (currentPosition == 2) {
      if (!left) {
        step.rawResId = R.raw.tc_90_r_shita_omote_64_v001;
        step.setOrder(0, 1, 2);
      } else {
        step.rawResId = R.raw.tc_90_shita_omote_60_v001;
        step.setOrder(2, 1, 0);
      }
    } else if (currentPosition == 0) {
      if (!left) {
        step.rawResId = R.raw.r_shita_omote_06_v008;
        step.setOrder(0, 1, 2);
      } else {
        step.rawResId = R.raw.shita_omote_02_v008;
        step.setOrder(2, 1, 0);
      }
    } else if (currentPosition == 1) {
      if (!left) {
        step.rawResId = R.raw.cwr_shita_omote_18_v008;
        step.setOrder(0, 1, 2);
      } else {
        step.rawResId = R.raw.cw_shita_omote_14_v008;
        step.setOrder(2, 1, 0);
      }
    }

    // Timings depend on size: 9, 8, 9 for sizes 0 and 1, then 14, 12, 14 for size 2 and 18, 17, 18
    // for size 3, which sum to 26, 40 and 53.
    this.setBrushTiming(step);
    step.duration = 26333;
    step.position = this.position;
    this.steps.add(step);
  }

  /**
   * Gum steps ignore position when choosing a clip; only the left flag matters, though position is
   * still copied into the step.
   */
  public final void addLowerOuterGumStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = false;
    if (left) {
      step.rawResId = R.raw.shita_omote_gcv_32_v008;
      step.setOrder(2, 1, 0);
    } else {
      step.rawResId = R.raw.r_shita_omote_gcv_36_v008;
      step.setOrder(0, 1, 2);
    }

    // At each size, gum timings are longer than brushing ones: 10, 10, 10 against 9, 8, 9 for
    // sizes 0 and 1.
    this.setGumTiming(step);
    step.duration = 30000;
    step.position = this.position;
    this.steps.add(step);
  }

  /**
   * Inner surfaces use segment indices 3 to 5. Lower inner runs 3, 4, 5 on the left and 5, 4, 3 on
   * the right.
   */
  public final void addLowerInnerStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = false;
    int currentPosition = this.position;
    if (currentPosition == 3) {
      if (!left) {
        step.rawResId = R.raw.tc_r_shita_ura_54_v001;
        step.setOrder(5, 4, 3);
      } else {
        step.rawResId = R.raw.tc_shita_ura_50_v001;
        step.setOrder(3, 4, 5);
      }
    } else if (currentPosition == 2) {
      if (!left) {
        step.rawResId = R.raw.tc_90_r_shita_ura_66_v001;
        step.setOrder(5, 4, 3);
      } else {
        step.rawResId = R.raw.tc_90_shita_ura_62_v001;
        step.setOrder(3, 4, 5);
      }
    } else if (currentPosition == 0) {
      if (!left) {
        step.rawResId = R.raw.r_shita_ura_08_v013;
        step.setOrder(5, 4, 3);
      } else {
        step.rawResId = R.raw.shita_ura_04_v013;
        step.setOrder(3, 4, 5);
      }
    } else if (currentPosition == 1) {
      if (!left) {
        step.rawResId = R.raw.cwr_shita_ura_20_v013;
        step.setOrder(5, 4, 3);
      } else {
        step.rawResId = R.raw.cw_shita_ura_16_v013;
        step.setOrder(3, 4, 5);
      }
    }

    this.setBrushTiming(step);
    step.duration = 26333;
    step.position = this.position;
    this.steps.add(step);
  }

  /**
   * Uses the same segment orders as addLowerInnerStep, with a single clip pair for every position.
   */
  public final void addLowerInnerGumStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = false;
    if (left) {
      step.rawResId = R.raw.shita_ura_gcv_34_v008;
      step.setOrder(3, 4, 5);
    } else {
      step.rawResId = R.raw.r_shita_ura_gcv_38_v008;
      step.setOrder(5, 4, 3);
    }

    this.setGumTiming(step);
    step.duration = 30000;
    step.position = this.position;
    this.steps.add(step);
  }

  /**
   * Upper outer runs 0, 1, 2 on the left and 2, 1, 0 on the right, the reverse of the lower arch.
   */
  public final void addUpperOuterStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = true;
    int currentPosition = this.position;
    if (currentPosition == 3) {
      if (!left) {
        step.rawResId = R.raw.tc_r_ue_omote_51_v001;
        step.setOrder(2, 1, 0);
      } else {
        step.rawResId = R.raw.tc_ue_omote_47_v001;
        step.setOrder(0, 1, 2);
      }
    } else if (currentPosition == 2) {
      if (!left) {
        step.rawResId = R.raw.tc_90_r_ue_omote_63_v001;
        step.setOrder(2, 1, 0);
      } else {
        step.rawResId = R.raw.tc_90_ue_omote_59_v001;
        step.setOrder(0, 1, 2);
      }
    } else if (currentPosition == 0) {
      if (!left) {
        step.rawResId = R.raw.r_ue_omote_05_v013;
        step.setOrder(2, 1, 0);
      } else {
        step.rawResId = R.raw.ue_omote_01_v013;
        step.setOrder(0, 1, 2);
      }
    } else if (currentPosition == 1) {
      if (!left) {
        step.rawResId = R.raw.cwr_ue_omote_17_v013;
        step.setOrder(2, 1, 0);
      } else {
        step.rawResId = R.raw.cw_ue_omote_13_v013;
        step.setOrder(0, 1, 2);
      }
    }

    this.setBrushTiming(step);
    step.duration = 26333;
    step.position = this.position;
    this.steps.add(step);
  }

  public final void addUpperOuterGumStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = true;
    if (left) {
      step.rawResId = R.raw.ue_omote_gcv_31_v008;
      step.setOrder(0, 1, 2);
    } else {
      step.rawResId = R.raw.r_ue_omote_gcv_35_v008;
      step.setOrder(2, 1, 0);
    }

    this.setGumTiming(step);
    step.duration = 30000;
    step.position = this.position;
    this.steps.add(step);
  }

  /**
   * Upper inner runs 5, 4, 3 on the left, the reverse of lower inner's 3, 4, 5.
   */
  public final void addUpperInnerStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = true;
    int currentPosition = this.position;
    if (currentPosition == 3) {
      if (!left) {
        step.rawResId = R.raw.tc_r_ue_ura_53_v001;
        step.setOrder(3, 4, 5);
      } else {
        step.rawResId = R.raw.tc_ue_ura_49_v001;
        step.setOrder(5, 4, 3);
      }
    } else if (currentPosition == 2) {
      if (!left) {
        step.rawResId = R.raw.tc_90_r_ue_ura_65_v001;
        step.setOrder(3, 4, 5);
      } else {
        step.rawResId = R.raw.tc_90_ue_ura_61_v001;
        step.setOrder(5, 4, 3);
      }
    } else if (currentPosition == 0) {
      if (!left) {
        step.rawResId = R.raw.r_ue_ura_07_v013;
        step.setOrder(3, 4, 5);
      } else {
        step.rawResId = R.raw.ue_ura_03_v013;
        step.setOrder(5, 4, 3);
      }
    } else if (currentPosition == 1) {
      if (!left) {
        step.rawResId = R.raw.cwr_ue_ura_19_v013;
        step.setOrder(3, 4, 5);
      } else {
        step.rawResId = R.raw.cw_ue_ura_15_v013;
        step.setOrder(5, 4, 3);
      }
    }

    this.setBrushTiming(step);
    step.duration = 26333;
    step.position = this.position;
    this.steps.add(step);
  }

  /**
   * Same per-side orders as addUpperInnerStep: 5, 4, 3 for left and 3, 4, 5 for right.
   */
  public final void addUpperInnerGumStep(boolean left) {
    BrushingPlan step = new BrushingPlan();
    step.upper = true;
    if (left) {
      step.rawResId = R.raw.ue_ura_gcv_33_v008;
      step.setOrder(5, 4, 3);
    } else {
      step.rawResId = R.raw.r_ue_ura_gcv_37_v008;
      step.setOrder(3, 4, 5);
    }

    this.setGumTiming(step);
    step.duration = 30000;
    step.position = this.position;
    this.steps.add(step);
  }

  /**
   * Sizes 0 and 1 share the smallest timings. A size outside 0 to 3 returns early and leaves the
   * step's timings untouched.
   */
  public final void setBrushTiming(BrushingPlan step) {
    int currentSize = this.size;
    if (currentSize != 0 && currentSize != 1) {
      if (currentSize != 2) {
        if (currentSize != 3) {
          return;
        }

        step.firstTiming = 18;
        step.secondTiming = 17;
        step.thirdTiming = 18;
      } else {
        step.firstTiming = 14;
        step.secondTiming = 12;
        step.thirdTiming = 14;
      }
    } else {
      step.firstTiming = 9;
      step.secondTiming = 8;
      step.thirdTiming = 9;
    }

  }

  /**
   * Same size steps as setBrushTiming but with gum values: 10, 10, 10, then 16, 13, 16, then 21,
   * 18, 21, which sum to 30, 45 and 60.
   */
  public final void setGumTiming(BrushingPlan step) {
    int currentSize = this.size;
    if (currentSize != 0 && currentSize != 1) {
      if (currentSize != 2) {
        if (currentSize != 3) {
          return;
        }

        step.firstTiming = 21;
        step.secondTiming = 18;
        step.thirdTiming = 21;
      } else {
        step.firstTiming = 16;
        step.secondTiming = 13;
        step.thirdTiming = 16;
      }
    } else {
      step.firstTiming = 10;
      step.secondTiming = 10;
      step.thirdTiming = 10;
    }

  }

  /**
   * Awase steps get only firstTiming: 4 for sizes 0 and 1, 5 for size 2 and 7 for size 3.
   * secondTiming and thirdTiming are not written here, and other sizes leave the step untouched.
   */
  public final void setSweepSpeed(BrushingPlan step) {
    int currentSize = this.size;
    if (currentSize != 0 && currentSize != 1) {
      if (currentSize != 2) {
        if (currentSize != 3) {
          return;
        }

        step.firstTiming = 7;
      } else {
        step.firstTiming = 5;
      }
    } else {
      step.firstTiming = 4;
    }

  }
}
