/*
 * Static helpers for an Android app: network, display and storage queries, device and package
 * identifiers, regex text checks and replacements, asset copying, and image rotation, compression
 * and scaling. The image path runs in a chain: compressImageFile and scaleImageFile decode a file,
 * ask getExifRotation for an angle, hand it to rotateBitmap and write JPEG output. Calls share
 * only the precompiled patterns, the density constant used by toPixels and fromPixels, and a
 * preferences file that savePackageName writes and getSavedPackageName reads.
 */
package kr.co.dalraria.apps.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class DeviceUtils {
	
	private static final String prefsName = "kr.co.dalraria.apps.efs2.common";
	
	/**
	 * Reference density the pixel conversions scale against, so values are treated as if measured
	 * at density 1.5 rather than 1.0.
	 */
	private static final float densityScale = 1.5f;
	
	private static final Pattern alphanumericPattern = Pattern.compile("^[a-zA-Z0-9]+$");//대소문자영꺼,숫자
	private static final Pattern hangulPattern = Pattern.compile("^[ㄱ-ㅎㅏ-ㅣ가-힣]+$");//ㄱ-한글
	private static final Pattern alphanumericHangulPattern = Pattern.compile("^[a-zA-Z0-9ㄱ-ㅎㅏ-ㅣ가-힣|ㆍᆞᆢ•‥a·﹕]+$");//대소문자 영꺼,숫자,한글
	/**
	 * Unanchored, so it matches one character at a time and replaceAll in replaceSpecialChars
	 * substitutes each character outside Latin letters, digits and Hangul separately; "a-b c" with
	 * "" becomes "abc".
	 */
	private static final Pattern nonAlphanumericHangulPattern = Pattern.compile("[^a-zA-Z0-9ㄱ-ㅎㅏ-ㅣ가-힣]");// 대소무자, ㄱ-한글 아닌 패턴
	private static final Pattern quotePattern = Pattern.compile("[\"]");
	
	public static String cachedValue = null;
	
	/**
	 * Network Type를 WIFI(1), 3G(2)로 구분하여 리턴한다. 연결이 없으면 0.
	 */
	public static int getNetworkType(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// CONNECTING counts as connected, so a link still coming up is reported; connection
			// types other than Wi-Fi and mobile fall through to 0.
			if (netInfo != null && netInfo.isAvailable()
					&& (netInfo.getState() == NetworkInfo.State.CONNECTED || netInfo.getState() == NetworkInfo.State.CONNECTING)) {
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return 1;
				} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return 2;
				}
			}
		}
		return 0;
	}
		//	Converts device independent pixels to pixels, within the parameter.
	public static int toPixels(Context context, int outValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Division by densityScale is float math; with density 3.0 an input of 30 gives 3.0 * (30
		// / 1.5) = 60, then the int cast truncates toward zero.
		return (int) (density * (outValue / densityScale));
	}
	
	/**
	 * Picks which of two files to use: 1 for filePath, 2 for packedFile, -1 when neither
	 * qualifies. A null or missing path loses to the other, and when both exist their modification
	 * times are compared with currentTime.
	 */
	public static int compareFileTimes(String filePath, String packedFile, long currentTime) {
		
		int winner = 1;
		
		if (filePath == null && packedFile == null) {
			winner = -1;
		} else if (filePath != null && packedFile == null) {
			winner = 1;
		} else if (filePath == null && packedFile != null) {
			winner = 2;
		} else {
			
			File currentFile = new File(filePath);
			File packedFileFile = new File(packedFile);
			
			boolean curFileExists = currentFile.exists();
			boolean packFileExists = packedFileFile.exists();
			
			if (!curFileExists && !packFileExists) {
				winner = -1;
			} else if (curFileExists && !packFileExists) {
				winner = 1;
			} else if (!curFileExists && packFileExists) {
				winner = 2;
			} else {
				
				long curTime = currentFile.lastModified();
				long packedFileTime = packedFileFile.lastModified();
				long curSize = currentFile.length();
				long packedFileSize = packedFileFile.length();
				
				// 두 파일의 수정 시각을 기준 시각과 비교
				if (curTime > currentTime && packedFileTime < currentTime) {
					winner = 1;
				} else if (curTime < currentTime && packedFileTime > currentTime) {
					winner = 2;
				} else if (curTime > currentTime && packedFileTime > currentTime) {
					/**
					 * 두 파일 모두 기준 시각보다 최신이면 파일 크기로 판단한다.
					 */
					if (curSize < packedFileSize) {
						winner = 2;
					} else {
						winner = 1;
					}
				} else {
					winner = -1;
				}
				
			}
		}
		return winner;
	}
	
	/**
	 * Only positive angles rotate. The input is recycled once the rotated copy exists, so callers
	 * must use the returned bitmap; on OutOfMemoryError the untouched original comes back instead.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		if (rotation > 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			try {
				Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap = tempBitmap;
			} catch (OutOfMemoryError e) {
			
			}
		}
		return bitmap;
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns the absolute path of the app's external files directory for the given type (null
	 * type means its root), creating it if missing; null when storage is unavailable or any step
	 * throws.
	 */
	public static String getExternalFilesPath(Context context, String path) {
		try {
			File file = context.getExternalFilesDir(path);
			if (file != null) {
				if (!file.exists()) {
					try {
						file.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 특정문자(CharSequence)에서 쌍따옴표문자를 찾아서 replace (대체) 문자(String)로 변환
	 */
	public static String replaceQuotes(CharSequence input, String replace) {
		Matcher m = quotePattern.matcher(input);
		return m.replaceAll(replace);
	}
	
	
	/**
	 * 스트링의 앞에서부터 입력된 값만큼을 잘라내고 나머지를 돌려준다.
	 */
	public static String substringFrom(String src, int size) {
		// Clamping to the length makes an oversized size yield an empty string: ("abcdef", 10)
		// gives "" and ("abcdef", 2) gives "cdef". A negative size throws inside substring and the
		// empty initial buffer is returned.
		String buffer = new String();
		int length = src.length();
		int curIndex = (size > length) ? length : size;
		try {
			buffer = src.substring(curIndex);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	/**
	 * 문자열의 특정영역의 사이즈만 남기고 나머지를 잘라버린다.
	 *
	 * @param src       : 원본문자열
	 * @param sizeFrom  : 특정영역의 시작 index
	 * @param sizeRange : 특정영역요청범위 (의 마지막)
	 */
	public static String substringRange(String src, int sizeFrom, int sizeRange) {
		// sizeRange is an end index, not a length: ("abcdef", 2, 4) gives "cd", and (2, 10) clamps
		// the end to 6 and gives "cdef". A start beyond the clamped end throws and leaves the
		// empty result.
		String buffer = new String();
		int length = src.length();
		int curIndexFrom = (sizeFrom > length) ? length : sizeFrom;
		int curIndexTo = (sizeRange > length) ? length : sizeRange;
		try {
			buffer = src.substring(curIndexFrom, curIndexTo);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	/**
	 * Assets 폴더안에 특정 파일을 지정한 경로로 복사하기
	 *
	 * @param context     : Context
	 * @param pFileName   : 앱 Assets 아래에 있는 File Name
	 * @param pDstAbsPath : 파일복사 위치
	 */
	public static void copyAsset(Context context, String pFileName, String pDstAbsPath) {
		
		AssetManager assetManager = context.getAssets();
		
		//소스 파일
		InputStream in = null;
		
		//대상 파일
		OutputStream out = null;
		
		try {
			in = assetManager.open(pFileName);
			// The asset keeps its own name inside the destination directory, which must already
			// exist.
			out = new FileOutputStream(pDstAbsPath + "/" + pFileName);
			copyStream(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: " + pFileName, e);
		} finally {
			// closes what a failed copy left open; a closed stream closes again quietly
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
		
	}
	
	/**
	 * CopyStream : 스트림을 복사하는 함수
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the
		// caller owns both.
		byte[] buffer = new byte[1024];
		int read;
		
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	
	
	public static boolean isKeyguardLocked(Context context) {
		KeyguardManager kgMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return	kgMgr.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * 영어대소문자+숫자 패턴 검증
	 */
	public static boolean isAlphanumeric(CharSequence text) {
		// matches() needs the whole input to fit and the pattern requires at least one character,
		// so an empty string returns false.
		Matcher m = alphanumericPattern.matcher(text);
		return m.matches();
	}

	/**
	 * 파일디렉토리 존재 유무 판단후 생성
	 */
	public static boolean ensureDirectory(String dirPath) {
		boolean validation = false;
		try {
			File file = new File(dirPath);
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
					return validation;
				}
			}
			// Reached whenever no exception occurs; the boolean that mkdirs returns is not
			// consulted, so true means the attempt did not throw.
			validation = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return validation;
	}
	
	
	/**
	 * Decodes srcFile, rotates it by its EXIF tag and writes it to distFile as JPEG at the given
	 * quality (0 to 100). Returns false if the source cannot be opened, compression reports
	 * failure or anything throws; a failed write deletes distFile.
	 */
	public static boolean compressImageFile(String srcFile, String distFile, int percentage) {
		
		boolean done = true;
		/**
		 * 1. READ THE IMAGE FROM FILE.
		 * 2. ROTATE IT BY ITS EXIF ORIENTATION.
		 * 3. COMPRESS IT AS JPG WITH THE GIVEN RATIO INTO THE TARGET FILE.
		 *
		 * */
		
		File currentFile = new File(srcFile);
		InputStream fis;
		try {
			fis = new FileInputStream(currentFile);
		} catch (Throwable e) {
			return false;
		}
		try {
			Bitmap source = BitmapFactory.decodeStream(fis);
			// Orientation is read from the path because the decoded Bitmap carries no EXIF data;
			// source is reassigned since rotateBitmap may recycle its input.
			int orientation = getExifRotation(srcFile);
			source = rotateBitmap(source, orientation);
			File temp = new File(distFile);
			try {
				OutputStream fos = new FileOutputStream(temp);
				try {
					if (source.compress(Bitmap.CompressFormat.JPEG, percentage, fos)) {
						Log.d("compressBitmap", "Success recompress " + percentage + " percent");
					} else {
						done = false;
					}
				} finally {
					// Closing in finally releases the output stream before the catch below deletes
					// a partly written file.
					fos.close();
				}
			} catch (Throwable t) {
				// 실패한 대상 파일은 지운다
				temp.delete();
				done = false;
			}
			source.recycle();
		} catch (Throwable e) {
			try {
				fis.close();
			} catch (Throwable t) {
			}
			return false;
		}
		try {
			// On success the input stream is closed here; the failure path closes it in the catch
			// above.
			fis.close();
		} catch (Throwable t) {
			return false;
		}
		
		return done;
	}
	
	/**
	 * Same flow as compressImageFile, except the rotated image is resized to exactly width by
	 * height, ignoring aspect ratio, with filtering off and a fixed JPEG quality of 70.
	 */
	public static boolean scaleImageFile(String srcFile, String distFile, int width, int height) {
		
		boolean done = true;
		/**
		 * 1. READ THE IMAGE FROM FILE.
		 * 2. ROTATE IT BY ITS EXIF ORIENTATION AND SCALE IT.
		 * 3. COMPRESS IT AS JPG INTO THE TARGET FILE.
		 *
		 * */
		
		File currentFile = new File(srcFile);
		InputStream fis;
		try {
			fis = new FileInputStream(currentFile);
		} catch (Throwable e) {
			return false;
		}
		try {
			Bitmap source = BitmapFactory.decodeStream(fis);
			
			int orientation = getExifRotation(srcFile);
			source = rotateBitmap(source, orientation);
			File temp = new File(distFile);
			try {
				OutputStream fos = new FileOutputStream(temp);
				try {
					// Scaling comes after rotation, so width and height refer to the upright
					// image, and the recycle below acts on the scaled bitmap.
					source = Bitmap.createScaledBitmap(source, width, height, false);
					if (!source.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
						done = false;
					}
				} finally {
					fos.close();
				}
			} catch (Throwable t) {
				// 실패한 대상 파일은 지운다
				temp.delete();
				done = false;
			}
			source.recycle();
		} catch (Throwable e) {
			try {
				fis.close();
			} catch (Throwable t) {
			}
			return false;
		}
		try {
			fis.close();
		} catch (Throwable t) {
			return false;
		}
		
		return done;
	}
	
	/**
	 * Physical size comes from pixels divided by dots per inch on each axis: 1080 by 1920 at 480
	 * dpi gives 2.25 and 4 inches, and sqrt(2.25*2.25 + 4*4) is about 4.59.
	 */
	public static double getScreenDiagonal(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		float wi = metrics.widthPixels / metrics.xdpi;
		float hi = metrics.heightPixels / metrics.ydpi;
		
		double screenInches = Math.sqrt(hi * hi + wi * wi);
		
		return screenInches;
	}
	
	//	Converts pixels to density independent pixels, within the parameter.
	public static int fromPixels(Context context, int inValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Inverse of toPixels: with density 3.0, 60 pixels gives 60 / 3.0 * 1.5 = 30.
		return (int) (inValue / density * densityScale);
	}
	
	/**
	 * Maps the EXIF orientation tag to a clockwise angle for rotateBitmap. Only the three pure
	 * rotations give 90, 180 or 270; mirrored orientations, normal, undefined and unreadable files
	 * give 0, so flips are not undone.
	 */
	public static int getExifRotation(String filePath) {
		ExifInterface exifReader;
		int rotation = 0;
		
		try {
			exifReader = new ExifInterface(filePath);
			int rotationParam = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			switch (rotationParam) {
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
					rotation = 0;
					break;
				}
				case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
					rotation = 0;
					break;
				}
				case ExifInterface.ORIENTATION_NORMAL: {
					rotation = 0;
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_180: {
					rotation = 180;
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_270: {
					rotation = 270;
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_90: {
					rotation = 90;
					break;
				}
				case ExifInterface.ORIENTATION_TRANSPOSE: {
					rotation = 0;
					break;
				}
				case ExifInterface.ORIENTATION_TRANSVERSE: {
					rotation = 0;
					break;
				}
				case ExifInterface.ORIENTATION_UNDEFINED: {
					rotation = 0;
					break;
				}
				default: {
					rotation = 0;
					break;
				}
			}
		} catch (IOException e) {
		}
		return rotation;
	}
	
	
	public static String getDeviceModel() {
		String model = android.os.Build.MODEL;
		
		return ((model == null || model.length() == 0) ? "UnKnown" : model);
	}
	
	public static  String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * 특정문자(CharSequence)에서 영문+숫자+한글 이외의 문자를 찾아서 replace (대체) 문자(String)로 변환
	 * 
	 * @returns (영문)대소문자+(숫자)+(한글) 만 남김
	 */
	public static String replaceSpecialChars(CharSequence input, String replace) {
		Matcher m = nonAlphanumericHangulPattern.matcher(input);
		return m.replaceAll(replace);
	}
	
	/**
	 * MATCH_DEFAULT_ONLY limits results to activities declaring the default category, which are
	 * the ones an implicit start with this action can reach.
	 */
	public static boolean hasActivityFor(Context context, String action) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		List<ResolveInfo> activityInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); // query
		if (activityInfos != null && activityInfos.size() > 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * 한글 패턴 검증
	 */
	public static boolean isHangul(CharSequence text) {
		Matcher m = hangulPattern.matcher(text);
		return m.matches();
	}
	
	
	public static String getDataDirectoryPath() {
		return Environment.getDataDirectory().getAbsolutePath();
	}
	
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();
		return macAddress;
	}
	
	public static void copyAllAssets(Context context, String pDstAbsPath) {
		AssetManager assetManager = context.getAssets();
		
		//소스 디렉토리
		String[] files = null;
		
		//소스 파일
		InputStream in = null;
		
		//대상 파일
		OutputStream out = null;
		
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		// Each entry is copied on its own: a failure is logged and the loop moves on to the next
		// name.
		for (String filename : files) {
			try {
				in = assetManager.open(filename);
				out = new FileOutputStream(pDstAbsPath + "/" + filename);
				copyStream(in, out);
				in.close();
				out.flush();
				out.close();
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
		}
	}
	
	/**
	 * 영어대소문자+숫자+한글+| 패턴 검증
	 * @param text 입력 텍스트
	 * @return 영어대소문자+숫자+한글+| 로만 구성 여부
	 */
	public static boolean isAlphanumericHangul(CharSequence text) {
		Matcher m = alphanumericHangulPattern.matcher(text);
		return m.matches();
	}
	
	/**
	 * 다운로드 정보 캐시 디렉토리 패스
	 * @return 다운로드 정보 캐시 디렉토리 패스
	 */
	public static String getDownloadCachePath() {
		return Environment.getDownloadCacheDirectory().getAbsolutePath();
	}
	
	/**
	 * AndroidId 추출 함수
	 */
	public static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId;
	}
	
	
	/**
	 * 특정 설치된 앱이 있는지 확인
	 * @param pkgName : package name
	 */
	public static boolean isAppInstalled(Context context, String pkgName) {
		// The launch intent is the test, so an installed package with no launchable activity
		// reports false, as does a null context.
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
			return intent != null;
		}
		return false;
	}
	
	/**
	 * 외부 스토리지(카드) 디렉토리 패스
	 * @return 외부 스토리지(카드) 디렉토리 패스
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static void savePackageName(Context context) {
		SharedPreferences mSPrefs = context.getSharedPreferences(DeviceUtils.prefsName, Context.MODE_PRIVATE);
		String packageName = context.getPackageName();
		// commit writes synchronously, so getSavedPackageName, which reads the same file and key,
		// sees the value right after this returns; before any save it yields null.
		mSPrefs.edit().putString("packagename", packageName).commit();
	}
	
	/**
	 * DESC : ROOT PATH 
	 * @return rootPath
	 * */
	public static String getRootPath() {
		return Environment.getRootDirectory().getAbsolutePath();
	}
	
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	public static String getSavedPackageName(Context context) {
		SharedPreferences mSPrefs = context.getSharedPreferences(DeviceUtils.prefsName, Context.MODE_PRIVATE);
		return mSPrefs.getString("packagename", null);
	}
	
	public static long getAvailableExternalBytes() {
		long availableSpace = -1L;
		
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Both factors are widened to long before multiplying: 1,000,000 blocks of 4096 bytes
			// is 4,096,000,000, beyond int range. -1 signals that the query threw.
			availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return availableSpace;
	}
	
	/**
	 * 패키지 정보 관리자
	 * @return 패키지 정보 관리자
	 */
	public static PackageManager getPackageManager(Context context) {
		return context.getPackageManager();
	}
	
	/**
	 * HEAP 메모리 사용량 로그 출력
	 */
	public static void logHeapUsage() {
		// All three figures describe the native heap, not the Java heap, and integer division
		// turns bytes into KB.
		long maxMemory = Debug.getNativeHeapSize();
		maxMemory/=1024;
		
		long freeMemory = Debug.getNativeHeapFreeSize();
		
		freeMemory/=1024;
		long usedMemory = Debug.getNativeHeapAllocatedSize();
		usedMemory/=1024;
		
		Log.d("heap", "Heap size : "+usedMemory+"KB" +" / "+ maxMemory +"KB"+" free : "+freeMemory+"KB");
	}
	
	/**
	 * 디바이스 지역 코드
	 * ZZ: 기본지역
	 *
	 */
	public static String getCountryCode() {
		// Only a null country becomes "ZZ"; a locale with no region gives an empty string, which
		// is returned as is.
		String country = Locale.getDefault().getCountry();
		
		if (country == null) {
			country = "ZZ";
		}
		
		return country;
	}
	
	/**
	 * 응용 프로그램 버전
	 * @return 응용 프로그램 버전
	 */
	public static int getVersionCode(Context context) {
		int result = 1;
		
		try {
			// A missing package is rethrown unchecked, so the initial value 1 never serves as a
			// fallback.
			PackageInfo p_info = getPackageManager(context).getPackageInfo(context.getPackageName(), 0);
			
			result = p_info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Coult not get package name: " + e);
		}
		
		return result;
	}
	/**
	 * 응용 프로그램 버전명
	 * @return 응용 프로그램 버전명
	 */
	public static String getVersionName(Context context) {
		String result = null;
		
		try {
			PackageInfo p_info = getPackageManager(context).getPackageInfo(context.getPackageName(), 0);
			
			result = p_info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Coult not get package name: " + e);
		}
		
		return result;
	}
	
	public static boolean isStorageWritable(Context context) {
		String root = null;
		// Runs twice. Each pass creates the external files and downloads directories as a side
		// effect, then makes and removes a directory named by the current millisecond under the
		// external cache directory. The result depends only on whether the cache path was non-null
		// on the last pass, not on whether the probe directory was created.
		for (int i = 0; i < 2; ++i) {
			getExternalFilesPath(context, null);
			getExternalFilesPath(context, Environment.DIRECTORY_DOWNLOADS);
			root = getExternalCachePath(context);
			long timestamp = System.currentTimeMillis();
			File f = new File(root, String.valueOf(timestamp));
			if (f != null) {
				f.mkdirs();
				if (f.exists()) {
					f.delete();
				}
			}
		}
		return root == null ? false : true;
	}
	
	/**
	 * 외부 저장 장치 캐시 파일 패스
	 * @return 외부 저장 장치 캐시 파일 패스
	 */
	public static String getExternalCachePath(Context context) {
		try {
			File file = context.getExternalCacheDir();
			
			if (file != null) {
				if (!file.exists()) {
					try {
						file.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static ComponentName getTopActivity(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for at most one task returns the most recent, whose topActivity is the foreground
		// activity.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		// No running task: no activity is on top.
		if (runningTasks.isEmpty()) return new ComponentName("", "");
		ActivityManager.RunningTaskInfo foregroundTaskInfo = runningTasks.get(0);
		ComponentName foregroundActivity = foregroundTaskInfo.topActivity;
		Log.d("ComponentName",foregroundActivity.getPackageName() + " : " + foregroundActivity.getClassName());
		return foregroundActivity;
	}
	
	public static String getNetworkOperatorName(Context context) {
		String networkName = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (telephonyManager != null) {
			networkName = telephonyManager.getNetworkOperatorName();
			
			// Empty or missing operator names become "Unknown", the same value used when the
			// telephony service is absent.
			if (networkName == null || networkName.length() == 0) {
				networkName = "Unknown";
			}
		} else {
			networkName = "Unknown";
		}
		
		return networkName;
	}
	
	public static String getEmptyString(Context context) {
		return "";
	}
	
	
	/**
	 * get hash code for device key
	 * @return sha1 hash key for device
	 */
	public static String getDeviceHash(Context ctx){
		// The key is the Wi-Fi MAC address string followed by the Android ID, hashed with SHA-1
		// into 40 lowercase hex characters; an empty string comes back if the algorithm or
		// encoding is unavailable.
		String uniqueId = getMacAddress(ctx) + getAndroidId(ctx);
		MessageDigest md;
		byte[] digest = null;
		String hashCode = "";
	
		try {
			md = java.security.MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e1) {
			return hashCode;
		}
		try {
			// ISO-8859-1 encodes one byte per char, which lets the char count serve as the byte
			// length.
			md.update(uniqueId.getBytes("iso-8859-1"), 0, uniqueId.length());
		} catch (UnsupportedEncodingException e1) {
			return hashCode;
		}
		digest = md.digest();
	
	
	
		StringBuilder sb = new StringBuilder();
		for(byte b:digest){
			// 상위, 하위 니블 순으로 소문자 16진수 한 자리씩
			int v = b;
			// t counts passes, so the do-while runs with t at 0 and then 1, writing exactly two
			// digits per byte.
			int t = 0;
			// Masking after the shift drops the sign extension of negative bytes: for 0xA5 (-91)
			// the high nibble is 10 and prints 'a', then the second pass takes 5, giving "a5".
			v = (v>>>4)&0x0f;
			do{
				sb.append((v>=0 && v<=9) ? (char)(v+'0') : (char)(v-0x0a+'a'));
				v = b&0x0f;
			}while(t++ < 1);
		}
		hashCode = sb.toString();
		return hashCode;
	}
	
	public static String getSignatureHash(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String result = "";
		try {
			// Only the first signing certificate is hashed; the SHA-1 digest is Base64 encoded
			// with DEFAULT flags, which end the text with a newline. A failed lookup or missing
			// algorithm yields an empty string.
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			Signature signature = signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(signature.toByteArray());
			final String signatureBase64 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			return signatureBase64;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return result;
		}
	}
	
}
