/*
 * Paces angle listeners through a plan: it feeds each packet to them and tells them when a timing
 * window closes. evaluate clears listener windows when the step or rotation changes, and otherwise
 * passes the packet on for classification. onSample follows either the plan timings (modes below
 * 8) or stroke-type changes (modes 8 and 9), and calls notifyListeners at each boundary. Interval
 * positions are built once from the plans and handed to every listener the first time they are
 * needed. index, offset and awaitingStroke carry progress through the plans between calls.
 */
package app.trend;

import java.util.ArrayList;
import java.util.List;

import app.brushing.BrushingPlan;
import ble.PacketParser;

public final class StrokeTracker {
    public static StrokeTracker instance;
    public final ArrayList listeners = new ArrayList();
    public int currentLevel = 4;
    /**
     * Set from direction (true when it is 0) whenever the direction is known. While it is true and
     * the direction is unknown, mode 8 and 9 boundaries close no window.
     */
    public boolean reversed = false;
    /**
     * Last step passed to evaluate; a change in it or in rotation clears the listener windows.
     */
    public int lastAngle = -1;
    public int rotation = 0;
    public int previousType = 0;
    /**
     * Slot positions built from the plans; buildIntervals only runs while the list is empty.
     */
    public final ArrayList intervals = new ArrayList();
    /**
     * Plan currently being timed; it advances after that plan's last boundary.
     */
    public int index = 0;
    public int count = 0;
    public int lastIndex = 0;
    /**
     * Blocks repeat notifications while later samples carry the same boundary time.
     */
    public boolean awaitingStroke = false;
    /**
     * Elapsed seconds at which the current plan began; every plan timing is measured from it.
     */
    public int offset = 0;
    public Filter filter;
    public Interpreter interpreter;
    public Parser parser;
    public AngleDetector detector;
    public AngleOutput output;

    public final void onSample(int mode, int type, List<BrushingPlan> plans, String time, boolean directionKnown, int direction, boolean checkDirection) {
        if (plans != null && !plans.isEmpty()) {
            if (mode != 8 && mode != 9) {
                // Modes below 8 follow the plan timings, and modes above 9 are ignored.
                if (mode < 8) {
                    if (count == 0) {
                        count = 1;
                    }

                    if (time.length() != 5) {
                        return;
                    }

                    // Time is given as "mm:ss"
                    String minutes = time.substring(0, 2);
                    String seconds = time.substring(3, 5);
                    // Example: "02:15" gives 135 seconds.
                    int elapsed = Integer.parseInt(minutes) * 60 + Integer.parseInt(seconds);

                    try {
                        if (index >= plans.size()) {
                            return;
                        }

                        // Checked while count is 12, which is after eleven timed boundaries, since
                        // count starts at 1. An unknown direction with reversed false closes a
                        // window right away.
                        if (checkDirection && count == 12) {
                            if (directionKnown) {
                                reversed = direction == 0;
                            }

                            if (!reversed && !directionKnown && !awaitingStroke) {
                                awaitingStroke = true;
                                notifyListeners();
                            }
                        }

                        BrushingPlan plan = plans.get(index);
                        int start = plan.firstTiming;
                        int firstDuration = plan.secondTiming;
                        int secondDuration = plan.thirdTiming;
                        // On the first pass the positions are built and handed to every listener
                        // before any timed window closes.
                        if (intervals.isEmpty()) {
                            buildIntervals(plans);
                            if (!listeners.isEmpty()) {
                                for (AngleListener listener : (ArrayList<AngleListener>) listeners) {
                                    listener.setSamples(intervals);
                                }
                            }
                        }

                        // Moving to a new plan clears the guard left by the boundary that advanced
                        // index.
                        if (lastIndex != index) {
                            awaitingStroke = false;
                        }

                        lastIndex = index;
                        // Plans with both durations close windows at start, start + firstDuration
                        // and start + firstDuration + secondDuration seconds after offset, and the
                        // last also moves offset and index. Example: offset 0 and timings 5, 10,
                        // 10 fire at 5, 15 and 25, and the next plan is timed from 25.
                        if (firstDuration != -1 && secondDuration != -1) {
                            boolean awaiting = awaitingStroke;
                            if (!awaiting && start == elapsed - offset) {
                                awaitingStroke = true;
                                notifyListeners();
                            } else if (!awaiting && start + firstDuration == elapsed - offset) {
                                awaitingStroke = true;
                                notifyListeners();
                            } else {
                                // Away from a boundary the guard is released, except at the plan's
                                // first two boundaries, and count does not advance.
                                if (awaiting || start + firstDuration + secondDuration != elapsed - offset) {
                                    int relative = elapsed - offset;
                                    if (start != relative && start + firstDuration != relative) {
                                        awaitingStroke = false;
                                    }
                                    return;
                                }

                                awaitingStroke = true;
                                offset = elapsed;
                                notifyListeners();
                                ++index;
                            }
                        } else {
                            // A plan with a -1 duration has a single boundary, start seconds after
                            // offset.
                            if (awaitingStroke || start != elapsed - offset) {
                                return;
                            }

                            awaitingStroke = true;
                            offset = elapsed;
                            notifyListeners();
                            ++index;
                        }

                        // Counts timed boundaries that fired; returns above skip it.
                        ++count;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } else {
                if (mode == 8 && directionKnown) {
                    reversed = direction == 0;
                }

                // In modes 8 and 9, any change away from a non-zero type closes a window; the
                // first type seen after 0 is only recorded.
                int previous = previousType;
                if (previous != type) {
                    if (previous != 0) {
                        if (intervals.isEmpty()) {
                            buildIntervals(plans);
                            if (!listeners.isEmpty()) {
                                for (AngleListener listener : (ArrayList<AngleListener>) listeners) {
                                    listener.setSamples(intervals);
                                }
                            }
                        }

                        if (!reversed || directionKnown) {
                            notifyListeners();
                        }
                    }

                    previousType = type;
                }
            }

        }
    }

    public final void buildIntervals(List<BrushingPlan> plans) {
        for (BrushingPlan plan : plans) {
            if (plan.upper) {
                intervals.add(plan.firstPosition);
                // A secondPosition of -1 marks a plan with a single position, so the third is
                // skipped too.
                if (plan.secondPosition == -1) {
                    continue;
                }

                intervals.add(plan.secondPosition);
                intervals.add(plan.thirdPosition);
            } else {
                // Positions of the other half are shifted by 8
                intervals.add(plan.firstPosition + 8);
                if (plan.secondPosition == -1) {
                    continue;
                }

                intervals.add(plan.secondPosition + 8);
                intervals.add(plan.thirdPosition + 8);
            }
        }

        intervals.toString();
    }

    public final void notifyListeners() {
        if (!listeners.isEmpty()) {
            // Each listener turns its pending scores into one window result.
            for (AngleListener listener : (ArrayList<AngleListener>) listeners) {
                listener.finishWindow();
            }
        }

    }

    public final AngleState evaluate(PacketParser data, int step, boolean skip, int rotation) {
        // A fresh state on each call, so resourceId stays -1 unless a listener fully classifies
        // this packet.
        AngleState state = new AngleState();
        // A change of step or rotation starts a new window in every listener.
        if (step != this.lastAngle || this.rotation != rotation) {
            lastAngle = step;
            this.rotation = rotation;
            if (listeners.isEmpty()) {
                ;
            } else {

                for (AngleListener angleListener : (ArrayList<AngleListener>) listeners) {
                    angleListener.clearWindow();
                    angleListener.onStepChanged(step);
                }
            }
        }

        if (skip) {
            ;
        } else {
            if (listeners.isEmpty()) {
                ;
            } else {

                for (AngleListener angleListener : (ArrayList<AngleListener>) listeners) {
                    // rotation is passed as the 1-based segment, which selects the column whose
                    // category and stroke type apply.
                    angleListener.classifyBand(state, data, step, rotation);
                }
            }
        }

        return state;
    }
}
