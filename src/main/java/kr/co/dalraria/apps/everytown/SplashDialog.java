/*
 * Shows a fullscreen splash image, high or low resolution according to the activity's
 * mHighResolution, and Back cannot close it. After 2000 ms a timer task clears the activity's
 * notice dialog, dismisses the splash and calls feverNative.completeSplash on the GL thread.
 * onCreate records whether music was playing, so that finishAndResumeMusic can send a play command
 * after it dismisses the splash.
 */
package kr.co.dalraria.apps.everytown;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.dalraria.apps.feverNative;

public class SplashDialog extends Dialog {
	private everytown activity; 
	private int mode;
	private boolean musicPlaying;
	/**
	 * Set only by finishAndResumeMusic; the timer's dismiss leaves it false.
	 */
	public boolean dismissed = false;
	

	/**
	 * Resumes music only if music was active in onCreate, by broadcasting the music service's play
	 * command.
	 */
	public void finishAndResumeMusic() {
		dismissed = true;
		this.dismiss();
		if( musicPlaying ) {
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "play");
			getContext().sendBroadcast(i);
		}
	}
	
	
	/**
	 * Empty, so Back does nothing while the splash is up.
	 */
	@Override
	public void onBackPressed() {  
	} 


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.game_kakao_splash);
		
		AudioManager am = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		if( am.isMusicActive() ) {
			musicPlaying = true;
		} else {
			musicPlaying = false;
		}
		
		// splash images referenced by their resource ids
		Uri imageUri;
		if( activity.mHighResolution ) {
			imageUri = Uri.parse("android.resource://"+activity.getPackageName()+"/"+R.drawable.splash_high);
		} else {
			imageUri = Uri.parse("android.resource://"+activity.getPackageName()+"/"+R.drawable.splash_low);
		}

		ImageView image = (ImageView) findViewById(R.id.kakaosplashview);
		image.setImageURI(imageUri);
		
		final Timer timer = new Timer();
		final TimerTask splashTimerTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				everytown.clearNoticeDialog();
				
				SplashDialog.this.dismiss();
				
				everytown.getGlView().runOnGLThread( new Runnable() {
					@Override
					public void run() {						
						feverNative.completeSplash();
					}						
				});
			}
		};
		
		// Fires once after 2000 ms, on the Timer's own thread rather than the UI thread; the task
		// cancels the Timer, so its thread ends after it.
		timer.schedule(splashTimerTask, 2000);
	}
	
	public SplashDialog(everytown activity, int mode) {
    	super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen );
    	this.activity = activity;
    	this.mode = mode;
	}

}
