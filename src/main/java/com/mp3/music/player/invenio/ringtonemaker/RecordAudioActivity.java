/*
 * Records microphone audio, lets the user play it back, rename it or discard it, and hands the
 * result back to the calling activity as a LocalTrack. One state field drives everything: onClick
 * dispatches on it, startRecord, stopRecording, playRecord and stopPlaybackAndRelease move it
 * between idle, recording, recorded and playing, and initButton repaints the single multifunction
 * button to match. When Utils.isHigherThenQApi() is true the audio goes into a pending MediaStore
 * row kept in uri, otherwise into the file path kept in outputFile. While recording, a main-thread
 * Handler ticks the chronometer once a second and RecordAnimationThread polls the recorder
 * amplitude about every 100 ms to swing the needle of VisualizerView.
 */
package com.mp3.music.player.invenio.ringtonemaker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordAudioActivity extends NeedPermissionActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the recording path; showSuggestionDialogDialog sets it only on the
	 * older-API branch, where a plain file path exists.
	 */
	public static String RECORD_PATH = "record_path";
	/**
	 * Result extra set to 1 only when the user presses the positive button of the final dialog.
	 */
	public static final String EXTRA_OPEN_IN_AUDIO_EDITOR = "EOAE";

	/**
	 * Message.what value for the chronometer tick handled by handler.
	 */
	private final int CHRONOMETER_TIME = 1111;
	/**
	 * The four values of state; STATE_NOTHING is the start value and the value after a discard or
	 * a playback error.
	 */
	private final int STATE_RECORDING = 1;
	private final int STATE_PLAYING = 2;
	private final int STATE_NOTHING = 3;
	private final int STATE_RECORDED= 4;
	private final String WRONG_STATE_ERROR = "Wrong recorder state, please, try again";
	private final String RECORDING = "Recording";
	private final String EXTENSION_AMR = ".amr";
	private TextView chronometer;
	/**
	 * Set only in onCreate on older API levels; on newer ones it stays null and uri is used
	 * instead.
	 */
	private String outputFile;
	private MediaRecorder mRecorder;
	private View button, buttonHolder;
	private int state = STATE_NOTHING;
	private Button discard, done;
	private MediaPlayer mediaPlayer;
	private VisualizerView visualizerView;
	private RecordAnimationThread recordAnimationThread;
	private TextView filePathText;
	/**
	 * "Recording" plus 14 digits of the local time from onCreate, or the text entered in the
	 * rename dialog.
	 */
	private String fileName;
	/**
	 * Filled by the rename dialog; it points at the storage root rather than the Recording folder,
	 * and only the older-API branch of returnResult reads it.
	 */
	private String outputFileRenamed;
	/**
	 * MediaStore row created by startRecord on newer API levels; deleteFile, playRecord and
	 * returnResult all work through it.
	 */
	private Uri uri;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (terminateActivity) {
			return;
		}
		setTheme(RingtoneApplication.getApplicationInstance().getThemeNoActionBar_());

		if (appPrefsInstance.isUseRTLFlag()) {
			getWindow().getDecorView().setLayoutDirection(appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		}

		// Without write permission the activity is stopped and no UI is built, though the status
		// bar colouring below still runs.
		if (!checkWriteStoragePermission(false)) {
			forcedStop();
		} else {
			fileName = RECORDING + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// On older API levels the Recording folder is created under external storage if
			// missing; mkdir creates only that one level.
			if (!Utils.isHigherThenQApi()) {
				String customDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + RECORDING;
				File customDirFile = new File(customDir);
				if (!customDirFile.exists()) {
					customDirFile.mkdir();
				}
				outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + RECORDING + File.separator + fileName + EXTENSION_AMR;
			}
			state = STATE_NOTHING;
			initUi();
			filePathText.setText(fileName);
			filePathText.setOnClickListener(this);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(appInstance.getColorScheme().getPrimaryDarkColor());
		}
	}

	/**
	 * Inflates the layout and rebinds every view field and listener; it runs again on each
	 * configuration change, so the fields always point at the current views.
	 */
	private void initUi() {
		setContentView(R.layout.record_layout);
		visualizerView = findViewById(R.id.gaugeView2);

		// Mirrors the gauge horizontally in right-to-left layouts so the needle sweeps the other
		// way.
		if ( (appPrefsInstance.isUseRTLFlag() && appPrefsInstance.isRTL()) ||
				getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			visualizerView.setRotationY(180f);
		}

		chronometer = findViewById(R.id.chronometer);
		chronometer.setText("00:00");
		chronometer.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor());
		chronometer.setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor());

		button = findViewById(R.id.multifunctional_button);
		initButton();
		button.setOnClickListener(this);

		discard = findViewById(R.id.btn_discard);
		discard.setText(getCustomString(R.string.nuoe_ctbtalnc));
		discard.setOnClickListener(this);

		done = findViewById(R.id.btn_done);
		done.setOnClickListener(this);
		done.setText(getCustomString(R.string.tsebvtno_au));

		buttonHolder = findViewById(R.id.btn_holder);

		filePathText = findViewById(R.id.file_path);
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The fresh layout loses any text set earlier, so the current name is restored; state is
		// kept, and initButton inside initUi repaints the button for it.
		initUi();
		filePathText.setText(fileName);
	}

	/**
	 * MediaRecorder.getMaxAmplitude gives the peak since the previous call, 0 to 32767; this
	 * returns 0 when no recorder exists or the call throws, which parks the needle at its start.
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			try {
				return mRecorder.getMaxAmplitude();
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
		}
		else
			return 0;
	}

	/**
	 * On API 23 and later a missing RECORD_AUDIO grant triggers a request with code 10 and returns
	 * false; grantPermission then starts recording, or deniedPermission shows its dialog.
	 */
	protected boolean checkRecordAudioPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String recordPermission = Manifest.permission.RECORD_AUDIO;

			if (checkSelfPermission(recordPermission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{recordPermission}, 10);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Discard removes the file or MediaStore row, stops any playback, shows the gauge again
		// and returns to idle so a new take can start.
		case R.id.btn_discard:
			deleteFile();
			if (mediaPlayer != null) {
				stopPlaybackAndRelease();
			}
			visualizerView.setVisibility(View.VISIBLE);
			buttonHolder.setVisibility(View.GONE);
			state = STATE_NOTHING;
			initButton();
			break;
		case R.id.btn_done:
			returnResult();
			break;
		case R.id.multifunctional_button:
			// The button cycles idle to recording to recorded, recorded to playing, and playing
			// back to recorded.
			switch (state) {
			case STATE_RECORDED:
				playRecord();
				break;
			case STATE_RECORDING:
				stopRecording();
				break;
			case STATE_PLAYING:
				stopPlaybackAndRelease();
				break;
			default:
				// When permission is still missing, the request has just been sent and recording
				// starts later from grantPermission.
				if (checkRecordAudioPermission()) {
					startRecord();
				}
				break;
			}
			break;
		case R.id.file_path:
			CustomDialog customDialog = new CustomDialog(this);
			customDialog.setTitle(getCustomString(R.string.roumidmr__eetamneenn_dw));
			final EditText fileNameEditText = new EditText(this);
			fileNameEditText.setText(fileName);
			fileNameEditText.setFocusable(true);
			customDialog.setContentView(fileNameEditText);
			customDialog.setPositiveButton(getCustomString(R.string.otunt_bko), (dialog, which) -> {
				String str = fileNameEditText.getText().toString();
				// Empty input keeps the old name; on newer API levels the new name changes only
				// the title given to the returned LocalTrack, not the MediaStore row.
				if(str != null && str.length() > 0){
					fileName = str;
					outputFileRenamed = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName + EXTENSION_AMR;
					filePathText.setText(fileName);
				}
				dialog.dismiss();
			}).setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null);
			showCustomDialog(customDialog);
			break;
		}

	}

    @Override
    protected void grantPermission(int requestCode) {
        // Code 10 comes from checkRecordAudioPermission; code 3 runs returnResult again.
        switch (requestCode) {
            case 10:
                startRecord();
                break;
            case 3:
                returnResult();
                break;
        }
    }

    @Override
    protected void deniedPermission(int requestCode) {
        // Only a denied record request is handled; other codes are ignored.
        switch (requestCode) {
            case 10:
                new RingtoneItemWrapper(this).showAppDetailSettingsDialog(R.string.gami__oooct_cdaslricss_gme);
                break;
        }
    }

    @Override
	public void onBackPressed() {
		// An open custom dialog consumes the back press first; otherwise the take is deleted and
		// the result is CANCELED.
		if (dismissCustomDialog()) {
			return;
		}
		deleteFile();
		setResult(RESULT_CANCELED, new Intent(this, AudioListActivity.class));
		// Stops the amplitude polling so the thread does not outlive the screen.
		if (recordAnimationThread != null && !recordAnimationThread.isInterrupted()) {
			recordAnimationThread.interrupt();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Releases whichever resource the state says is active; a recorded or idle state needs
		// nothing, because stopRecording already released the recorder.
		switch (state) {
		case STATE_PLAYING:
			if (mediaPlayer != null) {
				stopPlaybackAndRelease();
				state = STATE_NOTHING;
			}
			break;
		case STATE_RECORDING:
			stopRecording();
			break;
		default:
			break;
		}
		if (recordAnimationThread != null && !recordAnimationThread.isInterrupted()) {
			recordAnimationThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Deletes the MediaStore row on newer API levels, or the file at outputFile otherwise; uri
	 * keeps its value after the row is deleted.
	 */
	private void deleteFile() {
		if (Utils.isHigherThenQApi()) {
			if (uri != null) {
				getContentResolver().delete(uri, null, null);
			}
		} else {
			File file = new File(outputFile);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * On newer API levels the MediaStore row is read back to build an absolute path; otherwise the
	 * file is renamed if the user chose a new name, registered and scanned. Both branches end in
	 * showSuggestionDialogDialog, which sets the activity result.
	 */
	private void returnResult() {
		if (Utils.isHigherThenQApi()) {
			Cursor cursor = getContentResolver().query(uri, new String[]{BaseColumns._ID, MediaStore.Audio.AudioColumns.RELATIVE_PATH, MediaStore.Audio.AudioColumns.VOLUME_NAME, MediaStore.Audio.AudioColumns.DISPLAY_NAME}, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Reads the row id, storage volume, relative folder and stored display name needed
				// to rebuild the path below.
				final long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				final String volumeName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.VOLUME_NAME));
				final String relativePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.RELATIVE_PATH));
				final String storedName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
				// For example, relativePath "Music/Recording/" becomes "/Music/Recording/" before
				// the stored display name is appended.
				String path = (volumeName.equals(MediaStore.VOLUME_EXTERNAL_PRIMARY) ? "/storage/emulated/0" : ("/storage/" + volumeName)) + (!relativePath.startsWith("/") ? ("/" + relativePath) : relativePath) + storedName;
				// The MediaStore id becomes the track id, and fileName becomes its title and
				// display name.
				final LocalTrack ret = new LocalTrack(id, fileName, path);
				// Duration in milliseconds, measured by stopRecording from the wall clock.
				ret.duration = recordingLenght;
				ret.displayName = fileName;
				RingtoneApplication.getApplicationInstance().getDataLoaderInstance().addNewTrackToMediaStore(ret);
				cursor.close();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showSuggestionDialogDialog(ret);
					}
				});
			}
			// When the query returns no row, no track is built and no dialog appears, so the
			// activity stays open.
			dismissProgressDialog();
		} else {
			File file = new File(outputFile);
			// The rename is applied only now, at Done, and outputFile follows the file to its new
			// path.
			if (file.exists() && outputFileRenamed != null) {
				file.renameTo(new File(outputFileRenamed));
				outputFile = outputFileRenamed;
			}
			// When the path is not writable, getSdcardWrittableUri is called instead and no result
			// is set here.
			if (Utils.pathIsWritable(outputFile)) {
				showProgressDialog(getCustomString(R.string.oria_sripnvgldo_esgasg));
				// The id is derived from the file's modification time and path by EntityUtils.
				final LocalTrack ret = new LocalTrack(EntityUtils.getInstance().getLocalTrackUniqueId(file.lastModified(), outputFile), fileName, outputFile);
				ret.duration = recordingLenght;
				ret.displayName = fileName;
				try {
					// PlayerItemWrapper is loaded by name, created with its no-argument
					// constructor and given the track through insertTrack; any failure is only
					// logged, and saving continues.
					Class<?> playerWrapperClass = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
					Object playerWrapperInstance = playerWrapperClass.newInstance();
					Method insertTrackMethod = playerWrapperClass.getDeclaredMethod("insertTrack", LocalTrack.class);
					insertTrackMethod.invoke(playerWrapperInstance, ret);
				} catch (Exception e) {
					Utils.printStackTraceOnlyForDebug(e);
				}
				// Asks the media scanner to index the new file so other apps and queries can find
				// it.
				MediaScannerConnection.scanFile(this, new String[] { outputFile }, null, null);
				dismissProgressDialog();
				// The dialog is posted to the UI thread after the progress dialog is dismissed.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showSuggestionDialogDialog(ret);
					}
				});
			} else {
				getSdcardWrittableUri();
			}
		}
	}

	private void showSuggestionDialogDialog(final LocalTrack track) {
		// The result carries the LocalTrack under "RET", plus the MediaStore id on newer API
		// levels or the file path otherwise.
		final Intent data = new Intent(RecordAudioActivity.this, AudioListActivity.class);
		data.putExtra("RET", track);
		if (Utils.isHigherThenQApi()) {
			data.putExtra("_ID_", track.getLongId());
		} else {
			data.putExtra(RECORD_PATH, outputFile);
		}
		// The result is set before the dialog shows; the positive button then adds its extra to
		// this same Intent before finish.
		setResult(RESULT_OK, data);
		// The dialog cannot be cancelled, so one of its two buttons always finishes the activity.
		showCustomDialog(new CustomDialog(this).setCancelable(false).setMessage(getCustomString(R.string._rttdosur_edifnaeh)).setPositiveButton(getCustomString(R.string.sut_benyot), (dialog, which) -> {
			data.putExtra(EXTRA_OPEN_IN_AUDIO_EDITOR, 1);
			dialog.dismiss();
			finish();
		}).setNegativeButton(getCustomString(R.string.ntunt_boo), (dialog, which) -> {
			dialog.dismiss();
			finish();
		}));
	}

	/**
	 * Each playback builds a new MediaPlayer and prepares it asynchronously; the state becomes
	 * playing only once preparation succeeds.
	 */
	private void playRecord() {
		mediaPlayer = new MediaPlayer();
		try {
			if (Utils.isHigherThenQApi()) {
				mediaPlayer.setDataSource(RecordAudioActivity.this, uri);
			} else {
				mediaPlayer.setDataSource(outputFile);
			}
		} catch (IOException e) {
			e.printStackTrace();

		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer p) {
				p.start();
				state = STATE_PLAYING;
				initButton();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer p) {
				// Completion returns to recorded, unless a discard has already put the screen back
				// to idle.
				state = (state != STATE_NOTHING) ? STATE_RECORDED : STATE_NOTHING;
				initButton();
			}
		});
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener; the take is deleted and the screen resets to idle.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CustomToast.makeText(RecordAudioActivity.this, "Recorded sound is corrupted", 1).show();
				state = STATE_NOTHING;
				initButton();
				deleteFile();
				return true;
			}
		});
		try {
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each step has its own try so a failing stop or reset still lets release run; with no player
	 * this does nothing.
	 */
	private void stopPlaybackAndRelease() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {

			}
			try {
				mediaPlayer.reset();
			} catch (Exception e) {

			}
			try {
				mediaPlayer.release();
			} catch (Exception e) {

			}
			mediaPlayer = null;

			state = STATE_RECORDED;
			initButton();
		}
	}

	/**
	 * arg1 carries elapsed milliseconds and each tick reposts itself with 1000 more after one
	 * second, so time is counted in ticks rather than read from the clock. For example, arg1
	 * 3725000 gives sec 3725, hours 1, minutes 2 and seconds 5, shown as "01:02:05", or reversed
	 * as "05:02:01" in right-to-left layouts.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A tick still queued after recording stops is dropped here, which ends the repost
			// chain.
			if (state != STATE_RECORDING)
				return;
			if (msg.what == CHRONOMETER_TIME) {
				int sec = msg.arg1 / 1000;
				int hours = sec / 3600;
				int minutes = ((sec / 60) % 60);
				int seconds = (sec % 60);
				if ( (appPrefsInstance.isUseRTLFlag() && appPrefsInstance.isRTL()) ||
						getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
					chronometer.setText((seconds < 10 ? "0" + seconds : seconds) + ":" + (minutes < 10 ? "0" + minutes : minutes) + (hours > 0 ? (hours >= 10 ? ":" : ":0") + hours : ""));
				} else {
					chronometer.setText((hours > 0 ? (hours >= 10 ? "" : "0") + hours + ":" : "") + (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds));
				}
				handler.sendMessageDelayed(Message.obtain(this, CHRONOMETER_TIME, msg.arg1 + 1000, 0), 1000);
			}
		}
	};

	/**
	 * Wall-clock start of the current take; recordingLenght is the take's length in milliseconds.
	 */
	private long startRecordingTime = 0;
	private long recordingLenght = 0;

	private void stopRecording() {
		if (state == STATE_RECORDING) {
			// The poller is interrupted first; getAmplitude also returns 0 once mRecorder is null.
			if (recordAnimationThread != null && !recordAnimationThread.isInterrupted()) {
				recordAnimationThread.interrupt();
			}
			try {
				// Each release step has its own try so a failing stop, for example on a very short
				// take, still lets release run.
				mRecorder.stop();
			} catch (Exception e) {

			}
			try {
				mRecorder.reset();
			} catch (Exception e) {

			}
			try {
				mRecorder.release();
			} catch (Exception e) {

			}
			mRecorder = null;
			handler.removeCallbacksAndMessages(null);
			// 555555 is VisualizerView's ROTATE_DEGREE_NON marker, which the needle's next draw
			// turns back into the start angle.
			visualizerView.setRotateDegree(555555);
			visualizerView.setVisibility(View.GONE);
			buttonHolder.setVisibility(View.VISIBLE);
			state = STATE_RECORDED;
			recordingLenght = System.currentTimeMillis() - startRecordingTime;
			// Clearing IS_PENDING publishes the MediaStore row, so other apps can see the finished
			// recording.
			if (Utils.isHigherThenQApi() && uri != null) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 0);
				getContentResolver().update(uri, values, null, null);
			}
			initButton();
		} else {
			// Reached when called outside recording; the screen resets to idle with an error
			// toast.
			state = STATE_NOTHING;
			initButton();
			CustomToast.makeText(this, WRONG_STATE_ERROR, Toast.LENGTH_LONG)
			.show();
		}

	}

	private void startRecord() {
		// Recording starts only from idle; any other state resets to idle with an error toast.
		if (state == STATE_NOTHING) {
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
			}
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			mRecorder.setAudioSamplingRate(44100);
			mRecorder.setAudioEncodingBitRate(16);
			// On newer API levels a pending audio row is inserted under Music/Recording/ on the
			// primary external volume, and the recorder writes through a "w" file descriptor
			// opened on it.
			if (Utils.isHigherThenQApi()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 1);
				values.put(MediaStore.Audio.AudioColumns.TITLE, fileName);
				values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, fileName);
				values.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, "Music/" + RECORDING + "/");
				Uri audioCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
				uri = getContentResolver().insert(audioCollection, values);
				try {
					ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "w");
					mRecorder.setOutputFile(parcelFileDescriptor.getFileDescriptor());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				mRecorder.setOutputFile(outputFile);
			}
			// If prepare or start throws, the recorder is reset and configured again with the
			// DEFAULT format and encoder, reusing the row from the first try when one was
			// inserted.
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception ex) {
				ex.printStackTrace();
				// retry with the default format and encoder
				mRecorder.reset();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

				mRecorder.setAudioSamplingRate(44100);
				mRecorder.setAudioEncodingBitRate(16);
				if (Utils.isHigherThenQApi()) {
					if (uri == null) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 1);
						values.put(MediaStore.Audio.AudioColumns.TITLE, fileName);
						values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, fileName);
						values.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, "Music/" + RECORDING + "/");
						Uri audioCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
						uri = getContentResolver().insert(audioCollection, values);
					}
					try {
						ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "w");
						mRecorder.setOutputFile(parcelFileDescriptor.getFileDescriptor());
					} catch (Exception eParcelFileDescriptor) {
						eParcelFileDescriptor.printStackTrace();
					}
				} else {
					mRecorder.setOutputFile(outputFile);
				}
				// A second failure is only logged; the chronometer, poller and recording state
				// below start either way.
				try {
					mRecorder.prepare();
					mRecorder.start();
				} catch (Exception e2) {
					Utils.printStackTraceOnlyForDebug(e2);
				}
			}
			// The first tick carries 0 ms, so the chronometer starts from 00:00.
			handler.obtainMessage(CHRONOMETER_TIME, 0, 0).sendToTarget();
			recordAnimationThread = new RecordAnimationThread();
			recordAnimationThread.start();
			state = STATE_RECORDING;
			startRecordingTime = System.currentTimeMillis();
			initButton();
		} else {
			state = STATE_NOTHING;
			initButton();
			CustomToast.makeText(this, WRONG_STATE_ERROR, Toast.LENGTH_LONG)
					.show();
		}

	}

	@SuppressLint("NewApi")
	private void initButton() {
		switch (state) {
		case STATE_NOTHING:
			button.setBackground(RingtoneApplication.getApplicationInstance().customGetDrawable(R.drawable.cmakicbc__il));
			break;
		case STATE_RECORDING:
			button.setBackground(RingtoneApplication.getApplicationInstance().customGetDrawable(R.drawable.octcp_si_bkla));
			break;
		case STATE_RECORDED:
			button.setBackground(RingtoneApplication.getApplicationInstance().customGetDrawable(R.drawable.acyclrr_pol_wbai_ak));
			break;
		case STATE_PLAYING:
			button.setBackground(RingtoneApplication.getApplicationInstance().customGetDrawable(R.drawable.kcesulai_acbp_));
			break;
		default:
			button.setBackground(RingtoneApplication.getApplicationInstance().customGetDrawable(R.drawable.cmakicbc__il));
			break;
		}
	}

	@Override
	public String getActivitiesAddExtra() {
		return "SR";
	}

	/**
	 * A gauge built from two stacked child views: StaticImage draws a 270-degree gradient ring and
	 * a centre hub, and AnimatedImage draws a triangular needle at rotateDegree, in radians.
	 * StaticImage is added first, so it draws first in each pass and sets x, y, radius, innerR and
	 * paint before the needle reads them.
	 */
	public static class VisualizerView extends RelativeLayout {

		/**
		 * Canvas.drawArc takes degrees clockwise from three o'clock, so the ring starts at 135
		 * (lower left) and sweeps 270 to 45 (lower right).
		 */
		private static final int ANGLE_LENGTH = 270;
		private static final int START_ANGLE = 135;
		private static final int PI_GRAD = 180;
		/**
		 * Marker value meaning no angle has been set yet.
		 */
		final int ROTATE_DEGREE_NON = 555555;
		private View animatedImage;
		private float rotateDegree;
		private float radius, innerR, y, x;
		private Paint paint;
		private int colorFirstItem;
		private int colorThirdItem;
		private int colorMainCenterCircle;
		private int colorPointerLine;

		public VisualizerView(Context context, AttributeSet attrs) {
			super(context, attrs);
			colorFirstItem = RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryLightColor();
			colorThirdItem = RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryDarkColor();
			colorMainCenterCircle = RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor();
			colorPointerLine = getResources().getColor(R.color.recorder_pointer_line);
			rotateDegree = ROTATE_DEGREE_NON;
			paint = new Paint();
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			View staticImage = new StaticImage(context);
			addView(staticImage, params);
			animatedImage = new AnimatedImage(context);
			addView(animatedImage, params);
		}

		/**
		 * Takes an angle in radians and redraws only the needle view.
		 */
		public void setRotateDegree(float rotateDegree) {
			this.rotateDegree = rotateDegree;
			animatedImage.invalidate();
		}

		//draws animated part of view
		private final class AnimatedImage extends View {
			public AnimatedImage(Context context) {
				super(context);
			}

			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// The marker becomes 3π/4 radians, which is 135 degrees, the start of the ring.
				if (rotateDegree == ROTATE_DEGREE_NON) {
					rotateDegree = (float) (3 * Math.PI / 4);
				}
				// The tip sits one radius from the centre along the angle. For example, with a
				// width of 400 the radius is 100, and at 3π/4 the tip lands at x 129.3 and 70.7
				// below the vertical centre.
				float dx = radius * ((float) Math.cos(rotateDegree)) + x / 2f;
				float dy = radius * ((float) Math.sin(rotateDegree)) + y / 2f;
				// The two base corners lie innerR from the centre at right angles to the needle,
				// forming a narrow triangle.
				float d1x = (float) Math.cos(rotateDegree + Math.PI / 2);
				float d1y = (float) Math.sin(rotateDegree + Math.PI / 2);
				float cx = d1x * innerR + x / 2f;
				float cy = d1y * innerR + y / 2f;
				float d2x = (float) Math.cos(rotateDegree - Math.PI / 2);
				float d2y = (float) Math.sin(rotateDegree - Math.PI / 2);
				float dx2 = d2x * innerR + x / 2f;
				float dy2 = d2y * innerR + y / 2f;
				Path path = new Path();
				path.setFillType(Path.FillType.EVEN_ODD);
				path.moveTo(cx, cy);
				path.lineTo(dx, dy);
				path.lineTo(dx2, dy2);
				path.close();
				paint.setColor(colorPointerLine);
				canvas.drawPath(path, paint);

			}
		}

		//draws static part of view
		private final class StaticImage extends View {
			public StaticImage(Context context) {
				super(context);
			}

			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// The geometry comes from the view size: the radius is a quarter of the width, so
				// the ring spans half the width, and the stroke is half the radius.
				x = getWidth();
				y = getHeight();
				radius = x / 4;
				innerR = radius / 6;
				float strokeWidth = radius / 2;
				float left = (x - radius * 2) / 2;
				float top = (y - radius * 2) / 2;
				float right = left + radius * 2;
				float bottom = top + radius * 2;
				float circle_y = top + radius;
				// The rectangle is inset by half the stroke because Android centres a stroke on
				// the arc's path, so this keeps the ring's outer edge inside the 2r square.
				RectF rectF = new RectF(left + strokeWidth / 2, top + strokeWidth / 2, right - strokeWidth / 2, bottom -
						strokeWidth / 2);
				Paint paint = new Paint();
				// The gradient centre sits r·√2/2 below the circle centre.
				SweepGradient sweepGradient = new SweepGradient(rectF.centerX(),
						circle_y + (float) (Math.sqrt(2d) * radius / 2),
						colorFirstItem,
						colorThirdItem);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(
						strokeWidth);
				paint.setShader(sweepGradient);
				paint.setAntiAlias(true);
				canvas.drawArc(rectF, START_ANGLE, ANGLE_LENGTH, false, paint);
				// This replaces the shared paint that AnimatedImage then uses for the needle.
				VisualizerView.this.paint = new Paint();
				VisualizerView.this.paint.setAntiAlias(true);
				VisualizerView.this.paint.setStyle(Paint.Style.FILL);
				VisualizerView.this.paint.setColor(colorPointerLine);
				// The hub is a disc of radius innerR in the pointer colour, with an accent disc of
				// half that radius on top.
				canvas.drawCircle(x / 2, y / 2, innerR, VisualizerView.this.paint);
				VisualizerView.this.paint.setColor(colorMainCenterCircle);
				canvas.drawCircle(x / 2, y / 2, innerR / 2, VisualizerView.this.paint);

			}
		}
	}

	/**
	 * Maps amplitude linearly onto the ring: 0 gives the start angle 3π/4, and 32767 gives 3π/4 +
	 * 3π/2, the end of the 270-degree sweep. For example, an amplitude of 16384 gives about 3π/2,
	 * with the needle pointing straight up.
	 */
	private class RecordAnimationThread extends Thread {

		private final int UPDATE_DELAY = 100;
		private final float MAX_ANGLE = (float) (3 * Math.PI / 2);
		private final float ANGLE_SHIFT = (float) (3 * Math.PI / 4);

		public RecordAnimationThread() {
			super("R A T");
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				final float finalAngle = (float) (getAmplitude() * MAX_ANGLE / 32767) + ANGLE_SHIFT;
				// Views may only be touched on the UI thread, so the angle is posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						visualizerView.setRotateDegree(finalAngle);
					}
				});
				// Waiting on the thread's own monitor acts as a 100 ms sleep; an interrupt during
				// the wait throws, and the break ends the loop.
				synchronized (this) {
					try {
						wait(UPDATE_DELAY);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
	}
}
