/*
 * Plays bundled lecture videos from raw resources in a VideoView, beside a list of titles,
 * thumbnails and durations, for two sets of five videos that a radio group switches between. The
 * arrays mThumbnails, mVideoUris and mVideoNames point at whichever set is active, and the
 * adapter, click handlers and progress ticker all read them through mCurrentVideo. Playback state
 * lives in mIsPlaying and mTransitioning, and a main-thread Handler repeatedly posts
 * mProgressTicker to move the seek bar. When a video finishes, or is left before finishing, a
 * per-video count in preferences is incremented and all ten counts are posted through
 * WebApiManager. mWatchRecorded keeps a finished video from being counted again when the user then
 * leaves it.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;
import app.listeners.LectureVideosCloseListener;
import preference.PreferenceStore;
import profile.UserProfileKey;

import com.panasonic.oraldoltz.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts;

/**
 * Listens to its own radio group, so changing the checked tab swaps the active video set and
 * restarts playback from the first item.
 */
public class LectureVideosActivity extends androidx.appcompat.app.AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    // 動画再生コンポーネント
    public VideoView mVideoView = null;
    /**
     * Overlay shown over the video while playback is paused or finished, and hidden while it
     * plays.
     */
    public RelativeLayout mVideoMask;
    public Button mPlayButton;
    public SeekBar mSeekBar;

    // 動画タイトルリスト
    public ListView mVideoList;

    // ラジオグループ
    public RadioGroup mRadioGroup;
    public RadioButton mLectureExfineRadio = null;
    public RadioButton mLecturePointRadio = null;

    /**
     * Active set: these three arrays always refer to either the Fine arrays or the CW arrays
     * below, which are parallel by index. The two thumbnail arrays share the same drawables at
     * positions 2 and 4.
     */
    public Drawable[] mThumbnails;
    public Uri[] mVideoUris;
    public String[] mVideoNames;

    // フラグ管理
    public Boolean mIsPlaying = false;
    /**
     * True only during the completion handler's reset sequence; the touch and play-button handlers
     * return early while it is set.
     */
    public Boolean mTransitioning = false;

    // 進捗更新用ハンドラ
    public Handler mProgressHandler = new Handler(Looper.getMainLooper());
    /**
     * Duration in milliseconds of the current video, used as the seek bar maximum; it is 0 when
     * the retriever could not read it.
     */
    public int mCurrentVideoDuration = 0;

    /**
     * Position of the playing video in the active set, 0 to 4; it also selects which list row's
     * thumbnail mask gets updated.
     */
    public int mCurrentVideo = 0;
    public Uri mCurrentVideoUri = null;
    /**
     * Playback position in milliseconds, captured in onPause and restored in onResume when
     * playback was stopped.
     */
    public int mSavedPosition = 0;
    public Drawable[] mExFineThumbnails = null;
    public Drawable[] mPointThumbnails = null;
    public Uri[] mExFineVideoUris = null;
    public Uri[] mPointVideoUris = null;
    public String[] mExFineVideoNames = null;
    public String[] mPointVideoNames = null;
    /**
     * Set when a video plays to completion, so leaving it afterwards does not increment its count
     * again; it is cleared when another video is chosen.
     */
    public boolean mWatchRecorded = false;

    /**
     * Ten count keys in movie-index order: the first five match the Fine videos and the last five
     * the CW videos, so getMovieIndex values 1 to 10 map to entries 0 to 9.
     */
    public final ArrayList<UserProfileKey> mLectureCountKeys = new ArrayList<UserProfileKey>(Arrays.asList(
            UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_1,
            UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_2,
            UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_1,
            UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_2,
            UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_URA_1,
            UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_1,
            UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_2,
            UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_1,
            UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_2,
            UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_URA_1
    ));

    // ------------------------------------------------------------------------
    // オーバーライドメソッド
    // ------------------------------------------------------------------------
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the two tabs leaves the active set unchanged, but the code below still
        // restarts that set's first video.
        switch (checkedId) {
            case R.id.lecture_ex_fine:
                mThumbnails = mExFineThumbnails;
                mVideoUris = mExFineVideoUris;
                mVideoNames = mExFineVideoNames;
                mVideoList.setAdapter(new VideoListAdapter(this, mVideoUris));
                mLectureExfineRadio.setTextColor(ContextCompat.getColor(this, R.color.main1));
                mLecturePointRadio.setTextColor(ContextCompat.getColor(this, R.color.sub5));
                break;
            case R.id.lecture_point:
                mThumbnails = mPointThumbnails;
                mVideoUris = mPointVideoUris;
                mVideoNames = mPointVideoNames;
                mVideoList.setAdapter(new VideoListAdapter(this, mVideoUris));
                mLectureExfineRadio.setTextColor(ContextCompat.getColor(this, R.color.sub5));
                mLecturePointRadio.setTextColor(ContextCompat.getColor(this, R.color.main1));
                break;
            default:
                break;
        }

        // A new tab starts fresh at item 0; the previous video's count is not posted on this path.
        mWatchRecorded = false;
        mVideoList.setItemChecked(0, true);
        mCurrentVideoUri = mVideoUris[0];
        mCurrentVideo = 0;
        mCurrentVideoDuration = getVideoDuration(mCurrentVideoUri, this);
        mVideoView.setVideoURI(mCurrentVideoUri);
        mVideoView.start();
        mIsPlaying = true;
        mVideoMask.setVisibility(View.GONE);
        mProgressHandler.post(mProgressTicker);

        // The event value is a tab prefix plus the 1-based item number, e.g. "LEC_START_FINE_1"
        // after switching to Fine; with no checked tab only the number is sent.
        String page = "";

        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.lecture_ex_fine:
                page += "LEC_START_FINE_";
                break;
            case R.id.lecture_point:
                page += "LEC_START_CW_";
                break;
            default:
                break;
        }

        AnalyticsTracker.getInstance(this.getApplicationContext()).logEvent("KIND_OF_LECTURE_MOVIE_DT52", page + String.valueOf(mCurrentVideo + 1));
    }

    /**
     * Builds both video sets, starts the first Fine video at once, then wires the seek bar,
     * completion, error, touch, play-button and scroll handlers, and logs the start event.
     * Playback starts before mRadioGroup is assigned, so nothing on that first start path may read
     * the radio group.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_videos);

        // ヘッダー
        HeaderWidget headerWidget = (HeaderWidget)findViewById(R.id.lecture_video_header);
        ImageView backButton = (ImageView)headerWidget.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new LectureVideosCloseListener(this));

        // 動画サムネイルセット
        //////////////////////////////////////
        // Fineサムネイルセット
        //////////////////////////////////////
        mExFineThumbnails = new Drawable[]{
                getDrawable(R.drawable.thumbnail_exfine_1),
                getDrawable(R.drawable.thumbnail_exfine_2),
                getDrawable(R.drawable.thumbnail_playinglist_2),
                getDrawable(R.drawable.thumbnail_exfine_4),
                getDrawable(R.drawable.thumbnail_playinglist_4)};

        // Fine動画ファイル名セット
        mExFineVideoUris = new Uri[]{
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.inst_oku_ura_1_01_v010).toString()),
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.inst_oku_ura_2_02_v010).toString()),
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.inst_mae_omote_1_03_v010).toString()),
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.inst_mae_omote_2_04_v010).toString()),
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.inst_mae_ura_1_05_v010).toString())};

        // Fine動画タイトルセット
        mExFineVideoNames = new String[]{getString(R.string.inst_ex_fine_oku_1_28),
                getString(R.string.inst_ex_fine_oku_2_29),
                getString(R.string.inst_ex_fine_omote_1_30),
                getString(R.string.inst_ex_fine_omote_2_34),
                getString(R.string.inst_ex_fine_mae_35)};

        //////////////////////////////////////
        // CWサムネイルセット
        //////////////////////////////////////
        mPointThumbnails = new Drawable[]{
                getDrawable(R.drawable.thumbnail_cw_1),
                getDrawable(R.drawable.thumbnail_cw_2),
                getDrawable(R.drawable.thumbnail_playinglist_2),
                getDrawable(R.drawable.thumbnail_cw_4),
                getDrawable(R.drawable.thumbnail_playinglist_4)};

        // CW動画ファイル名セット
        mPointVideoUris = new Uri[]{
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.cw_inst_oku_ura_1_06_v010).toString()),
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.cw_inst_oku_ura_2_07_v010).toString()),
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.cw_inst_mae_omote_1_08_v010).toString()),
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.cw_inst_mae_omote_2_09_v010).toString()),
                Uri.parse(new StringBuilder().append("android.resource://").append(getPackageName()).append("/")
                        .append(R.raw.cw_inst_mae_ura_1_10_v010).toString())};

        // CW動画タイトルセット
        mPointVideoNames = new String[]{getString(R.string.cw_inst_oku_1_28),
                getString(R.string.cw_inst_oku_2_29),
                getString(R.string.cw_inst_omote_1_30),
                getString(R.string.cw_inst_omote_2_34),
                getString(R.string.cw_inst_mae_35)};

        // 初期化時点のサムネイルリストセット
        mThumbnails = mExFineThumbnails;
        // 初期化時点の動画リストセット
        mVideoUris = mExFineVideoUris;
        // 初期化時点の動画タイトルリストセット
        mVideoNames = mExFineVideoNames;

        // 動画マスク
        mVideoMask = (RelativeLayout)findViewById(R.id.layout_VideoMask);

        // コンポーネント
        mVideoView = (VideoView)findViewById(R.id.videoView);
        mPlayButton = (Button)findViewById(R.id.btn_Play);
        mSeekBar = (SeekBar)findViewById(R.id.lecture_video_seek);

        mLectureExfineRadio = (RadioButton)findViewById(R.id.lecture_ex_fine);
        mLecturePointRadio = (RadioButton)findViewById(R.id.lecture_point);

        // 動画タイトルリスト
        mVideoList = (ListView)findViewById(R.id.lecture_video_list);

        // Single choice mode lets isItemChecked in the adapter mark exactly one row as the current
        // video.
        mVideoList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mVideoList.setAdapter(new VideoListAdapter(this, mVideoUris));
        mVideoList.setItemChecked(0, true);
        // The first Fine item plays at launch, and mCurrentVideo keeps its initial 0 to match.
        mCurrentVideoUri = mVideoUris[0];
        // 動画の再生時間取得
        mCurrentVideoDuration = getVideoDuration(mCurrentVideoUri, this);
        // 動画の準備
        mVideoView.setVideoURI(mCurrentVideoUri);
        // 動画の再生
        mVideoView.start();

        // フラグ初期化
        mIsPlaying = true;

        // (動画を全画面マスクの上に)表示する
        mVideoMask.setVisibility(View.GONE);

        // 進捗更新用ハンドラ
        mProgressHandler.post(mProgressTicker);

        /*
         *  BLE非使用の場合、CWボタンのラベルを消して使用不可とする
         */
        if (!ApplicationCustom.prefs.getBoolean("isBleUse", true)) {
            // When the stored isBleUse flag is false (it defaults to true when absent), the CW tab
            // is blanked and disabled, so only the Fine set can be chosen.
            mLecturePointRadio.setText("");
            mLecturePointRadio.setEnabled(false);
        }

        // ラジオグループ処理
        mRadioGroup = (RadioGroup)findViewById(R.id.lecture_radio_group);
        // Registering the listener does not itself fire it, so the launch path above is the only
        // start during creation.
        mRadioGroup.setOnCheckedChangeListener(this);

        // シークバーのつまみを左右にドラッグしたときに呼ばれる処理
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress value reported, in milliseconds because the seek bar max is the video
            // duration; the ticker's own setProgress calls also update it.
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 操作途中の値を保持する
                this.progress = progress;
            }

            // The ticker is stopped while dragging so it does not pull the thumb back to the
            // playing position.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // シークバー操作を開始したときの処理
                mProgressHandler.removeCallbacks(mProgressTicker);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // シークバー操作を終了したときの処理
                mProgressHandler.removeCallbacks(mProgressTicker);
                // Seeks to the last value seen during the drag, then restarts the ticker from that
                // position.
                mSeekBar.setProgress(progress);
                mVideoView.seekTo(progress);
                mProgressHandler.post(mProgressTicker);
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // 再生完了時に通る
                mTransitioning = true;
                // Marks this video as counted, because the count is incremented below and the back
                // and row-click handlers skip counting while this is set.
                mWatchRecorded = true;
                // Rewinds and pauses so the play button replays from the start; mTransitioning
                // blocks touch and play input during these calls.
                mVideoView.seekTo(0);
                mSeekBar.setProgress(0);
                mProgressHandler.removeCallbacks(mProgressTicker);
                mVideoView.pause();
                mTransitioning = false;
                mIsPlaying = false;

                try {
                    // 動画停止時のサムネイル更新処理　今再生が完了した動画のindexを取得する
                    int i = mCurrentVideo;
                    // ListView keeps child views only for visible rows, so the child index is the
                    // item position minus the first visible position; e.g. first visible 2 and
                    // current 3 gives child 1. An exception from a missing row is ignored.
                    if (mVideoList.getFirstVisiblePosition() <= i && i <= mVideoList.getLastVisiblePosition()) {
                        // 画面内に表示されていた場合は、サムネイルのマスクを停止中の表示に変える
                        mVideoList.getChildAt(i - mVideoList.getFirstVisiblePosition()).findViewById(R.id.img_ThumbMask).setBackgroundResource(R.drawable.ic_thumb_pause);
                    }

                } catch (Exception e) {
                    e.getMessage();
                }

                // Shows the overlay that holds the play button.
                mVideoMask.setVisibility(View.VISIBLE);


                String page = "";

                switch (mRadioGroup.getCheckedRadioButtonId()) {
                    case R.id.lecture_ex_fine:
                        page += "LEC_FINISH_FINE_";
                        break;
                    case R.id.lecture_point:
                        page += "LEC_FINISH_CW_";
                        break;
                    default:
                        break;
                }

                AnalyticsTracker.getInstance(LectureVideosActivity.this.getApplicationContext()).logEvent("KIND_OF_FINISH_LECTURE_MOVIE_DT52", page + String.valueOf(mCurrentVideo + 1));

                // Counts the finish under the 1-based movie index (1 to 5 Fine, 6 to 10 CW), then
                // posts all ten stored counts with the completed flag true.
                incrementWatchCount(getMovieIndex());
                List<PostEventReqEventDataWatchCounts> watchCounts = buildWatchCounts();
                WebApiManager.INSTANCE.postWatchMovie(getMovieIndex(), true, watchCounts, null);
            }
        });

        // エラー時
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // 再生に失敗した場合の処理を記述
                try {
                    // On a playback error the player is reset and the current URI is set again;
                    // returning true marks the error as handled, so MediaPlayer does not follow it
                    // with a completion callback.
                    mediaPlayer.reset();
                } catch(Exception e) {
                }
                try {
                    mVideoView.setVideoURI(mCurrentVideoUri);
                } catch(Exception e) {
                }
                return true;
            }
        });

        // Touching the video acts only as a pause gesture: on finger lift while playing it pauses,
        // shows the overlay and stops the ticker. Returning true consumes every touch event.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (true == mTransitioning) {
                    return true;
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP && true == mIsPlaying) {
                    mVideoView.pause();
                    mIsPlaying = false;

                    try {
                        // 動画停止時のサムネイル更新処理
                        int i = mCurrentVideo;
                        if (mVideoList.getFirstVisiblePosition() <= i && i <= mVideoList.getLastVisiblePosition()) {
                            // 画面内に表示されていた場合は、サムネイルのマスクを停止中の表示に変える
                            mVideoList.getChildAt(i - mVideoList.getFirstVisiblePosition()).findViewById(R.id.img_ThumbMask).setBackgroundResource(R.drawable.ic_thumb_pause);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                    mVideoMask.setVisibility(View.VISIBLE);

                    // The ticker is stopped after pausing so the seek bar stays where playback
                    // stopped.
                    mProgressHandler.removeCallbacks(mProgressTicker);
                }

                return true;
            }
        });

        // 再生ボタンが押された時のイベント
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored during the completion reset and while already playing, so repeated taps
                // never call start twice.
                if (true == mTransitioning) {
                    return;
                }

                if (true == mIsPlaying) {
                    return;
                }

                // Resumes from the VideoView's current position, which is 0 after completion or
                // the position dragged to with the seek bar.
                mVideoView.start();
                mIsPlaying = true;

                try {
                    // 動画再生時のサムネイル更新処理
                    int i = mCurrentVideo;
                    if (mVideoList.getFirstVisiblePosition() <= i && i <= mVideoList.getLastVisiblePosition()) {
                        // 画面内に表示されていた場合は、サムネイルのマスクを再生中の表示に変える
                        mVideoList.getChildAt(i - mVideoList.getFirstVisiblePosition()).findViewById(R.id.img_ThumbMask).setBackgroundResource(R.drawable.ic__thumb_play);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

                mVideoMask.setVisibility(View.GONE);

                // 進捗更新用ハンドラ
                mProgressHandler.post(mProgressTicker);
            }
        });

        // Rows are recycled on scroll and getView always resets the mask to the play icon, so this
        // handler reapplies the pause icon to the current row when playback is stopped.
        mVideoList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mVideoList.getFirstVisiblePosition() <= mCurrentVideo && mCurrentVideo <= mVideoList.getLastVisiblePosition()) {
                    try {
                        // 再生状態に応じてサムネイルのマスクを切り替える
                        if (mIsPlaying) {
                            mVideoList.getChildAt(
                                    mCurrentVideo - mVideoList.getFirstVisiblePosition()).
                                    findViewById(R.id.img_ThumbMask).
                                    setBackgroundResource(R.drawable.ic__thumb_play);
                        } else {
                            mVideoList.getChildAt(
                                    mCurrentVideo - mVideoList.getFirstVisiblePosition()).
                                    findViewById(R.id.img_ThumbMask).
                                    setBackgroundResource(R.drawable.ic_thumb_pause);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        });

        // Same prefix rule as in onCheckedChanged; by this point the radio group has been
        // assigned.
        String page = "";

        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.lecture_ex_fine:
                page += "LEC_START_FINE_";
                break;
            case R.id.lecture_point:
                page += "LEC_START_CW_";
                break;
            default:
                break;
        }

        AnalyticsTracker tracker = AnalyticsTracker.getInstance(this.getApplicationContext());
        tracker.logEvent("KIND_OF_LECTURE_MOVIE_DT52", page + String.valueOf(mCurrentVideo + 1));
        // A second event with an empty value is logged once per creation.
        tracker.logEvent("TRANS_BRUSH_RECTURE", "");
    }

    /**
     * 再生時間取得メソッド(取得できない場合は0)
     */
    public static int getVideoDuration(Uri uri, Context context) {
        // Reads the duration metadata in milliseconds; any failure, including a missing or
        // non-numeric value, leaves the result at 0. The retriever is released in every case.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        int ret = 0;
        try {
            mediaMetadataRetriever.setDataSource(context, uri);
            ret = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            try {
                // release is wrapped because it declares IOException; a failure there is only
                // printed.
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns a 1-based number across both sets: Fine items give 1 to 5 and CW items give 6 to 10,
     * matching mLectureCountKeys.
     */
    public final int getMovieIndex() {
        Uri currentUri = mVideoUris[mCurrentVideo];
        int uriIndex = 0;
        int n = mVideoUris.length;
        // Counts the entries before the first URI equal to the current one; with five distinct
        // URIs this equals mCurrentVideo, e.g. item 2 gives 2.
        for (int i = 0; i < n; i++) {
            if (currentUri.equals(mVideoUris[i])) break;
            uriIndex++;
        }

        // 1始まりの番号。CW動画はFine動画の後に続く
        if (Arrays.equals(mVideoUris, mPointVideoUris)) {
            // Arrays.equals compares contents, so it tells which set is active: CW item 2 becomes
            // 2 + 5 + 1 = 8, while Fine item 2 becomes 3.
            uriIndex += mExFineVideoUris.length + 1;
        } else {
            uriIndex++;
        }
        return uriIndex;
    }

    /**
     * Builds one entry per key, with ids 1 to 10 in key order, each paired with its stored count,
     * so every post carries all ten counts.
     */
    public final List<PostEventReqEventDataWatchCounts> buildWatchCounts() {
        List<PostEventReqEventDataWatchCounts> ret = new ArrayList<PostEventReqEventDataWatchCounts>();

        int i = 0;
        for (UserProfileKey key : mLectureCountKeys) {
            // ++i makes the first id 1, matching getMovieIndex numbering.
            ret.add(new PostEventReqEventDataWatchCounts(++i, PreferenceStore.getInt(this, key)));
        }
        return ret;
    }

    /**
     * Adds one to the stored count for a movie index; values outside 1 to the key count are
     * ignored.
     */
    public final void incrementWatchCount(int moviekey) {
        if (moviekey <= 0 || moviekey > mLectureCountKeys.size()) return;

        UserProfileKey key = mLectureCountKeys.get(moviekey - 1);
        PreferenceStore.put(this, key, PreferenceStore.getInt(this, key) + 1);
    }

    @Override
    public final void onBackPressed() {
        // Leaving a video that did not finish still counts it and posts with the completed flag
        // false; a finished video was already counted in onCompletion.
        if (!mWatchRecorded) {
            incrementWatchCount(getMovieIndex());
            List<PostEventReqEventDataWatchCounts> watchCounts = buildWatchCounts();
            WebApiManager.INSTANCE.postWatchMovie(getMovieIndex(), false, watchCounts, null);
        }

        mWatchRecorded = false;
        super.onBackPressed();
    }

    /**
     * stopPlayback ends playback, and the flag is cleared so no later handler treats the view as
     * playing.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // 動画再生コンポーネント
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mIsPlaying = false;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // 進捗更新用ハンドラ
        if (mProgressHandler != null) {
            // The handler is removed and nulled so no tick runs while paused; onResume creates a
            // new one.
            mProgressHandler.removeCallbacks(mProgressTicker);
            mProgressHandler = null;
        }

        // When the activity is finishing, the position is not saved and playback is not paused
        // here.
        if (mVideoView != null && !isFinishing()) {
            // 再生停止
            mVideoView.pause();
            // Saved in milliseconds for the seek in onResume.
            mSavedPosition = mVideoView.getCurrentPosition();
            mIsPlaying = false;
        }
    }

    /**
     * Resumes playback on every return to the foreground, including right after onCreate, which
     * has already started the first video.
     */
    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);

        // Handler
        if (mProgressHandler == null) {
            mProgressHandler = new Handler(Looper.getMainLooper());
        }

        // 動画再生コンポーネント存在チェック
        if (mVideoView != null) {
            // 動画位置再設定
            if (!mIsPlaying) {
                // Seeks only when onPause cleared mIsPlaying; after onCreate the flag is still
                // true, so playback continues from where it is.
                mVideoView.seekTo(mSavedPosition);
            }

            // 動画再開
            mVideoView.start();
            // Playback restarts even if the user paused before leaving, so the overlay is hidden
            // and the ticker posted to match.
            mIsPlaying = true;

            try {
                // 動画再開時のサムネイル更新処理
                int i = mCurrentVideo;
                if (mVideoList.getFirstVisiblePosition() <= i && i <= mVideoList.getLastVisiblePosition()) {
                    // 画面内に表示されていた場合は、サムネイルのマスクを再生中の表示に変える
                    mVideoList.getChildAt(i - mVideoList.getFirstVisiblePosition()).findViewById(R.id.img_ThumbMask).setBackgroundResource(R.drawable.ic__thumb_play);
                }
            } catch (Exception e) {
                e.getMessage();
            }

            mVideoMask.setVisibility(View.GONE);

            // 進捗更新用ハンドラ
            mProgressHandler.post(mProgressTicker);
        }
    }

    // ------------------------------------------------------------------------
    // インナークラス
    // ------------------------------------------------------------------------
    /**
     * リストアダプタ
     */
    public final class VideoListAdapter extends ArrayAdapter<Uri> {

        /**
         * Adapter over the active URI array; rows read titles and thumbnails from the activity's
         * active arrays at the same position, so all three must stay parallel.
         */
        public VideoListAdapter(Context context, Uri[] objects) {
            super(context, R.layout.card_lecture_video_item, objects);
        }

        @Override
        public final View getView(final int position, View row, ViewGroup parent) {
            // カスタムビュー作成
            if (row == null) {
                // Inflates only when no recycled row is supplied; every field of a recycled row is
                // reset below.
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.card_lecture_video_item, parent, false);
            }

            CheckBox checkbox_item = (CheckBox)row.findViewById(R.id.checkbox_item);
            TextView txt_FileTitle = (TextView)row.findViewById(R.id.txt_FileTitle);
            TextView txt_Duration = (TextView)row.findViewById(R.id.txt_Duration);
            ImageView img_ThumbNail = (ImageView)row.findViewById(R.id.img_Thumbnail);
            final ImageView img_ThumbMask = (ImageView)row.findViewById(R.id.img_ThumbMask);

            txt_FileTitle.setText(mVideoNames[position]);

            // Reads the file's duration on each bind and converts it to whole seconds; e.g. 95000
            // ms gives 95 s, minute 1 and second 35, shown as " 1 分 35 秒", while 60000 ms shows "
            // 1 分" and 0 shows nothing.
            int duration = LectureVideosActivity.getVideoDuration(mVideoUris[position], getContext()) / 1000;
            int minute = (duration / 60);
            int second = (duration % 60);

            String fullText;
            // 0分は表示しない
            if (minute != 0) {
                fullText = " " + String.valueOf(minute) + " 分";
            } else {
                fullText = "";
            }
            // 0秒は表示しない
            if (second != 0) {
                fullText += " " + String.valueOf(second) + " 秒";
            }

            txt_Duration .setText(fullText);
            // The play icon is the default mask; the scroll listener and the playback handlers
            // switch it to the pause icon for the current row.
            img_ThumbNail.setBackground(mThumbnails[position]);

            // マスク画像
            img_ThumbMask.setBackgroundResource(R.drawable.ic__thumb_play);

            // クリックリスナー
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Counts the video being left, which is still mCurrentVideo here because the
                    // new position is assigned below.
                    if (!mWatchRecorded) {
                        incrementWatchCount(getMovieIndex());
                        List<PostEventReqEventDataWatchCounts> watchCounts = buildWatchCounts();
                        WebApiManager.INSTANCE.postWatchMovie(getMovieIndex(), false, watchCounts, null);
                    }

                    mWatchRecorded = false;

                    // 再生中動画更新
                    mVideoList.setItemChecked(position, true);
                    // Clicking the row that is already playing restarts it from the beginning,
                    // because the URI is set again and started.
                    mCurrentVideoUri = mVideoUris[position];
                    mCurrentVideo = position;
                    mCurrentVideoDuration = getVideoDuration(mCurrentVideoUri, LectureVideosActivity.this);

                    // 動画の再生準備
                    mVideoView.setVideoURI(mCurrentVideoUri);

                    // 動画の再生
                    mVideoView.start();

                    String page = "";
                    switch (mRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.lecture_ex_fine:
                            page += "LEC_START_FINE_";
                            break;
                        case R.id.lecture_point:
                            page += "LEC_START_CW_";
                            break;
                        default:
                            break;
                    }

                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("KIND_OF_LECTURE_MOVIE_DT52", page + String.valueOf(mCurrentVideo + 1));

                    // The flag is set after start so the play button and touch handler see the
                    // playing state.
                    mIsPlaying = true;

                    // (動画を全画面マスクの上に)表示する
                    mVideoMask.setVisibility(View.GONE);

                    // 進捗更新用ハンドラ
                    mProgressHandler.post(mProgressTicker);
                }
            });

            // Only the checked row shows its mask and a ticked checkbox; other rows hide the mask
            // but keep its layout space.
            if (mVideoList.isItemChecked(position)) {
                checkbox_item.setChecked(true);
                img_ThumbMask.setVisibility(View.VISIBLE);
            } else {
                checkbox_item.setChecked(false);
                img_ThumbMask.setVisibility(View.INVISIBLE);
            }
            return row;
        }
    }

    /**
     * 進捗更新
     */
    public Runnable mProgressTicker = new Runnable() {
        // Updates the seek bar from the player every 50 ms on the main thread and stops
        // rescheduling once the position passes the stored duration. With a duration of 0, it
        // keeps running only while the position stays at 0.
        public void run() {
            if (mVideoView != null) {
                // The max is reset on each tick because mCurrentVideoDuration changes when another
                // video is chosen.
                mSeekBar.setMax(mCurrentVideoDuration);
                mSeekBar.setProgress(mVideoView.getCurrentPosition());
                if (mCurrentVideoDuration >= mVideoView.getCurrentPosition()) {
                    mProgressHandler.postDelayed(this, 50);
                }
            }
        }
    };
}
