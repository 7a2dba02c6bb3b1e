/*
 * Shows a fullscreen consent dialog with four checkboxes over the everytown activity and reports
 * the choices to native code on the GL thread. The start button is enabled only while the terms
 * and privacy boxes are both checked, and the third-party box is usable only while the phone box
 * is checked. Agree-all and a successful start send the agreement flags and dismiss the dialog.
 * Close, or a confirmed Back, ends the app through killProcesses. Four detail buttons open the
 * policy pages with ACTION_VIEW.
 */
package kr.co.dalraria.apps.everytown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.dalraria.apps.feverNative;

public class AgreementDialog extends Dialog {
	
	/**
	 * Host activity, cast from the constructor's context. It is used for toasts, alerts,
	 * permission requests, starting view intents and killProcesses.
	 */
	private everytown activity;
	
	/**
	 * Assigned in onCreate. The listeners read each other's boxes, which works because they fire
	 * only on user input, after onCreate has assigned all four.
	 */
	private CheckBox termsCheckBox, privacyCheckBox, phoneCheckBox, thirdPartyCheckBox;
	private Button startButton;
	
	/**
	 * On API 23 and up, and only when external write is not yet granted, asks for four permissions
	 * at once under request code 1; the result goes to the activity's permission callback. Below
	 * API 23 it does nothing.
	 */
	private void requestStoragePermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permitted = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
			if (PackageManager.PERMISSION_GRANTED != permitted) {
				ActivityCompat.requestPermissions(activity
						,new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"
								, "android.permission.READ_PHONE_STATE", "android.permission.GET_ACCOUNTS"}
						,1);
			}
		}
	}
	
	/**
	 * Shows a long toast at the bottom. Its text is the current time, formatted with the pattern
	 * held in push_policy_date, followed by push_policy_msg.
	 */
	protected void showPolicyToast(){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.agree_toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		Toast toast = new Toast(this.activity);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);				
		
		SimpleDateFormat formatter = new SimpleDateFormat(
				everytown.getAppContext().getResources().getString(R.string.push_policy_date));
		Date currentTime = new Date();
		String dateString = formatter.format(currentTime);
		String msg = dateString+everytown.getAppContext().getResources().getString(R.string.push_policy_msg);

		TextView textView = (TextView)layout.findViewById(R.id.text);
		textView.setText(msg);
		toast.show(); 
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.game_new_agrrement);
		
		// Cover over the phone item. It is hidden while the phone box is checked and shown again
		// when that box is cleared.
		final ImageView phonePane = (ImageView) findViewById(R.id.panePhoneagree);
		
		
		termsCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		termsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The toast shows on every change that leaves terms checked, so checking terms
				// twice shows it twice.
				if(termsCheckBox.isChecked()){
					showPolicyToast();
				}
				
				if (termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
					startButton.setEnabled(true);
					// ADD with color 0 leaves the background unchanged, which removes the gray
					// MULTIPLY tint that marks the button as disabled.
					startButton.getBackground().setColorFilter(0, Mode.ADD);
				} else {
					startButton.setEnabled(false);
					startButton.getBackground().setColorFilter(Color.GRAY, Mode.MULTIPLY);
				}
				
			}
		});
		
		privacyCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		privacyCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Same rule as the terms listener, so the start button reflects both boxes
				// whichever one changes.
				if (termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
					startButton.setEnabled(true);
					startButton.getBackground().setColorFilter(0, Mode.ADD);
				} else {
					startButton.setEnabled(false);
					startButton.getBackground().setColorFilter(Color.GRAY, Mode.MULTIPLY);
				}
				
			}
		});
		
		phoneCheckBox = (CheckBox) findViewById(R.id.checkBox3);
		phoneCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (phoneCheckBox.isChecked()) {
					thirdPartyCheckBox.setEnabled(true);
					phonePane.setVisibility(View.INVISIBLE);
				
				} else {
					// Clearing phone also clears and locks third party, so third party cannot stay
					// checked without phone.
					thirdPartyCheckBox.setEnabled(false);
					thirdPartyCheckBox.setChecked(false);
					phonePane.setVisibility(View.VISIBLE);
					
				}
			}
		});
		
		thirdPartyCheckBox = (CheckBox) findViewById(R.id.checkBox4);
		// Starts locked because phone starts unchecked; only the phone listener unlocks it.
		thirdPartyCheckBox.setEnabled(false);
		thirdPartyCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (thirdPartyCheckBox.isChecked()) {
					
				}
			}
		});
		
		TextView title = (TextView)findViewById(R.id.agreement_text_title);
		title.setText(R.string.push_policy_title);
		// OR keeps the view's existing paint flags and adds synthetic bold.
		title.setPaintFlags(title.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

		TextView text1 = (TextView)findViewById(R.id.agreement_text1);
		text1.setText(R.string.push_policy_1);
		text1.setPaintFlags(text1.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		
		TextView text2 = (TextView)findViewById(R.id.agreement_text2);
		text2.setText(R.string.push_policy_2);
		text2.setPaintFlags(text2.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		
		TextView text3 = (TextView)findViewById(R.id.agreement_text3);
		text3.setText(R.string.push_policy_3);
		text3.setPaintFlags(text3.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		
		TextView text4 = (TextView)findViewById(R.id.agreement_text4);
		text4.setText(R.string.push_policy_4);
		text4.setPaintFlags(text4.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		
		Button whole = (Button) findViewById(R.id.agree_all);
		whole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Native calls go through runOnGLThread so they run on the renderer thread, not on
				// the UI thread that handles the click.
				everytown.getGlView().runOnGLThread( new Runnable(){
					public void run(){
						// "Agree all" sends terms and items 3 and 4 as true regardless of their
						// boxes. No call is made for privacy here.
						feverNative.nativeAgrementButton(true, 1);
						feverNative.nativeAgrementButton(true, 3);
						feverNative.nativeAgrementButton(true, 4);
					}
				} );
				
				// Agree-all always shows the follow-up alert, whereas start shows it only when
				// phone is checked.
				AgreementAlertDialog alert = new AgreementAlertDialog(activity);
				alert.show();
				AgreementDialog.this.dismiss();
			}
			
		});
		
		startButton = (Button) findViewById(R.id.agree_start);
		// Gray tint and disabled state match the starting state, where neither required box is
		// checked.
		startButton.getBackground().setColorFilter(Color.GRAY, Mode.MULTIPLY);
		startButton.setEnabled(false);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With both required boxes checked, it sends terms, phone and third party under
				// ids 1, 3 and 4, the same ids agree-all uses.
				if (termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
					
					everytown.getGlView().runOnGLThread( new Runnable(){
						public void run(){
							// The boxes are read when the runnable runs on the GL thread, after
							// this click handler has returned.
							feverNative.nativeAgrementButton(termsCheckBox.isChecked(), 1);
							feverNative.nativeAgrementButton(phoneCheckBox.isChecked(), 3);
							feverNative.nativeAgrementButton(thirdPartyCheckBox.isChecked(), 4);
						}
					} );
					
					if (phoneCheckBox.isChecked()) {
						AgreementAlertDialog alert = new AgreementAlertDialog(activity);
						alert.show();
					}
					AgreementDialog.this.dismiss();
				} else {
					// Otherwise it shows an alert with agree_msg1. Its OK only closes the alert,
					// and this dialog stays open.
					AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.myAlertDialogStyle);
					dialog.setIcon(R.drawable.icon);
					dialog.setTitle(R.string.app_name);
					dialog.setMessage(R.string.agree_msg1);
					dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
						}}); 
						dialog.show();
				}
			}
		});
		
		Button close = (Button) findViewById(R.id.agree_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs first, then killProcesses on the activity ends the app.
				AgreementDialog.this.dismiss();
				activity.killProcesses();
			}
		});
		
		Button btAgmentDetail1 = (Button) findViewById(R.id.agree_detail_1);
		btAgmentDetail1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://service.studio-portal.example/policy/TermsofService.html");
				// ACTION_VIEW with an http URI hands the page to whatever app handles web links.
				// startActivity throws ActivityNotFoundException if no app does.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});

		Button btAgmentDetail2 = (Button) findViewById(R.id.agree_detail_2);
		btAgmentDetail2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://service.studio-portal.example/policy/PrivacyPolicy.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});

		Button btAgmentDetail3 = (Button) findViewById(R.id.agree_detail_3);
		btAgmentDetail3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://service.studio-portal.example/policy/PhonePolicy.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});

		Button btAgmentDetail4 = (Button) findViewById(R.id.agree_detail_4);
		btAgmentDetail4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://service.studio-portal.example/policy/Third-partyconsent.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Back opens an exit confirmation instead of closing the dialog. OK dismisses and calls
	 * killProcesses, and Cancel leaves everything as it is. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.myAlertDialogStyle);
			dialog.setIcon(R.drawable.icon);
			dialog.setTitle(R.string.app_exit_title);
			dialog.setMessage(R.string.app_exit_message);
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface dialog, int which) { 
					AgreementDialog.this.dismiss();
					activity.killProcesses();
					return;
				}}); 
			dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { 
				@Override 
				public void onClick(DialogInterface dialog, int which) { 
					return;
				}}); 
			dialog.show();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false; 
	}

    /**
     * The context must be an everytown activity, or the cast throws ClassCastException. The
     * fullscreen no-title theme makes the dialog cover the screen.
     */
    public AgreementDialog(Context context) {
    	super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen );
    	activity = (everytown)context;
    }
}
