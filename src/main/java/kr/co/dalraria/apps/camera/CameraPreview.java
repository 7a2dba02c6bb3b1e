/*
 * A SurfaceView that owns one Android camera, opening it when its surface is created, fitting the
 * preview to the view, and releasing it when the surface is destroyed. surfaceCreated opens the
 * back camera, or else the front one, and attaches the holder. surfaceChanged and switchCamera
 * pick preview and picture sizes. When the aspect-fitted preview differs from the current view
 * size, they only resize the view through applyPreviewSize; otherwise they apply parameters and
 * start the preview. All paths share the camera, displayOrientation and preview size fields, and
 * on failure they release the camera and ask the hosting CameraActivity to finish.
 */
package kr.co.dalraria.apps.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Simple {@link android.view.SurfaceView SurfaceView} implementation for displaying a camera preview.
 * 
 * This class manages the surface where the preview will be displayed.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final String logTag = "CameraPreview";
	
	/**
	 * Facing values compared with CameraInfo.facing in openCamera; 0 and 1 match
	 * Camera.CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT.
	 */
	public final int FACING_BACK = 0;
	public final int FACING_FRONT = 1;

	/**
	 * The single open camera, or null; every failure path releases it and then sets it back to
	 * null.
	 */
	public Camera camera = null;
	
	public int cameraCount = 0;
	/**
	 * Holds the facing value that was requested, not the hardware index that was opened.
	 */
	public int cameraId = 0;
	
	// 디스플레이 각도  
	public int displayOrientation = 0;
	
	/**
	 * Preview size fitted inside the view with the camera's aspect ratio; set by surfaceChanged
	 * and switchCamera, then read by applyPreviewSize.
	 */
	public int previewWidth = 0, previewHeight = 0;
	
	private SurfaceHolder holder;
	
	private Context context;
	
	private OrientationEventListener orientationListener;
	
	/**
	 * Basic Constructor.
	 * 
	 * @param context
	 *            the view context for this camera
	 */
    public CameraPreview(Context context) {
        super(context);
        
		logStep("CameraPreview");
		
        this.context = context;
        // 서피스 생성
		holder = getHolder();
		holder.addCallback(this);
		// Required for camera preview on older Android versions; newer versions set this type
		// automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    /**
     * Constructor used when inflating from XML.
     */
    public CameraPreview(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	
		logStep("CameraPreview");
    	
    	this.context = context;
		// 서피스 생성		
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    //---------------------------------------------------------------------------//
    // 최적의 사이즈 찾기
    //---------------------------------------------------------------------------//
	private Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
		final double ASPECT_TOLERANCE = 0.05;
		// A height of 0 makes this ratio infinite, so the first pass matches nothing and only the
		// height pass decides.
		double targetRatio = (double) width / height;
		if (sizes == null) {
			return null;
		}
		
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		
		int targetHeight = height;
		
		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) { 
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		
		// Cannot find the one match the aspect ratio, ignore the requirement 
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		
		return optimalSize;
	}
	
	private void logStep(String step) {
	}
	
	/**
	 * Reaches the multi-camera Camera API through reflection and opens the first camera whose
	 * facing equals id. A reflection failure is logged and leaves cam null. Returns null when
	 * nothing could be opened.
	 */
	private Camera openCamera(int id) {
		logStep("openCamera");
		
		Camera cam = null;
		
		Class<?> cameraClass = null;
		Class<?> cameraInfoClass = null;
		
		Object cameraInfoObj = null;
		
		Method getNumberOfCamerasMethod = null;
		Method getCameraInfoMethod = null;
		Method openMethod = null;
		
		Field facingField = null;
		
		int cameraInfoFacing = 0;
		
		try {
			
            cameraClass = Class.forName("android.hardware.Camera");
        
			// Reset on each call, so this holds the count from the latest lookup.
			cameraCount = 0;
			getNumberOfCamerasMethod = cameraClass.getMethod("getNumberOfCameras");
			
			if (getNumberOfCamerasMethod != null) {
				cameraCount = (Integer) getNumberOfCamerasMethod.invoke(null, (Object[]) null);
			}
			
			cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
			
			if (cameraInfoClass != null) {
				cameraInfoObj = cameraInfoClass.newInstance();
			}
			
			if (cameraInfoObj != null) {
				facingField = cameraInfoObj.getClass().getField("facing");
			}
			
			getCameraInfoMethod = cameraClass.getMethod("getCameraInfo", 
					Integer.TYPE, cameraInfoClass);
			
			if (getCameraInfoMethod != null && cameraInfoClass != null && facingField != null) {
				for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
					// One CameraInfo object is reused and refilled for every index.
					getCameraInfoMethod.invoke(null, camIdx, cameraInfoObj);
					cameraInfoFacing = facingField.getInt(cameraInfoObj);
					
					if (cameraInfoFacing == id) {
						try {
							openMethod = cameraClass.getMethod("open", Integer.TYPE);
							if (openMethod != null) {
								cam = (Camera) openMethod.invoke(null, Integer.valueOf(camIdx));
								cameraId = id;
							}
							
							// Reached only when open did not throw; an exception skips the break,
							// so the loop goes on to the next camera with the same facing.
							break;
						} catch (RuntimeException | InvocationTargetException e) {
							// Camera is not available (in use or does not exist); open's own failure
							// arrives wrapped in InvocationTargetException
							Log.e(logTag, "Camera failed to open: " + e.getLocalizedMessage());
						}
					}
				}
			}
			
		} catch (ClassNotFoundException e) {
			Log.e(logTag, "ClassNotFoundException" + e.getLocalizedMessage());
		} catch (NoSuchMethodException e) {
			Log.e(logTag, "NoSuchMethodException" + e.getLocalizedMessage());
		} catch (NoSuchFieldException e) {
			Log.e(logTag, "NoSuchFieldException" + e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			Log.e(logTag, "IllegalAccessException" + e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			Log.e(logTag, "InvocationTargetException" + e.getLocalizedMessage());
		} catch (InstantiationException e) {
			Log.e(logTag, "InstantiationException" + e.getLocalizedMessage());
		} catch (SecurityException e) {
			Log.e(logTag, "SecurityException" + e.getLocalizedMessage());
		}
		
		// Fallback to the default camera, and only for a back-facing request; cameraCount is then
		// assumed to be 1.
		if (cam == null && id == FACING_BACK) {
			try {
				cam = Camera.open();
				cameraId = FACING_BACK;
				cameraCount = 1;
			} catch (RuntimeException e) {
				Log.e(logTag, "Camera failed to open: " + e.getLocalizedMessage());
			}
		}
		
		return cam;
	}
	
	/**
	 * Tells the activity the new size, then shrinks the view and its surface to it. The view must
	 * already have layout params.
	 */
	public void applyPreviewSize() {
		logStep("changeMeasureSize");
		
		((CameraActivity) getContext()).onPreviewSizeChanged(previewWidth, previewHeight);
		
		getLayoutParams().width = previewWidth;
		getLayoutParams().height = previewHeight;
		
		getHolder().setFixedSize(previewWidth, previewHeight);
	}
    
	/**
	 * Releases any current camera before opening the requested facing, because only one camera can
	 * be open at a time. It sizes the preview against the view's current width and height.
	 */
	public void switchCamera(int cameraId) {
		logStep("switchCameraFacing");
		
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		
		camera = openCamera(cameraId);
		
		if (camera != null) {
			
            try {
            	camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				camera.release();
				camera = null;
				return;
			}
			
			Camera.Parameters params = camera.getParameters();
			
			Camera.Size preSize = getOptimalSize(params.getSupportedPreviewSizes(), getWidth(), getHeight());
			params.setPreviewSize(preSize.width, preSize.height);
			
			// JPEG quality 70, the same value surfaceChanged sets.
			params.setJpegQuality(70);
			
			// Example: preview 1280x720 (ratio 1.7778) in a 1080x1920 view gives 1920*1.7778=3413,
			// wider than 1080. The width is then clamped to 1080 and the height becomes
			// 1080/1.7778=607.
			float ratio = (float) preSize.width / (float) preSize.height;
			previewWidth = (int) ((float) getHeight() * ratio);
			previewHeight = getHeight();
			
			if (previewWidth > getWidth()) {
				previewWidth = getWidth();
				previewHeight = (int) ((float) getWidth() / ratio);
			}
			
			// Starts the preview only when the view already has the fitted size. Otherwise it only
			// resizes and waits for the next size change to configure the camera. No stopPreview
			// is needed here, because the camera was just opened.
			if (getWidth() != previewWidth || getHeight() != previewHeight) {
				applyPreviewSize();
			} else {
				try {
					Camera.Size picSize = getOptimalSize(params.getSupportedPictureSizes(), getWidth(), getHeight());
					params.setPictureSize(picSize.width, picSize.height);
					
					camera.setParameters(params);
					camera.setDisplayOrientation(displayOrientation);
					camera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
					
					camera.release();
					camera = null;
					
					notifyCameraFailure();
				}
			}
		}
	}
	
	/**
	 * Casts the context, so this view must be hosted by a CameraActivity.
	 */
	public void notifyCameraFailure() {
		((CameraActivity) getContext()).finishWithResult();
	}
	
	/**
	 * 디스플레이 회전 
	 * 
	 * @param degree
	 *            display orientation in degrees
	 */
	public void setDisplayRotation(int degree) {
		logStep("switchCameraRotate");
		
		// Stored even with no camera open, so later startPreview calls in surfaceChanged and
		// switchCamera use it.
		displayOrientation = degree; 
		
		if (camera != null) {
			try {
				// The preview is stopped around setDisplayOrientation and then restarted.
				camera.stopPreview();
				camera.setDisplayOrientation(degree);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				
				camera.release();
				camera = null;
				
				notifyCameraFailure();
			}
		}
	}
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		logStep("surfaceChanged " + width + ", " + height);
		
		// With no open camera, a size change does nothing.
		if (camera != null) {
			
			Camera.Parameters params = camera.getParameters();
			
			Camera.Size preSize = getOptimalSize(params.getSupportedPreviewSizes(), width, height);
			params.setPreviewSize(preSize.width, preSize.height);
			
			float ratio = (float) preSize.width / (float) preSize.height;
			previewWidth = (int) ((float) height * ratio);
			previewHeight = height;
			
			if (previewWidth > width) {
				previewWidth = width;
				previewHeight = (int) ((float) width / ratio);
			}
			
			// Same fit-then-resize rule as switchCamera, using the new surface size instead of the
			// view's.
			if (width != previewWidth || height != previewHeight) {
				applyPreviewSize();
			} else {
				try {
					Camera.Size picSize = getOptimalSize(params.getSupportedPictureSizes(), width, height);
					params.setPictureSize(picSize.width, picSize.height);
					
					params.setJpegQuality(70);
					
					// The preview size cannot change while the preview runs.
					camera.stopPreview();
					camera.setParameters(params);
					camera.setDisplayOrientation(displayOrientation);
					camera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
					
					camera.release();
					camera = null;
					
					notifyCameraFailure();
				}
			}
		}
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logStep("surfaceCreated");
		
		// Tries the back camera first, then the front one. If neither opens, the failure is
		// reported.
		camera = openCamera(FACING_BACK);
		
		// A null result from openCamera means the back camera was absent or failed to open.
		if (camera == null) {
			camera = openCamera(FACING_FRONT);
		}
		
		if (camera != null) {
			try {
			   camera.setPreviewDisplay(holder);
			} catch (Exception ex) {
				camera.release();
				camera = null;
				
				notifyCameraFailure();
			}
		} else {
			notifyCameraFailure();
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		logStep("surfaceDestroyed");
		
		// Releasing here frees the camera for other users; the next surfaceCreated opens a fresh
		// one.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}   

}
