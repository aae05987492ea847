/*
 * Downloads one health video to local storage and plays it in a VideoView with standard media
 * controls. The HealthyVideo comes from the "HEALTHYVIDEO" extra, and its description shows at
 * once while a wait dialog covers the download. On success the saved path goes into urlorPath and
 * playback starts. The start button replays from that path, and onCompletion restarts the same
 * file, so the video loops. Player errors are reported as handled.
 */
package com.torviza.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalrelix.doctor.R;
import com.torviza.audiomanager.AudioFileManager;
import com.torviza.audiomanager.IAudioFileManager;
import com.torviza.bean.HealthyVideo;
import com.torviza.simple.SimpleOnFileDownLoaderListener;
import com.torviza.uitl.PathUtil;
import com.torviza.uitl.ShowDialog;

public class HealthyVideoPlayActivity extends BaseTitleActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	public static final String KEY_URL = "view_url";
	private static final String KEY_PLAY_POSITON = "paly_position";
	private static final String TAG = "VideoPlayActivity";
	private static final String TOAST_ERROR_URL = "Paly url is null, please check parameter:" + KEY_URL;
	private static final String TOAST_ERROR_PLAY = "Paly error, please check url exist!";
	private static final int PLAY_RETURN = 2000;

	private VideoView videoView;
	/** The downloaded file of this screen's video; null until its download succeeds. */
	private String urlorPath;
	private boolean isLocal = false;
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Set when the download starts playback; onCompletion clears it, though both of its branches
	 * restart the file.
	 */
	private boolean isPlay;
	private String localFile;
	private LinearLayout llMain;
	private TextView desc;
	private IAudioFileManager audioFileManager;
	private HealthyVideo hVideo;
	private String path;
	private ImageView start;
	private MediaController mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthy_video);
		hVideo = (HealthyVideo) getIntent().getSerializableExtra("HEALTHYVIDEO");
		path ="android.resource://" + this.getPackageName() + "/"+ R.raw.smy;
		if (hVideo == null || path == null) {
			Toast.makeText(getApplicationContext(), TOAST_ERROR_URL, Toast.LENGTH_LONG).show();
			finish();
		}
		audioFileManager = AudioFileManager.getInterface();
		setTitltImg(R.drawable.icon_txldh_back);
		setTitleName("健康小视频");
		// Hidden when the download succeeds or fails.
		ShowDialog.showWaitting("视频加载中....");
		initView();
	}

	GestureDetector gd;

	private void initView() {
		gd = new GestureDetector(this, new LearnGestureListener());
		videoView = (VideoView) findViewById(R.id.video);
		desc = (TextView) findViewById(R.id.desc);
		start = (ImageView) findViewById(R.id.start);
		videoView.requestFocus();
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		mc = new MediaController(this);
		// Anchoring the controller to the VideoView places the play/pause bar over the video.
		mc.setAnchorView(videoView);
		mc.setKeepScreenOn(true);
		videoView.setMediaController(mc);
		desc.setText(hVideo.getVideoDesc());
		// Saves under PathUtil.FRIENDS_VIDEO_PATH_IN_SDCARD; the callback gives the local path
		// used for the first play and for every replay.
		audioFileManager.download(hVideo.getVideoUrl(), PathUtil.FRIENDS_VIDEO_PATH_IN_SDCARD,
				new SimpleOnFileDownLoaderListener() {
					public void onDownloadSuccess(String localSavePath) {
						urlorPath = localSavePath;
						ShowDialog.hideWaitting();
						isPlay = true;
						// The start button is hidden because playback begins here without a tap.
						start.setVisibility(View.GONE);
						videoView.setVideoURI(Uri.parse(localSavePath));
						videoView.start();
						
					}

					@Override
					public void onFailure(Exception error) {
						ShowDialog.hideWaitting();
					}
				});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == urlorPath) {
					ShowDialog.showWaitting("视频加载中....");
				} else {
					start.setVisibility(View.GONE);
					videoView.setVideoURI(Uri.parse(urlorPath));
					videoView.start();
				}
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Uri uri;
		if (isLocal)
			uri = Uri.parse(urlorPath);
		else if (localFile != null)
			uri = Uri.parse(localFile);
		// Returning true marks the error as handled, so VideoView shows no error dialog and does
		// not go on to call onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Both branches restart from urlorPath, which is set whenever a completion occurs, since
		// setVideoURI is only ever given that path; the else branch also hides the start button.
		if (isPlay) {
			videoView.setVideoURI(Uri.parse(urlorPath));
			videoView.start();
			isPlay = false;
		} else {
			videoView.setVideoURI(Uri.parse(urlorPath));
			videoView.start();
			start.setVisibility(View.GONE);
			isPlay = false;
		}
	}

	public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			System.out.println("######doubleclick");
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}
}
