/*
 * Static helpers that Unity calls for device features: flashlight detection and torch control,
 * music-stream muting, media-scanner registration of a file, the public Movies folder path, and a
 * video picker. Most work is posted to the UI thread of Unity's current activity. The picker flow
 * spans two calls. PickVideo stores the Unity callback names in static fields and launches the
 * picker. onActivityResult on this activity then sends the chosen file's path back to those names.
 */
package com.syderex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

/*
    Static methods called from Unity3D, plus the main activity's handling
    of the video picker result.
 */
public class VennNative extends UnityPlayerActivity {
	private static String s_videoCallbackClass;
	private static String s_videoCallbackFunction;
	/**
	 * Returns 1 or 0 rather than a boolean, based on the package manager's camera-flash feature
	 * flag.
	 */
	public static int HasFlashlight() {
		Context context = UnityPlayer.currentActivity;
		PackageManager pm = context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Broadcasts a media-scanner request for the file's file URI so the media store indexes that
	 * file.
	 */
	public static void RegisterMediaFile(final String file)
	{
		final Activity mActivity = UnityPlayer.currentActivity;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				File f = new File(file);
				Uri contentUri = Uri.fromFile(f);
				Intent mediaScanIntent =
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
				mActivity.sendBroadcast(mediaScanIntent);
			}
		});
	}
	/**
	 * Returns the absolute path of the shared public Movies directory on external storage, without
	 * creating it.
	 */
	public static String StaticMovieFolder()
	{
		File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		return f.getAbsolutePath();
	}
	/**
	 * Holds the music volume saved by the first MuteAudio since the last ResumeAudio, or 0 when
	 * none is saved. A second MuteAudio keeps it, and ResumeAudio restores only a saved volume.
	 */
	private static int m_previousVolume = 0;
	public static void MuteAudio(){
		final Activity mActivity = UnityPlayer.currentActivity;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
		        final AudioManager audioManager = (AudioManager) mActivity
						.getSystemService(Context.AUDIO_SERVICE);
		        // Example: at music volume 7, the first call saves 7 and mutes, and a second call
		        // keeps 7. If the volume was already 0, nothing is saved and ResumeAudio leaves it
		        // at 0.
		        if (m_previousVolume == 0)
		        	m_previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        // Flag 0 sets the volume without showing the system volume UI or playing a sound.
		        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			};
		});
	}
	public static void ResumeAudio(){
		final Activity mActivity = UnityPlayer.currentActivity;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
		        final AudioManager audioManager = (AudioManager) mActivity
						.getSystemService(Context.AUDIO_SERVICE);
		        if (m_previousVolume > 0)
		        	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_previousVolume, 0); 
		        m_previousVolume = 0;
			};
		});
	}
	/**
	 * Request code that ties the picker launched in PickVideo to its result in onActivityResult.
	 */
	static final int PICK_VIDEO = 210;

	/**
	 * The callback names are stored before the picker opens. A second call before a result arrives
	 * overwrites them, so the path goes to the latest names.
	 */
	public static void PickVideo(final String callbackClass, final String callbackFunction) {
		s_videoCallbackClass = callbackClass;
		s_videoCallbackFunction = callbackFunction;
		final Activity mActivity = UnityPlayer.currentActivity;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(
						Intent.ACTION_PICK, 
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				mActivity.startActivityForResult(intent, PICK_VIDEO);
			};
		});
	}
	/**
	 * Handles only PICK_VIDEO with RESULT_OK, so a cancelled pick sends nothing to Unity. The
	 * picked content URI is turned into a path by ImageFilePath.getPath, and that path is sent as
	 * the message to the stored callback names.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Activity mActivity = UnityPlayer.currentActivity;
		if (requestCode == PICK_VIDEO)
			if(resultCode == RESULT_OK){  
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(UnityPlayer.currentActivity, "toast works", Toast.LENGTH_LONG).show();
						Uri selectedVideoUri = data.getData();
						String selectedVideoPath = ImageFilePath.getPath(getApplicationContext(), selectedVideoUri);
						UnityPlayer.UnitySendMessage(s_videoCallbackClass, s_videoCallbackFunction, selectedVideoPath);
					}
				});
			}  
	}
	
	/**
	 * TurnOnLight and TurnOffLight post setTorchMode to the UI thread, with true or false
	 * respectively.
	 */
	public static void TurnOnLight()
	{
		final Activity mActivity = UnityPlayer.currentActivity;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				setTorchMode(mActivity, true);
			};
		});
	}
	public static void TurnOffLight()
	{
		final Activity mActivity = UnityPlayer.currentActivity;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				setTorchMode(mActivity, false);
			};
		});
	}
	/**
	 * Uses the first camera id that CameraManager lists. A CameraAccessException is printed and
	 * swallowed, so the Unity caller gets no error back.
	 */
	private static void setTorchMode(Activity activity, boolean enabled)
	{
		CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
		try {
			cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], enabled);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}
}
