/*
 * Counts down a configurable period and shows the remaining hours, minutes and seconds. When the
 * countdown ends it plays a looping alarm at maximum music volume, reports an event carrying the
 * SMS and mail recipients through SyncService, and shows a dialog that cannot be cancelled.
 * Tapping the status image restarts the countdown from its full length. stopAlarm releases the
 * player and restores the volume saved in originalVolume; the dialog button and onDestroy both
 * call it, and it does nothing when no alarm has been created.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MwEvent;

public class RiskyCountdownActivity extends MframeBaseActivity {

	/**
	 * Created only in onFinish and reset to null by stopAlarm, so null means no alarm is playing.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Music stream volume read just before it is forced to maximum, written back by stopAlarm.
	 */
	private int originalVolume;

	TextView hoursTxt;
	TextView minutesTxt;
	TextView secondsTxt;

	/**
	 * One timer serves the whole activity: the status image restarts it and onDestroy cancels it.
	 */
	private CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.risky_activity_countdown);

		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		fillHeader(header);

		fillMainMenu(0);

		hoursTxt = (TextView) findViewById(R.id.hours);
		minutesTxt = (TextView) findViewById(R.id.minutes);
		secondsTxt = (TextView) findViewById(R.id.seconds);

		// Get parameters
		final String mail = DatabaseHelper.getInstance(this).getParamValue(
				"alarm_mail_recipients");
		final String sms = DatabaseHelper.getInstance(this).getParamValue(
				"alarm_sms_recipients");
		// Default of 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
		int duration = 30 * 60 * 1000;
		String durationStr = DatabaseHelper.getInstance(this).getParamValue(
				"alarm_countdown_duration");
		// An empty parameter keeps the default; otherwise the value is in minutes, so "45" gives
		// 45 * 60 * 1000 = 2,700,000 ms, and a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if (!durationStr.equals("")) {
			duration = Integer.valueOf(durationStr) * 60 * 1000;
		}

		timer = new CountDownTimer(duration, 1000) {

			public void onTick(long millisUntilFinished) {
				// Each unit is taken from what the larger units leave: 3,725,000 ms gives 1 hour,
				// (3,725,000 - 3,600,000) / 60,000 = 2 minutes and (125,000 - 120,000) / 1000 = 5
				// seconds, shown as 01:02:05.
				int hours = Math.round((millisUntilFinished / (1000 * 60 * 60)));
				hoursTxt.setText(String.format("%02d", hours));
				int minutes = Math.round(((millisUntilFinished - hours * 1000 * 60 * 60) / (1000 * 60)));
				minutesTxt.setText(String.format("%02d", minutes));
				int seconds = Math.round(((millisUntilFinished - hours * 1000 * 60 * 60 - minutes * 1000 * 60) / 1000));
				secondsTxt.setText(String.format("%02d", seconds));
			}

			public void onFinish() {
				minutesTxt.setText("00");
				secondsTxt.setText("00");
				mediaPlayer = MediaPlayer.create(RiskyCountdownActivity.this, R.raw.alarm);
				// Set Max audio volume
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
				// Starting the player again from its completion callback loops the sound until
				// stopAlarm releases it.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.start();
					}
				});
				mediaPlayer.start();
				// Generate Alert
				MframeApplication mfApplication = (MframeApplication) getApplication();
				Location currentLocation = mfApplication.getSelectedLocation();
				// Event type 11 for the current worker, with the selected location's id, or 0 when
				// no location is selected.
				MwEvent evt = new MwEvent("", 11, mfApplication.getDriver().getMfcMobileWorkerId(), 0, "", 0, (currentLocation != null ? currentLocation.getId() : 0), 0, 0, "");
				// Both recipient lists travel in the status comment, wrapped in [SMS]...[/SMS] and
				// [MAIL]...[/MAIL] markers.
				evt.setMwStatusComment("[SMS]" + sms + "[/SMS][MAIL]" + mail + "[/MAIL]");
				Log.d("RiskyCountdownActivity", "MwStatusComment:" + evt.getMwStatusComment());
				SyncService.reportLocation(RiskyCountdownActivity.this, evt, false, true);
				// Show information dialog
                AlertDialog.Builder alarmAlert = new AlertDialog.Builder(RiskyCountdownActivity.this);
                // Because the dialog cannot be cancelled, its button is the only way to dismiss
                // it, and that button silences the alarm.
                alarmAlert.setCancelable(false);
                LinearLayout titleView = new LinearLayout(RiskyCountdownActivity.this);
                titleView.setOrientation(LinearLayout.VERTICAL);
                TextView text = new TextView(RiskyCountdownActivity.this);
                text.setPadding(0, 10, 0, 10);
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                text.setText("ALERT GENERATED!");
                text.setTextSize(35);
                text.setTextColor(Color.WHITE);
                titleView.addView(text);
                alarmAlert.setCustomTitle(titleView);
                alarmAlert.setPositiveButton(getResources().getString(R.string.status_change_comment_back), 
                	new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	stopAlarm();
	                 }
                });
                alarmAlert.show();
			}
		};

		ImageView statusImage = (ImageView) findViewById(R.id.statusImage);
		statusImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first makes the tap restart the countdown from the full duration
				// instead of leaving a second countdown running.
				timer.cancel();
				timer.start();
			}
		});

		timer.start();
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onFinish from firing after destruction, and stopAlarm restores the
		// volume if the alarm is still sounding.
		timer.cancel();
		stopAlarm();
	}

	/** Stops the alarm if it plays and resets the audio volume. */
	private void stopAlarm() {
		// The guard makes repeated calls harmless, and it restores the volume only when a player
		// exists, which is the only case in which the volume was raised.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
		}
	}
}
