/*
 * Plays a video full screen from a URL or path passed in the intent, using a VideoView with a
 * media controller. A waiting dialog shown at start is hidden once the player is prepared. The
 * activity finishes on completion, on a double tap or on the close button. It saves a slightly
 * rewound position across recreation and restores it by seeking. A self-reposting runnable keeps
 * the close button's visibility in step with the controller.
 */
package com.torviza.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalrelix.doctor.R;
import com.torviza.uitl.ShowDialog;
import com.torviza.web.util.Web;

/**
 * Play video
 * 视频播放类
 */
public class VideoPlayActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	/**
	 * The key intent value stored in passing into parameters
	 * */
	public static final String KEY_URL = "view_url";
	private VideoView videoView;
	/**
	 * Static, so the URL is shared by every instance of the activity and outlives any one of them.
	 */
	private static String urlorPath;
	private static final String TAG = "VideoPlayActivity";
	private static final String TOAST_ERROR_URL = "Paly url is null, please check parameter:view_url";
	private static final String TOAST_ERROR_PLAY = "Paly error, please check url exist!";
	private ProgressDialog progressDialog;
	private static final int PLAY_RETURN = 2000;
	private static final String KEY_PLAY_POSITON = "paly_position";
	private LinearLayout llMain;
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private ImageView edit_fllscrren;
	private MediaController mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The network is checked before anything else, so even a local path is refused while
		// offline.
		if (!Web.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		urlorPath = getIntent().getExtras().getString(KEY_URL);
		System.out.println(urlorPath);
		// The intent's URL takes precedence; the saved bundle is used only when the intent carries
		// none.
		if (urlorPath == null) {
			if (savedInstanceState != null) {
				urlorPath = savedInstanceState.getString(KEY_URL);
			}
		}
		if (urlorPath == null) {
			Toast.makeText(getApplicationContext(), TOAST_ERROR_URL,
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		llMain = new LinearLayout(this);
		// 添加gesturedetector
		gd = new GestureDetector(this, new LearnGestureListener());
		// 主容器设置为居中，垂直布局
		llMain.setGravity(Gravity.CENTER);
		llMain.setOrientation(LinearLayout.VERTICAL);
		// 黑色背景
		llMain.setBackgroundColor(Color.BLACK);
		// 容器内容内其控件都居中
		params.gravity = Gravity.CENTER;
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_videoview, null);
		videoView = (VideoView) view.findViewById(R.id.video);
		videoView.requestFocus();
		// This activity receives the prepare, error and completion events.
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		mc = new MediaController(this);
		// 指定VideoView中的控制"播放"和"暂停"的采用的view
		mc.setAnchorView(videoView);
		mc.setKeepScreenOn(true);
		videoView.setMediaController(mc);
		edit_fllscrren = (ImageView) view.findViewById(R.id.edit_fllscrren);
		edit_fllscrren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// The runnable reposts itself every 200 ms, so the button's visibility keeps following
		// the media controller for as long as the view's queue runs.
		edit_fllscrren.postDelayed(run, 0);

		llMain.addView(view, params);
		setContentView(llMain);
		// Playback is requested before initDialog shows the waiting dialog, and onPrepared later
		// hides it.
		videoView.setVideoURI(Uri.parse(urlorPath));
		videoView.start();
		initDialog();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int palyPosition = videoView.getCurrentPosition();
		// Rewinds by PLAY_RETURN so that playback resumes a little earlier. A position of 5000 ms
		// saves as 3000, while 1500 ms stays 1500.
		if (palyPosition > PLAY_RETURN) {
			palyPosition -= PLAY_RETURN;
		}
		outState.putInt(KEY_PLAY_POSITON, palyPosition);
		outState.putString(KEY_URL, urlorPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Seeks to the rewound position. onCreate has already started playback from the beginning
		// by the time this runs.
		videoView.seekTo(savedInstanceState.getInt(KEY_PLAY_POSITON));
	}

	// Keeps the fullscreen button visible only while the media controller is showing
	private Runnable run = new Runnable() {
		public void run() {
			if (!mc.isShowing()) {
				edit_fllscrren.setVisibility(View.GONE);
			} else {
				edit_fllscrren.setVisibility(View.VISIBLE);
			}
			edit_fllscrren.postDelayed(run, 200);
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		ShowDialog.hideWaitting();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError:" + urlorPath);
		if (isLocal) {
			Uri.parse(urlorPath);
		} else if (localFile != null) {
			Uri.parse(localFile);
		}

		// Returning true marks the error as handled, so the player does not go on to call
		// onCompletion and the activity stays open.
		return true;
	}

	private String localFile;
	private boolean isLocal;

	private void initDialog() {
		ShowDialog.showWaitting("视频加载中,请稍后...");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The activity closes when playback ends.
		finish();
	}

	GestureDetector gd;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, and its result is returned.
		return gd.onTouchEvent(event);
	}

	public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			System.out.println("######doubleclick");
			VideoPlayActivity.this.finish();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			// Toggles the close button, but the 200 ms poll then sets it back to match the
			// controller's visibility.
			if (edit_fllscrren.getVisibility() == View.GONE) {
				edit_fllscrren.setVisibility(View.VISIBLE);
			} else if (edit_fllscrren.getVisibility() == View.VISIBLE) {
				edit_fllscrren.setVisibility(View.GONE);
			}
			return true;
		}
	}

}
