/*
 * Plays five bundled lecture videos in a VideoView, with a list to switch between them, a seek bar
 * kept in step by a repeating main-thread runnable, and a mask that shows while playback is
 * paused. The listeners share currentIndex, currentUri, durationMs, playing and recorded, and a
 * video switch updates them together. When a video completes, or when the user picks another row,
 * presses next or goes back, the local preference counter for the current video is incremented and
 * all ten counters are posted through WebApiManager. The recorded flag stops a video from being
 * counted twice. onPause stops the progress runnable and saves the position, and onResume restarts
 * playback from it.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.panasonic.oraldoltz.R;

import app.listeners.LectureIntroduceCloseListener;

import base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.AnalyticsTracker;
import profile.UserProfileKey;
import preference.PreferenceStore;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts;

public class LectureIntroduceVideosActivity extends BaseActivity {

	public VideoView videoView = null;
	public Button  playButton;
	public SeekBar seekBar;
	public RelativeLayout maskLayout;
	public Boolean playing = false;
	public Boolean finished = false;
	/**
	 * Runs progressUpdater on the main thread. onPause sets it to null and onResume creates a new
	 * one, so calls made from those paths check it for null first.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Length of the current video in milliseconds, read from file metadata. It is used as the seek
	 * bar maximum, and it is 0 when the metadata can't be read.
	 */
	public int durationMs = 0;
	public Uri[] videoUris;
	public Drawable[] thumbnails;
	public String[] titles;
	public ListView videoList;
	/**
	 * Index into videoUris, titles and thumbnails. The list has a header view, so the row for this
	 * video sits at list position currentIndex + 1.
	 */
	public int currentIndex = 0;
	public Uri currentUri = null;
	/**
	 * Set in onPause and restored in onResume only when playing was false at that point.
	 */
	public int savedPosition = 0; // onPause時の再生位置保存

	// 同一動画の視聴カウント記録制御
	// true=すでにカウント記録済み（送信抑制）
	public boolean recorded = false;

	// 動画の視聴カウント（10件）に対応するユーザデータキー
	public final ArrayList<UserProfileKey> watchCountKeys = new ArrayList<>(Arrays.asList(
			UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_1,    // 奥歯・裏1
			UserProfileKey.LECTURE_MOVIE_COUNT_INST_OKU_URA_2,    // 奥歯・裏2
			UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_1,  // 前歯・表1
			UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_OMOTE_2,  // 前歯・表2
			UserProfileKey.LECTURE_MOVIE_COUNT_INST_MAE_URA_1,    // 前歯・裏1
			UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_1,  // 奥歯・裏1（CW）
			UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_OKU_URA_2,  // 奥歯・裏2（CW）
			UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_1,// 前歯・表1（CW）
			UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_OMOTE_2,// 前歯・表2（CW）
			UserProfileKey.LECTURE_MOVIE_COUNT_CW_INST_MAE_URA_1   // 前歯・裏1（CW）
	));

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_lecture_introduce_videos);

		HeaderWidget header = findViewById(R.id.lecture_video_header);
		ImageView backbtn = header.findViewById(R.id.btn_back);

		backbtn.setOnClickListener(new LectureIntroduceCloseListener(this));

		// thumbnails, videoUris and titles are parallel arrays indexed by the same position, so
		// all three must keep the same length and order.
		thumbnails = new Drawable[]{
				getDrawable(R.drawable.thumbnail_exfine_1),
				getDrawable(R.drawable.thumbnail_exfine_2),
				getDrawable(R.drawable.thumbnail_playinglist_2),
				getDrawable(R.drawable.thumbnail_exfine_4),
				getDrawable(R.drawable.thumbnail_playinglist_4)
		};

		// Builds an android.resource URI from the package name and the raw resource id; both
		// VideoView and MediaMetadataRetriever can open this form.
		videoUris = new Uri[]{
				Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.inst_oku_ura_1_01_v010),
				Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.inst_oku_ura_2_02_v010),
				Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.inst_mae_omote_1_03_v010),
				Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.inst_mae_omote_2_04_v010),
				Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.inst_mae_ura_1_05_v010)
		};

		titles = new String[]{
				getString(R.string.inst_ex_fine_oku_1_28),
				getString(R.string.inst_ex_fine_oku_2_29),
				getString(R.string.inst_ex_fine_omote_1_30),
				getString(R.string.inst_ex_fine_omote_2_34),
				getString(R.string.inst_ex_fine_mae_35)
		};

		maskLayout = findViewById(R.id.layout_VideoMask);
		videoView = findViewById(R.id.videoView);
		playButton = findViewById(R.id.btn_Play);
		seekBar = (SeekBar) findViewById(R.id.lecture_video_seek);

		videoList = findViewById(R.id.lecture_intro_video_list);
		videoList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		View header_video = View.inflate(LectureIntroduceVideosActivity.this,R.layout.video_list_header,null);
		// The header is added before setAdapter, so it takes list position 0 and each adapter row
		// n appears at list position n + 1.
		videoList.addHeaderView(header_video);
		LectureVideoAdapter adapter = new LectureVideoAdapter(this,videoUris);
		videoList.setAdapter(adapter);

		videoList.setItemChecked(0, true);

		currentUri = videoUris[0];

		// Read before playback starts so that progressUpdater has a seek bar maximum on its first
		// run.
		durationMs  = getVideoDuration(videoUris[0], LectureIntroduceVideosActivity.this);

		videoView.setVideoURI(currentUri);

		// The first video plays as soon as the screen opens, so the mask is hidden and progress
		// updates start straight away.
		videoView.start();
		currentIndex = 0;
		playing = true;
		maskLayout.setVisibility(RelativeLayout.GONE);
		handler.post(progressUpdater);

		// The seek bar maximum is durationMs, so progress values are milliseconds and can be
		// passed directly to seekTo.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private int progress;
			@Override
			public void onProgressChanged(SeekBar seekBar,int progresValue, boolean fromTouch) {

				progress = progresValue;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				// Stops the runnable while the thumb is dragged, so it can't overwrite the
				// position the user is choosing.
				handler.removeCallbacks(progressUpdater);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				handler.removeCallbacks(progressUpdater);
				LectureIntroduceVideosActivity.this.seekBar.setProgress(progress);
				videoView.seekTo(progress);
				// Progress updates resume only after the seek has been issued.
				handler.post(progressUpdater);
			}
		});

		// On a player error, resets the MediaPlayer and reloads currentUri, swallowing any
		// failures. Returning true reports the error as handled.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
				try {
					mediaPlayer.reset();
				}catch (Exception e){
				}finally {

					try{
						videoView.setVideoURI(currentUri);
					}catch (Exception ne){
					}
				}
				return true;
			}
		});

	    //動画再生終了時処理
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {

				finished = true;

                // 動画視聴完了 → カウント記録 + 送信
                // ※ backPressed送信は抑制フラグを立てて後段でスキップ
                recorded = true;
                LectureIntroduceVideosActivity.this.videoView.seekTo(0);
                seekBar.setProgress(0);
	            if (null != handler)
					handler.removeCallbacks(progressUpdater);
				LectureIntroduceVideosActivity.this.videoView.pause();
				playing = false;
				finished = false;
				// getChildAt only covers visible rows, so the child index is the list position
				// minus the first visible position. Example: currentIndex 2 gives list position 3;
				// with first visible 1, that is child 2.
				int start = videoList.getFirstVisiblePosition();
				if (start <= currentIndex + 1 && currentIndex + 1 <= videoList.getLastVisiblePosition()) {
					try {
						int curPos = currentIndex + 1;
						videoList.getChildAt(curPos - videoList.getFirstVisiblePosition()).findViewById(R.id.img_ThumbMask).setBackgroundResource(R.drawable.ic_thumb_pause);
					} catch (Exception e) {
						String str = e.getMessage();
					}
				}
				maskLayout.setVisibility(RelativeLayout.VISIBLE);

				// The event suffix is 1-based, so the third video logs suffix 3.
				AnalyticsTracker.getInstance(getApplicationContext()).logEvent(
						"KIND_OF_FINISH_LECTURE_MOVIE_INIT_DT52",
						"LEC_INIT_FINISH_FINE_"+(currentIndex+1)
				);

                // ローカルカウント更新
                recordWatchCount(getCurrentVideoNumber());
                // 送信（最後まで視聴 = watched=true）
                java.util.List<jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts> counts =
                        buildWatchCounts();
                jp.zennolor.teeth.doltz.network.webapi.WebApiManager.INSTANCE
                        .postWatchMovie(getCurrentVideoNumber(), true, counts, null);
	        }
		});

		//動画再生停止時処理
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(true == finished){return true;}
				if (motionEvent.getAction() == MotionEvent.ACTION_UP){
					if(true == playing){
						videoView.pause();
						playing = false;
						int start = videoList.getFirstVisiblePosition();
						if(start <= currentIndex + 1 && currentIndex + 1 <= videoList.getLastVisiblePosition()){
							try{
								int curPos = currentIndex + 1;
								videoList.getChildAt(curPos - videoList.getFirstVisiblePosition()).findViewById(R.id.img_ThumbMask).setBackgroundResource(R.drawable.ic_thumb_pause);
							}catch (Exception e){
								String str = e.getMessage();
							}}
						maskLayout.setVisibility(RelativeLayout.VISIBLE);
						handler.removeCallbacks(progressUpdater);
					}
				}
				return  true;
			}
		});

		//動画再生ボタンタップ時処理
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(true == finished){return;}
				if(true == playing){return;}
				videoView.start();
				playing = true;
				int start = videoList.getFirstVisiblePosition();
				if(start <= currentIndex + 1 && currentIndex + 1 <= videoList.getLastVisiblePosition()){
					try{
						int curPos = currentIndex + 1;
						videoList.getChildAt(curPos - videoList.getFirstVisiblePosition()).findViewById(R.id.img_ThumbMask).setBackgroundResource(R.drawable.ic__thumb_play);
					}catch (Exception e){
						String str = e.getMessage();
					}}
				maskLayout.setVisibility(RelativeLayout.GONE);
				handler.post(progressUpdater);
			}
		});

		// Rows are rebound on scroll, and getView resets the mask to the play icon. This listener
		// reapplies the icon that matches the playing flag to the current row whenever that row is
		// visible.
		videoList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View view, int i, int i1, int i2, int i3) {
				int start = videoList.getFirstVisiblePosition();
				if(start <= currentIndex + 1 && currentIndex + 1 <= videoList.getLastVisiblePosition()){
					try{
						int curPos = currentIndex + 1;
						if(playing) {
							videoList.getChildAt(curPos - videoList.getFirstVisiblePosition()).findViewById(R.id.img_ThumbMask).setBackgroundResource(R.drawable.ic__thumb_play);
						}else{
							videoList.getChildAt(curPos - videoList.getFirstVisiblePosition()).findViewById(R.id.img_ThumbMask).setBackgroundResource(R.drawable.ic_thumb_pause);
						}
					}catch (Exception e){
						String str = e.getMessage();
					}}
			}
		});

		//視聴終了
		Button next = findViewById(R.id.lecture_intro_video_next);
		// Counts and posts the current video with watched=false unless it was already recorded,
		// then stops playback and opens GumsCareGuidanceActivity. This activity is not finished.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // 未カウントなら記録して送信
                if (!recorded) {
                    recordWatchCount(getCurrentVideoNumber());
                    java.util.List<jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts> counts =
                            buildWatchCounts();
                    jp.zennolor.teeth.doltz.network.webapi.WebApiManager.INSTANCE
                            .postWatchMovie(getCurrentVideoNumber(), false, counts, null);
                }
                recorded = false; // 次動画に備えリセット

				if(null != videoView){
					videoView.stopPlayback();
					playing = false;
				}
				Intent intent = new Intent(LectureIntroduceVideosActivity.this, GumsCareGuidanceActivity.class);
				startActivity(intent);
			}
		});

		AnalyticsTracker.getInstance(getApplicationContext()).logEvent(
				"KIND_OF_LECTURE_MOVIE_INIT_DT52",
				"LEC_INIT_START_FINE_"+(currentIndex+1)
		);
	}

	/**
	 * Sets the seek bar maximum and position every 50 ms, and reposts itself only while the
	 * position does not exceed durationMs. Example: if durationMs is 0, a position of 0 reposts,
	 * but a position of 40 stops the loop.
	 */
	public Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if(null != videoView){
				seekBar.setMax(durationMs);
				seekBar.setProgress(videoView.getCurrentPosition());
				if(durationMs >= videoView.getCurrentPosition())
					handler.postDelayed(this,50);}
		}
	};

	/**
	 * Returns the METADATA_KEY_DURATION value in milliseconds. Any exception, including a missing
	 * value that fails Integer.parseInt, yields 0. The retriever is released in finally on both
	 * paths.
	 */
	public static int getVideoDuration(Uri uri, Context context) {
		MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

		try{
			metadataRetriever.setDataSource(context, uri);
			String durationString = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return Integer.parseInt(durationString);
		}catch(Exception e){
			String str = e.getMessage();
			return 0;
		}finally {
			try {
				metadataRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Returns the 1-based number of the first videoUris entry equal to the current one. With
     * distinct URIs this is currentIndex + 1; for example, index 4 gives 5.
     */
    public final int getCurrentVideoNumber() {
        Uri uri = videoUris[currentIndex];
        int i = 0;
        for (Uri t : videoUris) {
			if (uri.equals(t)) break;
			i++;
        }
        return i + 1;
    }

    /**
     * Creates one entry per key in watchCountKeys order, numbered 1 to 10, each with the count
     * stored in PreferenceStore.
     */
    public final java.util.List<jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts> buildWatchCounts() {
        java.util.List<jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts> list =
                new java.util.ArrayList<>();
        for (int i = 0; i < watchCountKeys.size(); i++) {
            int cnt = PreferenceStore.getInt(this, watchCountKeys.get(i));
            list.add(new jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts(i + 1, cnt));
        }
        return list;
    }

    /**
     * movieNo is 1-based, and values outside 1 to watchCountKeys.size() are ignored. Reads the
     * stored count, then writes it back plus one. Example: movieNo 2 increments the key at index
     * 1.
     */
    public final void recordWatchCount(int movieNo) {
        if (movieNo <= 0 || movieNo > watchCountKeys.size()) return;
        UserProfileKey key = watchCountKeys.get(movieNo - 1);
        int cnt = PreferenceStore.getInt(this, key);
        PreferenceStore.put(this, key, cnt + 1);
    }

    /**
     * Binds each row from the activity's parallel arrays. Every bind reads the video's duration
     * from its file metadata again.
     */
    public final class LectureVideoAdapter extends ArrayAdapter<Uri> {
		public LectureVideoAdapter (Context context, Uri[] uris){
			super(context, R.layout.card_lecture_video_item, uris);
		}

		@Override
		public final View getView(final  int p, View v, final ViewGroup parent) {
			final int position = p;
			if(null == v){
				v = getLayoutInflater().inflate(R.layout.card_lecture_video_item,parent,false);
			}
			final CheckBox checkItem = v.findViewById(R.id.checkbox_item);
			final TextView title = v.findViewById(R.id.txt_FileTitle);
			final TextView duration = v.findViewById(R.id.txt_Duration);
			final ImageView thumbnail = v.findViewById(R.id.img_Thumbnail);
			final ImageView mask = v.findViewById(R.id.img_ThumbMask);

			title.setText(titles[position]);
			// Splits the duration into minutes and seconds, leaving out zero parts. Example: 95000
			// ms gives 95 s, which shows as " 1 分 35 秒"; 60000 ms shows " 1 分"; under one second
			// gives an empty text.
			int sec = getVideoDuration(videoUris[position], getContext()) / 1000;
			int min = sec / 60;
			sec = sec % 60;
			StringBuilder builder = new StringBuilder("");
			if(0 != min)
				builder.append(" ").append(min).append(" 分");
			if(0 != sec)
				builder.append(" ").append(sec).append(" 秒");
			duration.setText(builder.toString());
			thumbnail.setBackground(thumbnails[position]);
			// Each bind resets the icon to play. The scroll, play and pause handlers then set the
			// icon for the current row.
			mask.setBackgroundResource(R.drawable.ic__thumb_play);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    // 未カウントなら前の動画を送信→次に移る
                    if (!recorded) {
                        recordWatchCount(getCurrentVideoNumber());
                        java.util.List<jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts> counts =
                                buildWatchCounts();
                        jp.zennolor.teeth.doltz.network.webapi.WebApiManager.INSTANCE
                                .postWatchMovie(getCurrentVideoNumber(), false, counts, null);
                    }
                    recorded = false;
					videoList.setItemChecked(position,true);
					currentUri = videoUris[position];
					// currentUri, currentIndex and durationMs must change together, because the
					// listeners and progressUpdater read all three.
					currentIndex = position;
					durationMs  = getVideoDuration(currentUri, LectureIntroduceVideosActivity.this);
					videoView.setVideoURI(currentUri);
					videoView.start();
					playing = true;
					maskLayout.setVisibility(RelativeLayout.GONE);
					AnalyticsTracker.getInstance(getApplicationContext()).logEvent(
							"KIND_OF_LECTURE_MOVIE_INIT_DT52",
							"LEC_INIT_START_FINE_"+(currentIndex+1)
					);
					if (null != handler)
						handler.post(progressUpdater);
				}
			});
			// The checkbox and mask follow the ListView's checked state for this position, and are
			// hidden for unchecked rows.
			if(videoList.isItemChecked(position)) {
				checkItem.setChecked(true);
				mask.setVisibility(ImageView.VISIBLE);
			}else{
				checkItem.setChecked(false);
				mask.setVisibility(ImageView.INVISIBLE);
			}
			return v;
		}
	}

	@Override
	public final void onBackPressed() {
		// ユーザ中断 → 未カウントなら（watched=false）で送信
		if (!recorded) {
			recordWatchCount(getCurrentVideoNumber());
			java.util.List<jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts> counts =
					buildWatchCounts();
			jp.zennolor.teeth.doltz.network.webapi.WebApiManager.INSTANCE
					.postWatchMovie(getCurrentVideoNumber(), false, counts, null);
		}
		recorded = false;
		super.onBackPressed();
	}

	@Override
	public final void onDestroy() {
        super.onDestroy();
        if (null != videoView) {
            // Releases the player when the activity is destroyed. After this, playing is false and
            // no restart happens.
            videoView.stopPlayback();
            playing = false;
        }
    }

	@Override
    public final void onPause() {
        super.onPause();

        if (null != handler) {
            handler.removeCallbacks(progressUpdater);
            // Setting the handler to null makes onResume create a fresh one. Any code that posts
            // before then must check for null.
            handler = null;
        }

        // When the activity is finishing, the position is not saved and playing keeps its value.
        if (null != videoView && !isFinishing()) {
            videoView.pause();  // ← これで停止！
            savedPosition = videoView.getCurrentPosition();
            playing = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
		AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, getClass().getSimpleName(), null);

        if (null == handler)
            handler = new Handler(Looper.getMainLooper());

        if (null != videoView) {
            // After onPause, playing is false, so playback resumes from savedPosition. On the
            // first resume after onCreate, playing is still true, so no seek happens.
            if (!playing) {
                videoView.seekTo(savedPosition);
            }
            // Playback restarts on every resume, even if the user had paused the video before
            // leaving.
            videoView.start();
            playing = true;

            int start = videoList.getFirstVisiblePosition();
            if (start <= currentIndex + 1 && currentIndex + 1 <= videoList.getLastVisiblePosition()) {
                try {
                    int curPos = currentIndex + 1;
                    videoList.getChildAt(curPos - videoList.getFirstVisiblePosition())
                            .findViewById(R.id.img_ThumbMask)
                            .setBackgroundResource(R.drawable.ic__thumb_play);
                } catch (Exception e) {
                    String str = e.getMessage();
                }
            }
            maskLayout.setVisibility(RelativeLayout.GONE);
            handler.post(progressUpdater);
        }
    }
}
