/*
 * Plays one video full-screen over the activity's content and reports the end to a callback.
 * playVideo reads a JSON request, sets the data source from a file or asset, and attaches a black
 * layout holding a TextureView and an optional tap-to-close icon. Preparation starts only once the
 * texture's surface exists, and playback starts once prepared. Completion, an error or an icon tap
 * all go through endPlay, which removes the layout, releases the player and notifies the callback,
 * while video size changes rescale the texture with a matrix chosen by mVideoMode.
 */
package com.platform.unitils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import newsdk.base.LogUnitils;

public class VideoPlayer extends FunctionBase {
	private static final String TAG = VideoPlayer.class.getSimpleName();
	/**
	 * Created on the first getInstacne call; later calls return it whatever Activity they pass, so
	 * fields such as mVideoMode carry over between plays.
	 */
	private static VideoPlayer _instance = null;

	public static VideoPlayer getInstacne(Activity forActivity) {
		if (_instance == null)
			_instance = new VideoPlayer(forActivity);

		return _instance;
	}

	/**
	 * Non-null only while a play layout is attached, which is how endPlay knows there is something
	 * to remove.
	 */
	private FrameLayout rootView = null;

	private RelativeLayout playLayout;
	private TextureView mPlayView;
	private MediaPlayer mediaPlayer;
	private Surface mSurface = null;

	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * MODE_FITXY applies no transform, so the video is stretched to fill the TextureView.
	 */
	public int mVideoMode = MODE_FITXY;
	public static final int MODE_CENTER_CROP = 1;
	public static final int MODE_CENTER_INSIDE = 2;
	public static final int MODE_FITXY = 3;

	public VideoPlayer(Activity forActivity) {
		super(forActivity);
	}

	public static final int PLAY_FINISH = 0;
	public static final int PLAY_ERROR = -1;

	private IPlayCallBack callback;

	public interface IPlayCallBack {
		void endPlay(int code);
	}

	/**
	 * Order matters: detach the view, release the player, then notify. callback must already be
	 * set, which playVideo does before its first early return.
	 */
	private void endPlay(int code) {
		if (rootView != null) {
			rootView.removeView(playLayout);
			rootView = null;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		callback.endPlay(code);
	}

	/**
	 * Takes the smaller of the two display-to-design ratios against 1136x640, so design-sized
	 * content fits both ways. Example: a 1920x1080 display gives min(1.690, 1.6875) = 1.6875.
	 */
	public float getAdaptationScale(){
		WindowManager windowManager = activity.getWindowManager();
		float designWidth = 1136;
		float designHeight = 640;
		float width = windowManager.getDefaultDisplay().getWidth();
		float height = windowManager.getDefaultDisplay().getHeight();
		float scale = width / designWidth < height / designHeight ? width / designWidth : height / designHeight;
		return scale;
	}

	public void playVideo(JSONObject json, IPlayCallBack callback) {
		LogUnitils.printLog(TAG + "playVideo json=" + json);
		DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;
		rootView = this.getRootView();
		this.callback = callback;

		if (rootView == null || json == null) {
			LogUnitils.printLog(TAG + "playVideo rootView or json is null");
			endPlay(PLAY_ERROR);
			return;
		}

		String path = json.optString("path");

		// fit "false" selects CENTER_INSIDE, but a recognised mode overrides it; with neither key,
		// mVideoMode keeps its earlier value.
		if ("false".equals(json.optString("fit"))) {
			mVideoMode = MODE_CENTER_INSIDE;
		}
		String mode = json.optString("mode");

		if ("MODE_CENTER_CROP".equals(mode)) {
			mVideoMode = MODE_CENTER_CROP;
		} else if ("MODE_CENTER_INSIDE".equals(mode)) {
			mVideoMode = MODE_CENTER_INSIDE;
		} else if ("MODE_FITXY".equals(mode)) {
			mVideoMode = MODE_FITXY;
		}

		if (isNullOrEmpty(path)) {
			LogUnitils.printLog(TAG + "playVideo path is null");
			endPlay(PLAY_ERROR);
			return;
		}
		// replace removes every occurrence, not just the prefix; "assets/intro.mp4" becomes the
		// asset name "intro.mp4".
		if (path.startsWith("assets/")) {
			path = path.replace("assets/", "");
		}

		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();

		try {
			// A leading slash marks an absolute file path; anything else is opened with openFd,
			// which needs the asset stored uncompressed.
			if (path.startsWith("/")) {

				mediaPlayer.setDataSource(path);
			} else {
				AssetFileDescriptor fileDescriptor = activity.getAssets()
						.openFd(path);

				mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				fileDescriptor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "playVideo setDataSource e=" + e.toString());
			endPlay(PLAY_ERROR);
			return;
		}

		playLayout = new RelativeLayout(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.addView(playLayout, params);

		mPlayView = new TextureView(activity);
		
		// swallow touches so they don't reach views below the player
		mPlayView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		RelativeLayout.LayoutParams playViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		playLayout.addView(mPlayView, playViewParams);
		playLayout.setBackgroundColor(Color.BLACK);

		// prepareAsync waits here so the player has a surface to render into before it prepares.
		mPlayView.setSurfaceTextureListener(new SurfaceTextureListener() {

			@Override
			public void onSurfaceTextureAvailable(final SurfaceTexture texture,
					int x, int y) {
				System.out.println("onSurfaceTextureAvailable");
				mSurface = new Surface(texture);
				mediaPlayer.setSurface(mSurface);
				mediaPlayer.prepareAsync();
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
				System.out.println("onSurfaceTextureDestroyed");
				if (mSurface != null) {
					mSurface.release();
					mSurface = null;
				}
				return false;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int x,int y) {
				System.out.println("onSurfaceTextureSizeChanged");
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture texture) {
				System.out.println("onSurfaceTextureUpdated");
			}
		});

		mediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				mPlayView.getSurfaceTexture().setDefaultBufferSize(width,height);

				updateTextureViewSize(width, height, mVideoMode);
			}
		});

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mPlayView.getSurfaceTexture().setDefaultBufferSize(mp.getVideoWidth(), mp.getVideoHeight());
				mp.start();
			}
		});

		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and endPlay runs once.
		mediaPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int whatError, int extra) {
				LogUnitils.printLog(TAG + "onError whatError=" + whatError
						+ " extra=" + extra);
				endPlay(PLAY_ERROR);
				return true;
			}
		});

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUnitils.printLog(TAG + "onCompletion");
				endPlay(PLAY_FINISH);
			}
		});

		// Icon size is scaled by getAdaptationScale but iconX and iconY, default 0, are raw pixel
		// margins; a 100x50 bitmap at scale 1.5 becomes 150x75.
		if (json.has("icon")) {
			int x = 0;
			int y = 0;
			String icon = null;
			try {
				icon = json.getString("icon");
				if (icon.startsWith("assets/")) {
					icon = icon.replace("assets/", "");
				}
				x = json.optInt("iconX");
				y = json.optInt("iconY");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			InputStream is = null;
			try {
				if (icon.startsWith("/"))
					is = new FileInputStream(icon);
				else
					is = activity.getAssets().open(icon);

				Bitmap bitmap = BitmapFactory.decodeStream(is);
				ImageView iv = new ImageView(activity);
				iv.setImageBitmap(bitmap);
				RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                        (int) (bitmap.getWidth() * getAdaptationScale()), (int) (bitmap.getHeight() * getAdaptationScale()));
				iconParams.leftMargin = x;
				iconParams.topMargin = y;
				playLayout.addView(iv, iconParams);

				// tapping the icon ends playback
				iv.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						endPlay(PLAY_FINISH);
					}
					
				});
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Any other mode, MODE_FITXY included, leaves the current transform untouched.
	 */
	public void updateTextureViewSize(int videoWidth, int videoHeight, int mode) {
		if (mode == MODE_CENTER_INSIDE) {
			updateTextureViewSizeCenter(videoWidth,videoHeight);

		} else if (mode == MODE_CENTER_CROP) {
			updateTextureViewSizeCenterCrop(videoWidth,videoHeight);
		}
	}

	/**
	 * Applied to a point, preScale first shrinks the full-screen view to the video's native size,
	 * preTranslate centres it, and postScale enlarges it by the smaller ratio around the screen
	 * centre. Example: a 1920x1080 screen with a 640x640 video gives sx 3, sy 1.6875, offset (640,
	 * 220), and a centred 1080x1080 picture.
	 */
	private void updateTextureViewSizeCenter(int videoWidth, int videoHeight) {

		float sx = (float) mScreenWidth / (float) videoWidth;
		float sy = (float) mScreenHeight / (float) videoHeight;

		Matrix matrix =new Matrix();
		matrix.preTranslate((mScreenWidth - videoWidth) / 2,
				(mScreenHeight - videoHeight) / 2);
		matrix.preScale((float) videoWidth / (float) mScreenWidth,
				(float) videoHeight / (float) mScreenHeight);

		if (sx >= sy) {
			matrix.postScale(sy, sy, mScreenWidth / 2, mScreenHeight / 2);
		} else {
			matrix.postScale(sx, sx, mScreenWidth / 2, mScreenHeight / 2);
		}

		mPlayView.setTransform(matrix);
		mPlayView.postInvalidate();
	}

	/**
	 * Same construction scaled by the larger ratio, so the video covers the screen and overflow is
	 * cut; 640x640 on 1920x1080 becomes 1920x1920, losing 420 pixels above and below.
	 */
	private void updateTextureViewSizeCenterCrop(int videoWidth, int videoHeight) {

		float sx = (float) mScreenWidth / (float) videoWidth;
		float sy = (float) mScreenHeight / (float) videoHeight;

		Matrix matrix = new Matrix();
		float max=Math.max(sx,sy);
		matrix.preTranslate((mScreenWidth - videoWidth) / 2,
				(mScreenHeight - videoHeight) / 2);
		matrix.preScale((float) videoWidth / (float) mScreenWidth,
				(float) videoHeight / (float) mScreenHeight);
		matrix.postScale(max, max, mScreenWidth / 2, mScreenHeight / 2);
		mPlayView.setTransform(matrix);
		mPlayView.postInvalidate();
	}
}
