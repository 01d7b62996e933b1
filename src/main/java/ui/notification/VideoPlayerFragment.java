/*
 * Plays an ordered list of bundled raw video resources on a SurfaceView through one static
 * MediaPlayer, and shows timed caption text under the video. surfaceCreated builds the player and
 * then either starts the list at index 0 or restores the index and position held by MainActivity.
 * playVideo loads and prepares an item, and its prepared callback starts the caption ticker and
 * the progress updater on the main looper. The integer state field (0 load and hold, 1 playing, 2
 * paused, 3 released) gates pause, resume and restart, and elapsedOffset accumulates the length of
 * finished items. Prev, toggle and next buttons and player completion are reported to an
 * OnPlayerEventListener taken from the host context.
 */
package ui.notification;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.panasonic.oraldoltz.R;

import java.io.IOException;
import java.util.List;

import app.brushing.AlternativeVideoItem;
import app.brushing.BrushingPlan;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public class VideoPlayerFragment extends Fragment
        implements SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = VideoPlayerFragment.class.getSimpleName();
    /**
     * Static, so a single player is shared by all instances. It is created in surfaceCreated and
     * onCompletion, and released and nulled in surfaceDestroyed, onDestroy and onCompletion.
     */
    public static MediaPlayer mediaPlayer = null;
    /**
     * Holder of surfaceView. The fragment adds itself as its callback in onCreateView, and again
     * in setPlaylistAndReset or setPlaylist when no player exists, so that surfaceCreated can
     * build one.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * Overlay holding the control buttons; a tap on the video shows it, and any button press or a
     * tap on the overlay hides it.
     */
    public LinearLayout surfaceMask;
    /**
     * Main list, filled from the activity's currentList and indexed by currentIndex while
     * isRawResource is true. Each item's videoName names a file under res/raw, and its duration is
     * summed into elapsedOffset.
     */
    public List<BrushingPlan> playlist;
    /**
     * Rate applied in onPrepared and setSpeed2. The caption tables compare it with exactly 1.0f,
     * 0.667f and 0.5f, so any other value leaves speed-dependent captions unchanged.
     */
    public float speed = 1.0f;
    /**
     * Stays -1 until the first surface is created. 0: the next prepared item is paused at once and
     * state becomes 2. 1: playing with captions ticking. 2: paused. 3: the player was released.
     * pauseVideo, resumeVideo, startFrom and the toggle button each act only on their matching
     * values.
     */
    public int state = -1;
    public HideTagRunnable delayedTask = null;
    /**
     * delayHandler and delayedTask are cancelled in onPause and setPlaylistAndReset.
     */
    public Handler delayHandler = null;
    /**
     * Interrupted if still alive and then dropped in onPause.
     */
    public HandlerThread workerThread = null;
    /**
     * Main-looper handler that every setupProgress call replaces; it runs both progressTicker and
     * playbackTask, so it stays null until an item has been prepared, and the cancel paths
     * null-check it.
     */
    public Handler handler;
    /**
     * Caption ticker: reads the playback position, finds the resource id of the current item, and
     * sets descriptionText from a table keyed by that id, the position and, for some videos,
     * speed. It reschedules itself every 200 ms; it is posted in onPrepared and resumeVideo and
     * removed in pauseVideo, onPause and onDestroy.
     */
    public Runnable progressTicker = new Runnable() {
        @Override
        public final void run() {
            try {
                // With no player, as after surfaceDestroyed or onDestroy, the whole tick is
                // skipped and nothing is rescheduled.
                if (null != mediaPlayer) {
                    // playback position in tenths of a second
                    int currentPos = mediaPlayer.getCurrentPosition() / 100;
                    int rawResId;

                    // isRawResource, set by playVideo, decides which list the index refers to:
                    // playlist in normal mode, alternativePlaylist in switched mode.
                    if (true == isRawResource) {
                        BrushingPlan plan = playlist.get(currentIndex);
                        rawResId = plan.getVideoResId();
                    } else {
                        // In switched mode an index past the end of the alternative list wraps to
                        // 0 and also rewrites currentIndex for the whole fragment; with 4 items
                        // and currentIndex 4 the caption then follows item 0.
                        if (currentIndex >= alternativePlaylist.size()) {
                            currentIndex = 0;
                        }
                        AlternativeVideoItem ep = alternativePlaylist.get(currentIndex);
                        rawResId = ep.getVideoResId();
                    }

                    // Each case group maps position ranges in tenths of a second to an entry of a
                    // string array. Where a range chain has gaps and no final else, positions
                    // inside a gap keep whatever text was set last.
                    switch (rawResId) {
                        // Align table: 0–60 shows entry 0, 80–120 entry 1, 130–160 entry 2,
                        // 170–279 entry 3, and every other position clears the text. For example
                        // 6500 ms gives 65, which lies in the 61–79 gap, so the text is cleared.
                        case R.raw.align_26_v008:
                        case R.raw.align_shita_29_v008: {
                            if (0 <= currentPos && currentPos <= 60) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoAlign)[0]);
                            } else if (80 <= currentPos && currentPos <= 120) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoAlign)[1]);
                            } else if (130 <= currentPos && currentPos <= 160) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoAlign)[2]);
                            } else if (170 <= currentPos && currentPos < 280) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoAlign)[3]);
                            } else {
                                descriptionText.setText("");
                            }
                            break;
                        }
                        // Same layout as the align table, but the second range stops before 120,
                        // so position 120 (12.0 s) clears the text here instead of showing entry
                        // 1.
                        case R.raw.nenten_27_v008:
                        case R.raw.nenten_shita_30_v008: {
                            if (0 <= currentPos && currentPos <= 60) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoNenten)[0]);
                            } else if (80 <= currentPos && currentPos < 120) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoNenten)[1]);
                            } else if (130 <= currentPos && currentPos <= 160) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoNenten)[2]);
                            } else if (170 <= currentPos && currentPos < 280) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoNenten)[3]);
                            } else {
                                descriptionText.setText("");
                            }
                            break;
                        }
                        // Positions 0–179 show entry 0 and 190–279 show entry 1; 180–189, 280 and
                        // above, and negative positions reach the middle branch and clear the
                        // text.
                        case R.raw.yaeba_25_v008:
                        case R.raw.yaeba_shita_28_v008: {
                            if (0 <= currentPos && currentPos < 180) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoYaeba)[0]);
                            } else if (180 == currentPos || 190 > currentPos || currentPos >= 280) {
                                descriptionText.setText("");
                            } else {
                                descriptionText.setText(getResources().getStringArray(R.array.videoYaeba)[1]);
                            }
                            break;
                        }
                        // These hints show only for the first 3 seconds (positions 0–30) and are
                        // cleared after that; a negative position matches neither branch and
                        // leaves the text as it was.
                        case R.raw.awase_ue_right_09_v008:
                        case R.raw.cw_awase_ue_right_21_v008: {
                            if (0 <= currentPos && currentPos <= 30) {
                                descriptionText.setText(getString(R.string.videoAwaseUpRight));
                            } else if (currentPos > 30) {
                                descriptionText.setText("");
                            }
                            break;
                        }
                        case R.raw.awase_shita_left_12_v008:
                        case R.raw.cw_awase_shita_left_24_v008: {
                            if (0 <= currentPos && currentPos <= 30) {
                                descriptionText.setText(getString(R.string.videoAwaseLowLeft));
                            } else if (currentPos > 30) {
                                descriptionText.setText("");
                            }
                            break;
                        }
                        case R.raw.awase_ue_left_10_v013:
                        case R.raw.cw_awase_ue_left_22_v013: {
                            if (0 <= currentPos && currentPos <= 30) {
                                descriptionText.setText(getString(R.string.videoAwaseUpLeft));
                            } else if (currentPos > 30) {
                                descriptionText.setText("");
                            }
                            break;
                        }
                        case R.raw.awase_shita_right_11_v008:
                        case R.raw.cw_awase_shita_right_23_v008: {
                            if (currentPos >= 0 && currentPos <= 30) {
                                descriptionText.setText(getString(R.string.videoAwaseLowRight));
                            } else if (currentPos > 30) {
                                descriptionText.setText("");
                            }
                            break;
                        }
                        // These four resources go through updateAwaseHint, which also checks the
                        // position field of the current playlist item before choosing a hint.
                        case R.raw.tc_awase_bottom_left_58_v001:
                        case R.raw.tc_awase_bottom_right_57_v001:
                        case R.raw.tc_awase_ue_left_56_v001:
                        case R.raw.tc_awase_ue_right_55_v001: {
                            updateAwaseHint(VideoPlayerFragment.this, rawResId, currentPos);
                            break;
                        }
                        // Captions depend on speed because currentPos is media time; at a slower
                        // rate the same media range lasts longer in wall time, and the slower
                        // tables use shifted ranges and add entry 2, which the 1.0f table never
                        // shows.
                        case R.raw.shita_omote_02_v008:
                        case R.raw.tc_shita_omote_48_v001:
                        case R.raw.tc_ue_omote_47_v001:
                        case R.raw.ue_omote_01_v013:
                        case R.raw.r_shita_omote_06_v008:
                        case R.raw.tc_r_shita_omote_52_v001: {
                            // Normal speed: 0–20 entry 0, 30–80 cleared, 90–200 entry 1, 210–260
                            // entry 3. Positions 21–29, 81–89, 201–209 and above 260 match nothing
                            // and keep the previous text.
                            if (1.0f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[0]);
                                } else if (30 <= currentPos && currentPos <= 80) {
                                    descriptionText.setText("");
                                } else if (90 <= currentPos && currentPos <= 200) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[1]);
                                } else if (210 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[3]);
                                }
                            } else if (0.667f == speed) {
                                // Reached only when speed equals the 0.667f literal exactly.
                                // Table: 0–15 entry 0, 70–160 entry 1, 180–220 entry 2, 230–260
                                // entry 3, with 16–69, 161–179 and 221–229 cleared.
                                if (0 <= currentPos && currentPos <= 15) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[0]);
                                } else if (15 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 220) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[2]);
                                } else if (220 < currentPos && currentPos < 230) {
                                    descriptionText.setText("");
                                } else if (230 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[3]);
                                }
                            } else if (0.5f == speed) {
                                // Half speed: like the 0.667f table, but entry 0 lasts to 20,
                                // entry 2 runs 180–230 and entry 3 starts at 235, with 231–234
                                // cleared. For example 12000 ms gives 120, which shows entry 1.
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[0]);
                                } else if (20 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[2]);
                                } else if (230 < currentPos && currentPos < 235) {
                                    descriptionText.setText("");
                                } else if (235 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[3]);
                                }
                            }
                            break;
                        }
                        // Same ranges and array entries as the previous group at every speed,
                        // except that at normal speed 30–80 sets a single space rather than empty
                        // text.
                        case R.raw.r_ue_omote_05_v013:
                        case R.raw.tc_r_ue_omote_51_v001: {
                            if (1.0f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[0]);
                                } else if (30 <= currentPos && currentPos <= 80) {
                                    descriptionText.setText(" ");
                                } else if (90 <= currentPos && currentPos <= 200) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[1]);
                                } else if (210 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[3]);
                                }
                            } else if (0.667f == speed) {
                                if (0 <= currentPos && currentPos <= 15) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[0]);
                                } else if (15 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 220) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[2]);
                                } else if (220 < currentPos && currentPos < 230) {
                                    descriptionText.setText("");
                                } else if (230 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[3]);
                                }
                            } else if (0.5f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[0]);
                                } else if (20 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[2]);
                                } else if (230 < currentPos && currentPos < 235) {
                                    descriptionText.setText("");
                                } else if (235 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[3]);
                                }
                            }
                            break;
                        }
                        // Back-side group: at normal speed entry 2 covers 30–200 in place of entry
                        // 1, and no cleared range sits between entry 0 and entry 2.
                        case R.raw.shita_ura_04_v013:
                        case R.raw.tc_shita_ura_50_v001:
                        case R.raw.tc_ue_ura_49_v001:
                        case R.raw.ue_ura_03_v013:
                        case R.raw.r_ue_ura_07_v013:
                        case R.raw.tc_r_ue_ura_53_v001:
                        case R.raw.r_shita_ura_08_v013:
                        case R.raw.tc_r_shita_ura_54_v001: {
                            if (1.0f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[0]);
                                } else if (30 <= currentPos && currentPos <= 200) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[2]);
                                } else if (210 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[3]);
                                }
                            } else if (0.667f == speed) {
                                // Entry 2 comes first here (70–160) and entry 1 follows (200–230);
                                // position 230 matches the entry 1 range before the entry 3 range,
                                // so entry 3 shows from 231.
                                if (0 <= currentPos && currentPos <= 15) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[0]);
                                } else if (15 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[2]);
                                } else if (160 < currentPos && currentPos < 200) {
                                    descriptionText.setText("");
                                } else if (200 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[1]);
                                } else if (230 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[3]);
                                }
                            } else if (0.5f == speed) {
                                // Half speed: entry 2 at 70–160, cleared 161–199, entry 1 at
                                // 200–230, cleared 231–234, entry 3 at 235–260.
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[0]);
                                } else if (20 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[2]);
                                } else if (160 < currentPos && currentPos < 200) {
                                    descriptionText.setText("");
                                } else if (200 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[1]);
                                } else if (230 < currentPos && currentPos < 235) {
                                    descriptionText.setText("");
                                } else if (235 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoExtraFine_NoWisdomTeeth)[3]);
                                }
                            }
                            break;
                        }
                        // No speed check in this group: 0–20 entry 0, 30–80 entry 1, 120–170 entry
                        // 2, 180–210 entry 3, the gaps between them cleared, and positions above
                        // 210 keep entry 3.
                        case R.raw.shita_omote_exfinev_40_v008:
                        case R.raw.ue_omote_exfinev_39_v008:
                        case R.raw.r_shita_omote_exfinev_44_v008:
                        case R.raw.r_ue_omote_exfinev_43_v008: {
                            if (0 <= currentPos && currentPos <= 20) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[0]);
                            } else if (20 < currentPos && currentPos < 30) {
                                descriptionText.setText("");
                            } else if (30 <= currentPos && currentPos <= 80) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[1]);
                            } else if (80 < currentPos && currentPos < 120) {
                                descriptionText.setText("");
                            } else if (120 <= currentPos && currentPos <= 170) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[2]);
                            } else if (170 < currentPos && currentPos < 180) {
                                descriptionText.setText("");
                            } else if (180 <= currentPos && currentPos <= 210) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[3]);
                            }
                            break;
                        }
                        // Back-side variant of the previous table with shorter middle ranges:
                        // 30–60 entry 1 and 80–130 entry 2, then 131–179 cleared before entry 3 at
                        // 180–210.
                        case R.raw.shita_ura_exfinev_42_v008:
                        case R.raw.ue_ura_exfinev_41_v008:
                        case R.raw.r_shita_ura_exfinev_46_v008:
                        case R.raw.r_ue_ura_exfinev_45_v008: {
                            if (0 <= currentPos && currentPos <= 20) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[0]);
                            } else if (20 < currentPos && currentPos < 30) {
                                descriptionText.setText("");
                            } else if (30 <= currentPos && currentPos <= 60) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[1]);
                            } else if (60 < currentPos && currentPos < 80) {
                                descriptionText.setText("");
                            } else if (80 <= currentPos && currentPos <= 130) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[2]);
                            } else if (130 < currentPos && currentPos < 180) {
                                descriptionText.setText("");
                            } else if (180 <= currentPos && currentPos <= 210) {
                                descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[3]);
                            }
                            break;
                        }
                        // Every chain in the gum care tables ends in an else, so any position
                        // outside the listed ranges, including above 300, clears the text instead
                        // of keeping it.
                        case R.raw.ue_omote_gcv_31_v008:
                        case R.raw.r_ue_omote_gcv_35_v008:
                        case R.raw.shita_omote_gcv_32_v008:
                        case R.raw.r_shita_omote_gcv_36_v008: {
                            // Normal speed skips entry 2: 0–20 entry 0, 90–200 entry 1, 250–300
                            // entry 3. The 0.667f and 0.5f chains below are identical: 0–20,
                            // 70–160, 180–230 and 250–300 for entries 0 to 3.
                            if (1.0f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[0]);
                                } else if (90 <= currentPos && currentPos <= 200) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[1]);
                                } else if (250 <= currentPos && currentPos <= 300) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[3]);
                                } else {
                                    descriptionText.setText("");
                                }
                            } else if (0.667f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[0]);
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[1]);
                                } else if (180 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[2]);
                                } else if (250 <= currentPos && currentPos <= 300) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[3]);
                                } else {
                                    descriptionText.setText("");
                                }
                            } else if (0.5f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[0]);
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[1]);
                                } else if (180 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[2]);
                                } else if (250 <= currentPos && currentPos <= 300) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareFrontSide)[3]);
                                } else {
                                    descriptionText.setText("");
                                }
                            }
                            break;
                        }
                        // Back-side gum care: at normal speed entry 1 covers 30–200; at the slower
                        // speeds entry 1 is 70–160 and entry 2 starts at 200 rather than 180.
                        case R.raw.ue_ura_gcv_33_v008:
                        case R.raw.r_ue_ura_gcv_37_v008:
                        case R.raw.shita_ura_gcv_34_v008:
                        case R.raw.r_shita_ura_gcv_38_v008: {
                            if (1.0f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[0]);
                                } else if (30 <= currentPos && currentPos <= 200) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[1]);
                                } else if (250 <= currentPos && currentPos <= 300) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[3]);
                                } else {
                                    descriptionText.setText("");
                                }
                            } else if (0.667f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[0]);
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[1]);
                                } else if (200 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[2]);
                                } else if (250 <= currentPos && currentPos <= 300) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[3]);
                                } else {
                                    descriptionText.setText("");
                                }
                            } else if (0.5f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[0]);
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[1]);
                                } else if (200 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[2]);
                                } else if (250 <= currentPos && currentPos <= 300) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoGumCareBackSide)[3]);
                                } else {
                                    descriptionText.setText("");
                                }
                            }
                            break;
                        }
                        // Same ranges at all three speeds as the extra fine front group, read from
                        // the videoCleanWhite_NoWisdomTeeth array.
                        case R.raw.cw_shita_omote_14_v008:
                        case R.raw.tc_90_shita_omote_60_v001:
                        case R.raw.cwr_shita_omote_18_v008:
                        case R.raw.tc_90_r_shita_omote_64_v001: {
                            if (1.0f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (30 <= currentPos && currentPos <= 80) {
                                    descriptionText.setText("");
                                } else if (90 <= currentPos && currentPos <= 200) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (210 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            } else if (0.667f == speed) {
                                if (0 <= currentPos && currentPos <= 15) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (15 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 220) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[2]);
                                } else if (220 < currentPos && currentPos < 230) {
                                    descriptionText.setText("");
                                } else if (230 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            } else if (0.5f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (20 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[2]);
                                } else if (230 < currentPos && currentPos < 235) {
                                    descriptionText.setText("");
                                } else if (235 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            }
                            break;
                        }
                        // Same ranges as the previous group; at normal speed 30–80 sets a single
                        // space.
                        case R.raw.cwr_ue_omote_17_v013:
                        case R.raw.tc_90_r_ue_omote_63_v001: {
                            if (1.0f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (30 <= currentPos && currentPos <= 80) {
                                    descriptionText.setText(" ");
                                } else if (90 <= currentPos && currentPos <= 200) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (210 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            } else if (0.667f == speed) {
                                if (0 <= currentPos && currentPos <= 15) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (15 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 220) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[2]);
                                } else if (220 < currentPos && currentPos < 230) {
                                    descriptionText.setText("");
                                } else if (230 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            } else if (0.5f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (20 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[2]);
                                } else if (230 < currentPos && currentPos < 235) {
                                    descriptionText.setText("");
                                } else if (235 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            }
                            break;
                        }
                        // Same ranges and entries as the clean white front group above.
                        case R.raw.cw_ue_omote_13_v013:
                        case R.raw.tc_90_ue_omote_59_v001: {
                            if (1.0f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (30 <= currentPos && currentPos <= 80) {
                                    descriptionText.setText("");
                                } else if (90 <= currentPos && currentPos <= 200) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (210 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            } else if (0.667f == speed) {
                                if (0 <= currentPos && currentPos <= 15) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (15 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 220) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[2]);
                                } else if (220 < currentPos && currentPos < 230) {
                                    descriptionText.setText("");
                                } else if (230 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            } else if (0.5f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (20 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (160 < currentPos && currentPos < 180) {
                                    descriptionText.setText("");
                                } else if (180 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[2]);
                                } else if (230 < currentPos && currentPos < 235) {
                                    descriptionText.setText("");
                                } else if (235 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            }
                            break;
                        }
                        // Same ranges as the extra fine back-side group, including entry 2 shown
                        // before entry 1 at the slower speeds.
                        case R.raw.cw_shita_ura_16_v013:
                        case R.raw.tc_90_shita_ura_62_v001:
                        case R.raw.cw_ue_ura_15_v013:
                        case R.raw.tc_90_ue_ura_61_v001:
                        case R.raw.cwr_shita_ura_20_v013:
                        case R.raw.tc_90_r_shita_ura_66_v001:
                        case R.raw.cwr_ue_ura_19_v013:
                        case R.raw.tc_90_r_ue_ura_65_v001: {
                            if (1.0f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (30 <= currentPos && currentPos <= 200) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[2]);
                                } else if (210 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            } else if (0.667f == speed) {
                                if (0 <= currentPos && currentPos <= 15) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (15 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[2]);
                                } else if (160 < currentPos && currentPos < 200) {
                                    descriptionText.setText("");
                                } else if (200 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (230 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            } else if (0.5f == speed) {
                                if (0 <= currentPos && currentPos <= 20) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[0]);
                                } else if (20 < currentPos && currentPos < 70) {
                                    descriptionText.setText("");
                                } else if (70 <= currentPos && currentPos <= 160) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[2]);
                                } else if (160 < currentPos && currentPos < 200) {
                                    descriptionText.setText("");
                                } else if (200 <= currentPos && currentPos <= 230) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[1]);
                                } else if (230 < currentPos && currentPos < 235) {
                                    descriptionText.setText("");
                                } else if (235 <= currentPos && currentPos <= 260) {
                                    descriptionText.setText(getResources().getStringArray(R.array.videoCleanWhite_NoWisdomTeeth)[3]);
                                }
                            }
                            break;
                        }
                        // Any resource id without a table shows no caption.
                        default: {
                            descriptionText.setText("");
                            break;
                        }
                    }
                    // Reached only when the player exists and nothing threw, so a missing player
                    // or a failing tick ends the loop until onPrepared or resumeVideo posts it
                    // again. At 200 ms per tick the position advances about 2 tenths per tick at
                    // speed 1.0.
                    handler.postDelayed(this, 200);
                }
            } catch (Exception e) {
                // Any failure, such as an index outside its list or getResources on a fragment no
                // longer attached, clears the caption and skips the reschedule.
                descriptionText.setText("");
            }
        }
    };
    /**
     * Set from the host in onAttach and cleared in onDetach; every call site null-checks it, and
     * skipTrack replays the new item only when it is set.
     */
    public OnPlayerEventListener listener;
    /**
     * Index into playlist or alternativePlaylist, depending on isRawResource; changed by
     * skipTrack, playVideo, startFrom, startPlayback and the wrap in the caption ticker.
     */
    public int currentIndex = 0;
    public SurfaceView surfaceView;
    public ProgressBar progressBar;
    /**
     * Prev and next are hidden and made unclickable at the ends of the list by skipTrack and by
     * the video tap handler.
     */
    public ImageView prevButton, toggleButton, nextButton;
    /**
     * descriptionText carries the timed captions and description2Text a fixed string set in
     * onCreateView; showDescription switches which one is visible.
     */
    public TextView descriptionText;
    public TextView description2Text;
    /**
     * Set by setSpeed2; when false setupProgress fixes the progress maximum at 120000, when true
     * the maximum comes from the current alternative item.
     */
    public boolean useTimer = false;
    /**
     * Milliseconds of finished items before the current one. Completion and forward skips add the
     * player's duration, backward skips subtract the plan's stored duration, and resetViews,
     * setSpeed2 and a skip back from the first item zero it.
     */
    public int elapsedOffset = 0;
    public boolean isRawResource = true;
    /**
     * Progress updater created and posted by setupProgress, and removed from handler on skip,
     * completion, pause and playlist resets.
     */
    public ProgressUpdater playbackTask;
    public List<AlternativeVideoItem> alternativePlaylist;
    /**
     * In auto mode (the isBleUse preference, default true) taps on the video are ignored until
     * this is set by a button press or by startPlayback passing the end of the list.
     */
    public boolean userTouched = false;
    /**
     * Cleared when the playlist is switched or the session is reset.
     */
    public boolean videoPlaying = false;
    /**
     * The pressed-state view, its text and the angle error image are set back to hidden or to no
     * background by resetViews.
     */
    public View pressedStateView;
    public TextView pressedStateText;
    public View angleErrorView;
    /**
     * hideControlsTask is posted on a fresh main-looper handler on each tap of the video, after
     * the previous one is removed, and is cancelled in onPause.
     */
    public Handler controlHandler = null;
    public BlinkRunnable hideControlsTask = null;

    /**
     * Sets the hint for the four tc_awase videos from the position field of the playlist item at
     * currentIndex. Position values 0 or 3 and 1 or 2 go through separate switches, each showing
     * the matching hint for offsets 0–30 and clearing it above 30; any other position value, or a
     * negative offset, leaves the text as it was. It reads playlist even in switched mode, and an
     * index out of range throws into the ticker's catch, which clears the caption.
     */
    public static void updateAwaseHint(VideoPlayerFragment f, int videoId, int offset) {
        int type = f.playlist.get(f.currentIndex).position;
        if (type == 0 || type == 3) {
            switch (videoId) {
                case R.raw.tc_awase_bottom_left_58_v001:
                    if (offset >= 0 && offset <= 30) {
                        f.descriptionText.setText(f.getString(R.string.videoAwaseLowLeft));
                    } else if (offset > 30) {
                        f.descriptionText.setText("");
                    }
                    break;
                case R.raw.tc_awase_bottom_right_57_v001:
                    if (offset >= 0 && offset <= 30) {
                        f.descriptionText.setText(f.getString(R.string.videoAwaseLowRight));
                    } else if (offset > 30) {
                        f.descriptionText.setText("");
                    }
                    break;
                case R.raw.tc_awase_ue_left_56_v001:
                    if (offset >= 0 && offset <= 30) {
                        f.descriptionText.setText(f.getString(R.string.videoAwaseUpLeft));
                    } else if (offset > 30) {
                        f.descriptionText.setText("");
                    }
                    break;
                case R.raw.tc_awase_ue_right_55_v001:
                    if (offset >= 0 && offset <= 30) {
                        f.descriptionText.setText(f.getString(R.string.videoAwaseUpRight));
                    } else if (offset > 30) {
                        f.descriptionText.setText("");
                    }
                    break;
                default:
                    break;
            }
        } else if (type == 1 || type == 2) {
            switch (videoId) {
                case R.raw.tc_awase_bottom_left_58_v001: {
                    if (offset >= 0 && offset <= 30) {
                        f.descriptionText.setText(f.getString(R.string.videoAwaseLowLeft));
                    } else if (offset > 30) {
                        f.descriptionText.setText("");
                    }
                    break;
                }
                case R.raw.tc_awase_bottom_right_57_v001: {
                    if (offset >= 0 && offset <= 30) {
                        f.descriptionText.setText(f.getString(R.string.videoAwaseLowRight));
                    } else if (offset > 30) {
                        f.descriptionText.setText("");
                    }
                    break;
                }
                case R.raw.tc_awase_ue_left_56_v001: {
                    if (offset >= 0 && offset <= 30) {
                        f.descriptionText.setText(f.getString(R.string.videoAwaseUpLeft));
                    } else if (offset > 30) {
                        f.descriptionText.setText("");
                    }
                    break;
                }
                case R.raw.tc_awase_ue_right_55_v001: {
                    if (offset >= 0 && offset <= 30) {
                        f.descriptionText.setText(f.getString(R.string.videoAwaseUpRight));
                    } else if (offset > 30) {
                        f.descriptionText.setText("");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sets the progress bar maximum and starts the progress updater. Without the timer the maximum
     * is 120000; with it, an item with rangeStart set and rangeEnd -1 uses the media duration, and
     * any other item gets 84000. Exceptions here, such as a null alternative list, are swallowed
     * and leave the maximum as it was. Each call replaces handler with a new main-looper handler
     * and posts a new ProgressUpdater.
     */
    public static void setupProgress(VideoPlayerFragment f) {
        // initialize progress bar
        if (false == f.useTimer) {
            f.progressBar.setMax(120000);
        } else {
            try {
                // For such an item the bar restarts at 0 and spans the media duration, for example
                // 45000 for a 45 s video.
                if (f.alternativePlaylist.get(f.currentIndex).rangeStart != -1 && f.alternativePlaylist.get(f.currentIndex).rangeEnd == -1) {
                    f.elapsedOffset = 0;
                    f.progressBar.setProgress(0);
                    f.progressBar.setMax(mediaPlayer.getDuration());
                } else {
                    // The 84000 maximum is applied only when it changes, so consecutive items of
                    // that kind keep the progress and elapsedOffset already built up.
                    if (f.progressBar.getMax() != 84000) {
                        f.elapsedOffset = 0;
                        f.progressBar.setProgress(0);
                        f.progressBar.setMax(84000);
                    }
                }
            } catch (Exception e) {
            }
        }
        f.progressBar.getMax();
        f.handler = new Handler(Looper.getMainLooper());
        f.playbackTask = new ProgressUpdater(f);
        f.handler.post(f.playbackTask);
    }

    /**
     * Moves one item forward or back in playlist and plays it. index is checked against the ends
     * while currentIndex is the value stepped, so callers pass currentIndex. At either end the
     * matching button is hidden and nothing else changes. Otherwise the progress updater is
     * removed, the player reset, and the new item loaded in normal mode, which sets
     * alternativePlaylist to null.
     */
    public static void skipTrack(VideoPlayerFragment f, int index, boolean positive) {
        // reset Play / Pause Icon.
        f.toggleButton.setImageResource(R.drawable.btn_pause);
        // ensure we don't get started if we haven't any data available.
        if (null == f.playlist || f.playlist.isEmpty()) {
            return;
        }
        int newIndex = f.currentIndex;
        if (positive) {
            // With 5 items, index 4 reaches this branch and hides next, while index 3 steps to 4.
            if (index >= f.playlist.size() - 1) {
                // disable next button if end reached
                f.nextButton.setVisibility(View.INVISIBLE);
                f.nextButton.setClickable(false);
                return;
            }
            newIndex++;
            f.currentIndex = newIndex;
            // The length added comes from the player for the item being left, while a backward
            // skip subtracts the stored duration of the item being returned to.
            f.elapsedOffset += mediaPlayer.getDuration();

            mediaPlayer.getDuration();
            if (null != f.listener) {
                f.listener.onNext(f.currentIndex);
            }
        } else {
            if (index <= 0) {
                // disable previous button if beginning reached
                f.elapsedOffset = 0;
                f.prevButton.setVisibility(View.INVISIBLE);
                f.prevButton.setClickable(false);
                return;
            }
            newIndex--;
            f.currentIndex = newIndex;
            // The duration taken off is that of the item returned to: stepping back from index 3
            // subtracts the duration of index 2.
            if (f.currentIndex >= 0 && f.currentIndex < f.playlist.size()) {
                f.elapsedOffset -= f.playlist.get(f.currentIndex).duration; // update elapsed offset by previous track duration
            }
            mediaPlayer.getDuration();
            if (null != f.listener) {
                f.listener.onPrevious(f.currentIndex);
            }
        }
        // Playback restarts only when a listener is attached; without one the player is left reset
        // and idle.
        if (null != mediaPlayer) {
            if (null != f.handler) {
                f.handler.removeCallbacks(f.playbackTask);
            }
            mediaPlayer.reset();
            if (null != f.listener) {
                f.playVideo(f.currentIndex, false, null);
            }
        }
    }

    /**
     * Loads the item at index from the list chosen by switchedMode, sets isRawResource to match,
     * and prepares it synchronously. Up to three attempts are made: an IOException,
     * IllegalStateException or other exception resets the player and retries, while an index
     * outside the list resets and returns at once. With no player it returns without loading, so
     * surfaceCreated must have run. The list argument replaces alternativePlaylist even in normal
     * mode, where callers pass null.
     */
    public final void playVideo(int index, boolean switchedMode, List<AlternativeVideoItem> alternativeList) {
        currentIndex = index;
        alternativePlaylist = alternativeList;
        boolean forAlternative = switchedMode;

        for (int i = 0; i < 3; i++) {
            try {
                Uri videoUri = null;
                if (forAlternative) {
                    isRawResource = false;
                    String info = "android.resource://" + getActivity().getPackageName() + "/raw/" + alternativePlaylist.get(index).videoName;
                    videoUri = Uri.parse(info);
                } else {
                    isRawResource = true;
                    String info = "android.resource://" + getActivity().getPackageName() + "/raw/" + this.playlist.get(index).videoName;
                    videoUri = Uri.parse(info);
                }

                videoUri.toString();

                if (null == mediaPlayer) {
                    return;
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getActivity().getApplicationContext(), videoUri);
                // Playback params set before prepare do not change the player's state; the stored
                // speed is applied in onPrepared.
                PlaybackParams params = new PlaybackParams();
                params.setSpeed(1.001f);
                mediaPlayer.setPlaybackParams(params);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public final void onPrepared(MediaPlayer paramMediaPlayer) {
                        // A non-zero speed passed to setPlaybackParams on a prepared player also
                        // makes it play, so the hold case below has to pause after it.
                        mediaPlayer.start();
                        PlaybackParams params = new PlaybackParams();
                        params.setSpeed(speed);
                        mediaPlayer.setPlaybackParams(params);

                        // State 0 means load but hold: the item is paused, state becomes 2, the
                        // progress bar is set up, and the caption ticker is removed so the caption
                        // keeps its current text.
                        if (0 == state) {
                            mediaPlayer.pause();
                            state = 2;
                            VideoPlayerFragment.setupProgress(VideoPlayerFragment.this);
                            handler.removeCallbacks(progressTicker);
                            return;
                        }

                        // Any other state is taken as a request to play, so the caption ticker
                        // starts.
                        state = 1;
                        VideoPlayerFragment.setupProgress(VideoPlayerFragment.this);
                        handler.post(progressTicker);
                    }
                });
                // Success ends the retry loop; the prepared listener drives everything after this
                // point.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                if (null != mediaPlayer) {
                    mediaPlayer.reset();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                try {
                    if (null != mediaPlayer) {
                        mediaPlayer.reset();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (IndexOutOfBoundsException e) {
                // A bad index fails the same way on every attempt, so this case returns after the
                // reset instead of retrying.
                e.printStackTrace();
                if (null != mediaPlayer) {
                    mediaPlayer.reset();
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (null != mediaPlayer) {
                    mediaPlayer.reset();
                }
            }
        }
    }

    /**
     * Restores playback from MainActivity: list, index and seek position come from it, and whether
     * to play or hold comes from playState in auto mode or from the playing flag otherwise. When
     * playing it also starts the timer card on the same index and list. The item is then loaded
     * and the player seeks to the saved position, clamped below the duration.
     */
    public final void startPlayback() {
        MainActivity a = (MainActivity) getActivity();
        if (null == a) {
            return;
        }

        // playlist is replaced by the activity's currentList on every restore.
        playlist = a.currentList;
        currentIndex = a.getCurrentCount();
        long seekPos = a.progressState.seekPosition;
        // The preference defaults to true, so auto mode applies when it was never written.
        boolean isAutoModeOn = ApplicationCustom.prefs.getBoolean("isBleUse", true);
        int touchCount;

        if (isAutoModeOn) {
            touchCount = a.progressState.playState;
        } else {
            touchCount = a.progressState.playing ? 1 : 0;
        }

        // isAdvancing selects switched mode, in which the activity's routineList supplies the
        // videos and elapsedOffset is left as it was.
        boolean isSequence = MainActivity.isAdvancing;

        // An index at or past the end lets taps through and reloads the list from item 0 via
        // setPlaylistAndReset, which sets state back to 0, so the 3 written here does not last.
        if (currentIndex >= playlist.size()) {
            state = 3;
            userTouched = true;
            setPlaylistAndReset(playlist);
            return;
        }

        if (isSequence) {
            alternativePlaylist = a.routineList;
        } else {
            alternativePlaylist = null;
            elapsedOffset = 0;
            // Normal mode rebuilds elapsedOffset from the stored durations of earlier items: with
            // durations 30000 and 45000 and index 2 it becomes 75000.
            for (int i = 0; i < currentIndex; i++) {
                elapsedOffset += playlist.get(i).duration;
            }
        }

        // A count of 0 leaves state 0, so onPrepared holds the item paused; any other value plays
        // it.
        if (0 == touchCount) {
            state = 0;
        } else {
            state = 1;

            int index = currentIndex;
            List<BrushingPlan> p = playlist;
            List<AlternativeVideoItem> a2 = alternativePlaylist;
            // The timer card receives the same index and list that playVideo is about to load, the
            // alternative list when one is in use.
            TimerCardFragment f = a.getSuggestionCardFragment();
            if (null != f) {
                if (null == a2) {
                    f.startBrushingTicker(index, p);
                } else {
                    f.playDrivingPlan(index, a2);
                }
            }
        }

        playVideo(currentIndex, isSequence, alternativePlaylist);

        // A saved position at or beyond the duration is clamped: with a duration of 28000 and a
        // saved 30000, the seek goes to 27999.
        int duration = mediaPlayer.getDuration();
        if (seekPos >= duration) {
            mediaPlayer.seekTo(duration - 1, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo(seekPos, MediaPlayer.SEEK_CLOSEST);
        }
    }

    /**
     * Binds the views, registers for surface events, loads the activity's list, and wires the
     * click handlers. No player is made here; it appears when surfaceCreated fires.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_player, container, false);

        pressedStateView = v.findViewById(R.id.video_pressed_state);
        pressedStateText = (TextView) v.findViewById(R.id.video_pressed_state_text);
        angleErrorView = v.findViewById(R.id.img_angle_err);
        progressBar = (ProgressBar) v.findViewById(R.id.video_progress);
        descriptionText = (TextView) v.findViewById(R.id.video_description);
        description2Text = (TextView) v.findViewById(R.id.video_description2);
        surfaceView = (SurfaceView) v.findViewById(R.id.video_surface_view);
        surfaceMask = (LinearLayout) v.findViewById(R.id.video_surface_mask);
        prevButton = (ImageView) v.findViewById(R.id.video_fragment_prev);
        toggleButton = (ImageView) v.findViewById(R.id.video_fragment_toggle);
        nextButton = (ImageView) v.findViewById(R.id.video_fragment_next);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        MainActivity a = (MainActivity) getActivity();
        if (null != a) {
            playlist = a.currentList;
            setPlaylistAndReset(playlist);
        }
        description2Text.setText(R.string.brush_recture);

        // A tap on the video shows the control overlay. Prev is hidden on the first item and next
        // on the last; with a single item only prev is hidden, because the first test wins.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isAutoModeOn = ApplicationCustom.prefs.getBoolean("isBleUse", true);
                if (isAutoModeOn && !userTouched) {
                    return;
                }
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setClickable(true);
                prevButton.setVisibility(View.VISIBLE);
                prevButton.setClickable(true);

                if (0 == currentIndex) {
                    prevButton.setVisibility(View.INVISIBLE);
                    prevButton.setClickable(false);
                } else if (currentIndex == (playlist.size() - 1)) {
                    nextButton.setVisibility(View.INVISIBLE);
                    nextButton.setClickable(false);
                }
                // The toggle shows pause while playing (state 1) and play in every other state.
                toggleButton.setImageResource(1 == state ? R.drawable.btn_pause : R.drawable.btn_play);
                surfaceMask.setVisibility(View.VISIBLE);

                if (null != controlHandler) {
                    controlHandler.removeCallbacks(hideControlsTask);
                }
                // The pending hide task is removed before a new handler and BlinkRunnable are
                // posted, so repeated taps keep one task at a time.
                controlHandler = new Handler(Looper.getMainLooper());
                controlHandler.post(hideControlsTask = new BlinkRunnable(VideoPlayerFragment.this));
            }
        });

        surfaceMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the overlay hides it without touching playback.
                surfaceMask.setVisibility(View.INVISIBLE);
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sets userTouched, which lets video taps through in auto mode, and
                // hides the overlay after acting.
                userTouched = true;
                if (null != mediaPlayer) {
                    skipTrack(VideoPlayerFragment.this, currentIndex, false);
                }
                surfaceMask.setVisibility(View.INVISIBLE);
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTouched = true;
                // Only states 1 and 2 toggle; in states -1, 0 or 3 a press just hides the overlay.
                if (1 == state) {
                    pauseVideo();
                    toggleButton.setImageResource(R.drawable.btn_play);
                    if (null != listener) {
                        listener.onPaused2();
                    }
                } else if (2 == state) {
                    // Resuming switches from the second description view back to the caption view
                    // before playback restarts.
                    showDescription(true);
                    resumeVideo();
                    toggleButton.setImageResource(R.drawable.btn_pause);
                    if (null != listener) {
                        listener.onResumed(currentIndex);
                    }
                }
                surfaceMask.setVisibility(View.INVISIBLE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTouched = true;
                skipTrack(VideoPlayerFragment.this, currentIndex, true);
                surfaceMask.setVisibility(View.INVISIBLE);
            }
        });
        return v;
    }

    /**
     * Releases the shared player if surfaceDestroyed has not already done so, marks state 3 and
     * stops the caption ticker.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
            state = 3;
            handler.removeCallbacks(progressTicker);
        }
    }

    /**
     * Dropping the listener keeps player events from reaching a host the fragment is no longer
     * attached to.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        if (null != listener) {
            listener = null;
        }
    }

    /**
     * Cancels every scheduled task and interrupts the worker thread. The player is not paused
     * here; the caption and progress tasks stay stopped until onPrepared or resumeVideo posts them
     * again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (null != handler) {
            handler.removeCallbacks(playbackTask);
            handler.removeCallbacks(progressTicker);
        }
        if (null != delayHandler) {
            delayHandler.removeCallbacks(delayedTask);
        }
        if (null != workerThread) {
            if (workerThread.isAlive()) {
                workerThread.interrupt();
            }
            workerThread = null;
        }
        if (null != controlHandler) {
            controlHandler.removeCallbacks(hideControlsTask);
        }
    }

    /**
     * Creates the shared player bound to this surface with state 0, so the first item loads held.
     * The views are reset before any item is loaded.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        state = 0;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);

        // Fits the video inside the surface keeping its aspect ratio: height follows the surface
        // width unless that exceeds the surface height, in which case height is capped and width
        // scaled. A 1080x800 surface with 1920x1080 video becomes 1080x607; a 1080x500 surface
        // becomes 888x500.
        MediaPlayer.OnVideoSizeChangedListener sizeChangedListenenr = new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int dw, int dh) {
                if (null != mp) {
                    ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                    int vHeight = surfaceView.getWidth() * dh / dw;
                    if (surfaceView.getHeight() < vHeight) {
                        layoutParams.height = surfaceView.getHeight();
                        layoutParams.width = surfaceView.getHeight() * dw / dh;
                    } else {
                        layoutParams.height = vHeight;
                        layoutParams.width = surfaceView.getWidth();
                    }
                    surfaceView.setLayoutParams(layoutParams);
                }
            }
        };
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListenenr);

        resetViews();

        MainActivity a = (MainActivity) getActivity();

        if (a == null) {
            return;
        }

        // firstStart selects a fresh start at index 0 through startFrom; otherwise startPlayback
        // restores the saved index and position.
        if (a.brushingMonitor.firstStart) {
            startFrom(0, false, null);
        } else {
            startPlayback();
        }
    }

    /**
     * Only a playing item (state 1) is paused, and the caption ticker stops so the caption freezes
     * on its current text.
     */
    public final void pauseVideo() {
        if (1 == state) {
            state = 2;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            handler.removeCallbacks(progressTicker);
        }
    }

    /**
     * Only a paused item (state 2) resumes, and the caption ticker is posted again.
     */
    public final void resumeVideo() {
        if (2 == state) {
            state = 1;
            mediaPlayer.start();
            handler.post(progressTicker);
        }
    }

    /**
     * Errors from a player other than the current one are ignored. For the current one the player
     * is reset, the list reloaded from index 0, and startPlayback restores the saved position;
     * failures along the way are swallowed. Returning true marks the error handled, so MediaPlayer
     * does not also call onCompletion.
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            if (null != mediaPlayer) {
                try {
                    mediaPlayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                setPlaylistAndReset(playlist);
                startPlayback();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * The host becomes the listener only when it implements OnPlayerEventListener; otherwise
     * listener stays null and every callback is skipped.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPlayerEventListener) {
            listener = (OnPlayerEventListener) context;
        }
    }

    /**
     * Sets the drawable behind the pressed-state view; resetViews clears it back to no background.
     */
    public final void setBackgroundRes(int resourceId) {
        pressedStateView.setBackground(getActivity().getDrawable(resourceId));
    }

    /**
     * Stores the new rate and timer mode and zeroes elapsedOffset. The rate reaches the player
     * only when it differs from the current one, and because a non-zero speed makes a prepared
     * player play, a paused item (state 2) is paused again. Without a player the value is kept for
     * onPrepared.
     */
    public final void setSpeed2(float newSpeed, boolean timer) {
        elapsedOffset = 0;
        useTimer = timer;
        if (null != mediaPlayer) {
            if (speed != newSpeed) {
                try {
                    PlaybackParams params = new PlaybackParams();
                    params.setSpeed(newSpeed);
                    mediaPlayer.setPlaybackParams(params);

                    if (2 == state) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        speed = newSpeed;
    }

    /**
     * true shows the caption view and hides the second description; false does the reverse.
     * INVISIBLE keeps both views' layout space.
     */
    public final void showDescription(Boolean show) {
        if (show) {
            descriptionText.setVisibility(TextView.VISIBLE);
            description2Text.setVisibility(TextView.INVISIBLE);
        } else {
            descriptionText.setVisibility(TextView.INVISIBLE);
            description2Text.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Acts by state: 0 loads the item at index, 2 resumes the current item, and any other state
     * only updates currentIndex. The list parameter shadows the field and is passed to playVideo
     * as the alternative list.
     */
    public final void startFrom(int index, boolean switchedMode, List<AlternativeVideoItem> playlist) {
        int stateTemp = state;

        currentIndex = index;
        if (0 == stateTemp) {
            playVideo(index, switchedMode, playlist);
        } else if (2 == stateTemp) {
            resumeVideo();
        }
    }

    /**
     * No work is done on surface format or size changes.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * The player is detached from the surface before release, and state 3 keeps pause and resume
     * from acting. A later surfaceCreated builds a new player.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder arg0) {
        if (null != mediaPlayer) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
            state = 3;
        }
    }

    /**
     * Adds the finished item's length to elapsedOffset, stops the progress updater, and swaps in a
     * fresh unprepared player on the same surface. Loading the next item is left to the listener's
     * onCompleted, and state is not changed.
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // mp is the player that finished, so its duration is the length of the item just played.
        elapsedOffset += mp.getDuration();

        if (null != handler) {
            handler.removeCallbacks(playbackTask);
        }

        // The old player is reset and released rather than reused, and the replacement is bound to
        // the current surfaceHolder.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);

        if (null != listener) {
            listener.onCompleted();
        }
    }

    /**
     * Replaces the main list and restarts it from index 0 held paused. With a player the load
     * happens at once; without one the fragment re-registers for surface events so surfaceCreated
     * does the loading. Views and elapsedOffset are reset at the end, after the load.
     */
    public final void setPlaylistAndReset(List<BrushingPlan> playlist) {
        if (null != delayHandler) {
            delayHandler.removeCallbacks(delayedTask);
        }
        if (null != handler) {
            handler.removeCallbacks(playbackTask);
        }
        state = 0;

        this.playlist = playlist;

        // startFrom sees the state 0 written just above, so it calls playVideo for item 0 in
        // normal mode.
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            startFrom(0, false, null);
        } else {
            // Fetching the holder again and re-adding the callback lets surfaceCreated build the
            // player once the surface exists.
            surfaceHolder = null;
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
        resetViews();
    }

    /**
     * Empties the progress bar, shows entry 0 of videoExtraFinePoint as the caption, hides the
     * pressed-state text and angle error image, clears the background and zeroes elapsedOffset.
     */
    public final void resetViews() {
        progressBar.setProgress(0);
        descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[0]);
        pressedStateText.setVisibility(TextView.INVISIBLE);
        angleErrorView.setVisibility(View.INVISIBLE);
        elapsedOffset = 0;

        pressedStateView.setBackground(null);
    }

    /**
     * Replaces the alternative list and restarts it from index 0 in switched mode. State is forced
     * to 0 unless it is still -1, so before the first surface exists the initial value is kept.
     */
    public final void setPlaylist(List<AlternativeVideoItem> playlist) {
        if (null != handler) {
            handler.removeCallbacks(playbackTask);
        }
        if (state != -1) {
            state = 0;
        }
        alternativePlaylist = playlist;
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            MainActivity activity = (MainActivity) getActivity();
            // The activity's static brushingIndex and sequenceIndex are zeroed together, but only
            // when brushingIndex is non-zero.
            if (null != activity && 0 != MainActivity.brushingIndex) {
                MainActivity.brushingIndex = 0;
                MainActivity.sequenceIndex = 0;
            }
            startFrom(0, true, alternativePlaylist);
            currentIndex = 0;
        } else {
            surfaceHolder = null;
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
        progressBar.setProgress(0);
        descriptionText.setText(getResources().getStringArray(R.array.videoExtraFinePoint)[0]);
    }

    /**
     * Host callbacks: onNext and onPrevious receive the index after a skip, onResumed the current
     * index, and onPaused2 and onCompleted carry no data.
     */
    public interface OnPlayerEventListener {
        void onCompleted();

        void onResumed(int nextIndex);

        void onNext(int nextIndex);

        void onPaused2();

        void onPrevious(int nextIndex);
    }
}
