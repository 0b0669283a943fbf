/*
 * Start-up screen that applies a pending backup restore, prepares the window, then shows either a
 * root-access prompt or the audio list. When media data is missing or not yet loaded, or on first
 * launch, loading runs on a background thread behind a write-storage permission check, and the
 * audio list opens once loadMediaData returns. Otherwise the audio list opens at once. The root
 * prompt callbacks and a permission grant with request code 22 re-enter this same path. A one-time
 * probe also records in preferences whether a bundled WMA sample can be prepared.
 */
package com.mp3.music.player.invenio;

import com.mp3.music.player.invenio.backup.BackUpPreferences;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.interfaces.CanRequestRoot;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoaderFactory;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.IpInfoUtils;
import com.mp3.music.player.invenio.utils.RootAccessLayoutHolder;
import com.mp3.music.player.invenio.utils.StorageHelper;

public class LaunchActivity extends NeedPermissionActivity implements CanCreateDataLoaderInstance, CanRequestRoot{

	private RingtoneApplication inst = RingtoneApplication.getApplicationInstance();
	/**
	 * Always runs on a separate thread. When the permission check returns false nothing more
	 * happens here, and grantPermission for code 22 starts it again. An existing loader and
	 * progress object are reused, with the progress reattached to this activity; the launch is
	 * posted to the UI thread.
	 */
	private final Runnable dataloaderRunnable = new Runnable() {
		@Override
		public void run() {
			if(checkWriteStoragePermission(true)) {
				checkWMACompatibility();
				DataLoader loader;
				if (appInstance.getDataLoaderInstance() == null) {
					loader = DataLoaderFactory.getLoader(LaunchActivity.this);
				} else {
					loader = appInstance.getDataLoaderInstance();
				}
				DataLoaderProgress dataLoaderProgress;
				dataLoaderProgress = inst.getDataLoaderProgress();
				if (dataLoaderProgress == null) {
					dataLoaderProgress = new DataLoaderProgress(LaunchActivity.this, true);
				} else {
					dataLoaderProgress.attachToActivity(LaunchActivity.this, true, true);
				}
				loader.loadMediaData(dataLoaderProgress, -1, null, false);
				appInstance.setDataLoaderInstance(LaunchActivity.this, loader);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						launchAudioListActivity();
					}
				});
			}
		}
	};
	RootAccessLayoutHolder rootAccessLayoutHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Settings restored from the cloud take effect on the start that follows the restore.
		BackUpPreferences backUpPreferences = BackUpPreferences.getInstance();
		// This runs before super.onCreate, so it precedes any base-class setup; clearing the flag
		// makes the restore a one-time step.
		if (backUpPreferences.needRestartAppAfterRestore()) {
			GlobalPreferences.getInstance().restorePrefsFromBackup(backUpPreferences.getGlobalPrefsRestoreMap());
			ApplicationPrefrences.getInstance().restorePrefsFromBackup(backUpPreferences.getAppPrefsRestoreMap());
			backUpPreferences.setRestartAppAfterRestore(false);
		}
		super.onCreate(savedInstanceState);
		setTheme(inst.getThemeNoActionBar_());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Runs on its own thread and is not awaited.
		getIpInfo();

		// A negative stored install time triggers setupInstallDate.
		if(appPrefsInstance.getInstallTime() < 0) inst.setupInstallDate(this);
		if(appPrefsInstance.isUseRTLFlag())
		    getWindow().getDecorView().setLayoutDirection(appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        // If the full layout runs out of memory, a collection is requested and the lighter layout
        // is used instead.
        try {
            setContentView(R.layout.launch_layout);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
            setContentView(R.layout.launch_layout_light);
        }

		// SDK_INT > 25 means API 26 or newer. When the prompt is shown, launching waits for
		// declineRoot or afterRootGrantOrFailed.
		if(Build.VERSION.SDK_INT > 25 &&
				StorageHelper.getInstance().isSDCardPresent()
				&& !StorageHelper.getInstance().isSdCardReadable()
				&& appPrefsInstance.showRootAccessFrame()) {

			FrameLayout rootAccessFrame = findViewById(R.id.root_access_layout_holder_id);
			rootAccessFrame.setVisibility(View.VISIBLE);
			rootAccessLayoutHolder = new RootAccessLayoutHolder(this, false);
			rootAccessFrame.addView(rootAccessLayoutHolder.getRootAccessLayout());
		} else {
			// A true result means the runnable will open the audio list itself.
			if (!loadDataOnLaunch()) {
				launchAudioListActivity();
			}
		}
	}

	private void getIpInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				new IpInfoUtils().getIpInfo();
			}
		}).start();
	}

	@Override
	protected void grantPermission(int requestCode) {
		// Only request code 22 is handled; other codes do nothing.
		if(requestCode == 22)
			new Thread(dataloaderRunnable).start();
	}

	@Override
	protected void deniedPermission(int requestCode) {
		if(requestCode == 22) {
			startActivity(new Intent(this, PermissionDeniedActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean loadDataOnLaunch(){
		DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
		// Data is loaded when there is no loader, when it has not finished loading, or on the
		// first launch; otherwise the caller opens the list directly.
		if(dataLoader == null || !(dataLoader.isLoaded()) || GlobalPreferences.getInstance().isFirstLaunch()) {
			new Thread(dataloaderRunnable).start();
			return true;
		} else {
			return false;
		}
	}

	private void launchAudioListActivity() {
		Intent startAudioListActivity = new Intent(LaunchActivity.this, AudioListActivity.class);
		startActivity(startAudioListActivity);
		finish();
	}

	@Override
	public void declineRoot() {
		if (!loadDataOnLaunch())
			launchAudioListActivity();
	}

	@Override
	public void afterRootGrantOrFailed() {
		if (!loadDataOnLaunch())
			launchAudioListActivity();
	}

	@Override
	public void tryToGrantRoot() {

	}

	// Probes once whether the device can decode WMA by preparing a bundled sample
	private void checkWMACompatibility(){
		// A stored 0 means not yet probed. Each outcome stores 1 or -1, so the probe runs once.
		if(appPrefsInstance.getSupportsWMA() == 0) {
			MediaPlayer mp = null;
			try {
				AssetFileDescriptor afd = RingtoneApplication.getApplicationInstance().getAssets().openFd("sample.wma");
				mp = new MediaPlayer();
				try {
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							appPrefsInstance.setSupportsWMA(1);
						}
					});
					mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
							appPrefsInstance.setSupportsWMA(-1);
							return false;
						}
					});
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// prepare() runs synchronously, so reaching the next line records support even
					// if the listener never fires.
					mp.prepare();
					appPrefsInstance.setSupportsWMA(1);
				} catch (Exception e) {
					e.printStackTrace();
					appPrefsInstance.setSupportsWMA(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				appPrefsInstance.setSupportsWMA(-1);
			} finally {
				// The release is wrapped because mp is still null when opening the asset fails.
				try {
					mp.release();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns this activity typed as its advertising base, for callers of
	 * CanCreateDataLoaderInstance.
	 */
	@Override
	public HasAdvertisingActivity getActivity() {
		return this;
	}
}
