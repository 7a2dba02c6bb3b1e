/*
 * Shows a camera preview, takes a photo when the confirm button is tapped and saves it as a JPEG
 * in the app's external cache directory, then opens CropImage to cut it to a 256x256 square. An
 * orientation listener switches the screen between landscape and reverse landscape and records the
 * choice in currentOrientation. Both the preview rotation and the 180-degree turn of the saved
 * bitmap read that value. Tapping the preview focuses the camera and fades an indicator in and out
 * through a shared Timer. The caller gets RESULT_OK when the crop succeeds, RESULT_CANCELED from
 * the cancel button and RESULT_DONE when the photo cannot be written.
 */
package kr.co.dalraria.apps.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.dalraria.apps.common.DeviceUtils;
import kr.co.dalraria.apps.everytown.R;

public class CameraActivity extends Activity {

	// log tag
	private final String TAG = "CameraActivity";
	
	// log
	private void log(String text) {
	}

	// 레이아웃 인스턴스 변수들
	private CameraPreview preview;
	private Button confirmButton;
	private Button cancelButton;
	private ImageButton switchButton;
	
	// 자동초점 관련 인스턴스 변수들
	private Timer timer;
	/**
	 * Pending fade-out of the focus indicator. Each focus cancels and replaces it, and a capture
	 * cancels it, so only the latest fade-out runs.
	 */
	private TimerTask autoFocusTask;
	/**
	 * Holds this activity so the timer's background thread can hand view work back through
	 * runOnUiThread.
	 */
	private Activity activity;
	
	// 디렉토리와 파일명 관련 인스턴스 변수들
	private String photoDirectory;
	private String cropFileName;
	private String photoFileName;

	// [회전] 장치의 회전상태를 처리하기 위한 인스턴스 변수들
	private OrientationEventListener orientationListener;
	private final int ROTATION_NORMAL = 0;		// 정방향
	private final int ROTATION_LEFT = 1;		// 왼쪽회전
	/**
	 * -1 means no orientation has been detected yet; onResume treats it like ROTATION_NORMAL
	 * because it only tests for ROTATION_LEFT.
	 */
	private int currentOrientation = -1;		// 장치의 현재 회전상태
	
	/**
	 * Returned through finishWithResult, which the JPEG callback calls when writing the photo
	 * fails.
	 */
	public static final int RESULT_DONE = 1001;

	// 중복적 클릭 방지 관련 인스턴스 변수들
	private long lastConfirmTime = 0;	// 마지막 찍기버튼 클릭시간 (initial value = 0 sec)
	/**
	 * A click counts only when at least 3000 ms have passed since the last accepted one; starting
	 * at 0 means the first click is always accepted.
	 */
	private long lastSwitchTime = 0;	// 마지막 전환버튼 클릭시간 (initial value = 0 sec)
	
	/**
	 * Runs on the UI thread, so it can be called from a non-UI thread such as a camera callback.
	 */
	public void finishWithResult() {
		runOnUiThread(new Runnable(){
			public void run() {
				setResult(RESULT_DONE, new Intent());
				finish();
			}
		});
	}
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}	
	};
	
	Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}	
	};
	
	Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Both names are fixed, so every capture overwrites the previous photo and crop.
			String outputUri = photoDirectory + "/" + cropFileName;
			String photoPath = photoDirectory + "/" + photoFileName;
			
			File directory = new File(photoDirectory);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(String.format(photoPath));
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				// In reverse landscape the display is rotated 180 degrees, so the saved image is
				// turned to match what the user saw.
				if (currentOrientation == ROTATION_LEFT) {
					bitmap = DeviceUtils.rotateBitmap(bitmap, 180);
				}
				
				// JPEG quality 80. The bitmap is recycled afterwards and must not be used past
				// this block. A failed compress (e.g. a full storage) is a failed write.
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
					throw new IOException("compress failed");
				}
				fos.flush();
				fos.close();
				bitmap.recycle();
				
				File file = new File(String.format(photoPath));
				FileInputStream streamIn = null;
				
				try {
					streamIn = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				streamIn.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				finishWithResult();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				// A failed compress or flush left the stream open.
				try {
					fos.close();
				} catch (IOException ignored) {
				}
				finishWithResult();
				return;
			}
			
			log("onPictureTaken - jpeg");
			
			// Asks for a 1:1 crop scaled to 256x256 and written as JPEG to outputUri; the answer
			// returns through onActivityResult with request code 7.
			Intent intent = new Intent(CameraActivity.this, CropImage.class);
			intent.putExtra("image-path", photoPath);
			intent.putExtra("outputX", 256);
			intent.putExtra("outputY", 256);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("scale", true);
			intent.putExtra("output", outputUri);
			
			startActivityForResult(intent, 7);
		}
	};
	
	public void onPreviewSizeChanged(int pictureWidth, int pictureHeight) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult");
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 7:
			// Only a successful crop closes the camera; a cancelled crop leaves it open for
			// another shot.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
			
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		log("onConfigurationChanged" + newConfig.orientation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_camera);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		// Initialize Timer and task
		activity = this;
		timer = new Timer();
		// Starts as an empty task so the cancel calls in the focus and confirm handlers always
		// have a non-null target.
		autoFocusTask = new TimerTask() {

			@Override
			public void run() {
			}
		};
		
		// Directory and file names for the captured photo.
		photoDirectory = DeviceUtils.getExternalCachePath(this);
		cropFileName = "feverCrop.jpg";
		photoFileName = "feverPhoto.jpg";
		
		// Clear variables for rapid clicking
		lastSwitchTime = 0;
		lastConfirmTime = 0;
		
		// Initialize layout components
		preview = (CameraPreview) findViewById(R.id.camera_preview);
		preview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tap to focus. The indicator animates whether or not focusing succeeded, because
				// success is never checked.
				preview.camera.autoFocus(new Camera.AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						log("onAutoFocus");
						
						TransitionDrawable drawable = (TransitionDrawable) ((ImageView) findViewById(R.id.camera_autofocus)).getDrawable();
						autoFocusTask.cancel();
						autoFocusTask = new TimerTask() {

							@Override
							public void run() {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										TransitionDrawable drawable = (TransitionDrawable) ((ImageView) findViewById(R.id.camera_autofocus)).getDrawable();
										drawable.reverseTransition(500);
									}								
								});
							}
						};
						// Resetting first restarts the 500 ms fade-in even if an earlier fade is
						// still running. The 500 ms reverse fade is scheduled 1500 ms later on the
						// Timer thread, so the indicator stays fully shown for about one second.
						drawable.resetTransition();
						drawable.startTransition(500);
						
						timer.schedule(autoFocusTask, 1500);
					}
				});
			}
		});
		
		confirmButton = (Button) findViewById(R.id.camera_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();
				long deltaTime = currentTime - lastConfirmTime;
				
				// Example: a tap at 10000 ms is accepted, one at 12000 (delta 2000) is ignored,
				// and one at 13000 is accepted.
				if (deltaTime >= 3000) {
					log("deltaTime: " + deltaTime);
					
					lastConfirmTime = currentTime;
					// Cancels the pending fade-out, focuses, then takes the picture from the focus
					// callback whatever the focus result, so the JPEG callback runs only after
					// focusing finishes.
					confirmButton.post(new Runnable() {
						
						@Override
						public void run() {
							autoFocusTask.cancel();
							
							preview.camera.autoFocus(new Camera.AutoFocusCallback() {

								@Override
								public void onAutoFocus(boolean success, Camera camera) {
									log("onAutoFocus");
									preview.camera.takePicture(null, null, jpegPictureCallback);
						
								}
							});
						
							
						}
					});
				}
			}
		});
		
		cancelButton = (Button) findViewById(R.id.camera_cancel);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, new Intent());
                finish();
			}
		});
		
		switchButton = (ImageButton) findViewById(R.id.camera_switch);
		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();
				long deltaTime = currentTime - lastSwitchTime;
				
				if (deltaTime >= 3000) {
					log("deltaTime: " + deltaTime);
					
					lastSwitchTime = currentTime;
					switchButton.post(new Runnable() {
						
						@Override
						public void run() {
							// Only with two or more cameras; (cameraId + 1) % 2 toggles between
							// ids 0 and 1.
							if (preview.cameraCount > 1) {
								preview.switchCamera((preview.cameraId + 1) % 2);
							}
						}
					});
				}
			}
		});
		
		// Setup orientation listener.
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				log("onOrientationChanged " + rotation);
				
				// Readings from 225 up to 315 degrees select landscape and 45 up to 135 select
				// reverse landscape. Other readings keep the current state. The inequality check
				// skips repeated requests on every sensor event. The SDK 9 check guards the
				// reverse-landscape constant, which API level 9 added.
				if (rotation >= 225 && rotation < 315) {
					if (currentOrientation != ROTATION_NORMAL && Build.VERSION.SDK_INT >= 9) {
						currentOrientation = ROTATION_NORMAL;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						
						preview.setDisplayRotation(0);
					}
				} else if (rotation >= 45 && rotation < 135) {
					if (currentOrientation != ROTATION_LEFT && Build.VERSION.SDK_INT >= 9) {
						currentOrientation = ROTATION_LEFT;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

						preview.setDisplayRotation(180);
					}
				}
			}
		};
		orientationListener.enable();
	}

	@Override
	protected void onDestroy() {
		log("onDestroy");
		
		// Stops sensor callbacks and the autofocus timer once the activity is gone.
		orientationListener.disable();
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		log("onResume");

		
		// Reapplies the last known orientation after a pause, so the preview and the requested
		// orientation agree again.
		if (Build.VERSION.SDK_INT >= 9) {
			setRequestedOrientation(
				(currentOrientation != ROTATION_LEFT) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
			);
			preview.setDisplayRotation((currentOrientation != ROTATION_LEFT) ? 0 : 180);
		}
		super.onResume();
		getApplicationContext();
		
	}
}
