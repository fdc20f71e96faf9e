package com.tallalio.utill;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tallalio.AppController_TallaLio;
import com.tallalio.BuildConfig;
import com.tallalio.LoginScreen_Activity;
import com.tallalio.R;
import com.tallalio.utill.objectcache.CacheManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens and services: the web envelope and calls, dialogs, checks
 * on input, app and device details, the user's location, the disk cache and camera/gallery files.
 */
public class AppUtills {

	/** Callers log only when this is true (debug builds). */
	public static boolean showLogs = BuildConfig.DEBUG;

	/** Regex an email address must match (used with String.matches). */
	public static String mEmaiPattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	/*
	 * Web
	 */

	/**
	 * Builds the request the backend reads: {"Method": method, "Caller": caller, "Data": data}.
	 */
	public static String ParseData2Send(JSONObject data, String methodName, String callerName) {
		JSONObject request = new JSONObject();
		try {
			request.put("Method", methodName);
			request.put("Caller", callerName);
			request.put("Data", data == null ? new JSONObject() : data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (showLogs)
			Log.v("AppUtills", "ParseData2Send " + methodName + " from " + callerName);
		return request.toString();
	}

	/**
	 * Same envelope for a method that takes no data ("Data" is {}).
	 */
	public static String ParseData2Send(String methodName, String callerName) {
		return ParseData2Send(new JSONObject(), methodName, callerName);
	}

	/**
	 * POSTs the payload as JSON to url and returns the answer's body, or "" when the call fails
	 * (no connection, timeout, or an HTTP error status).
	 */
	public static String callWebService(String payload, String url, String callerName) {
		HttpURLConnection connection = null;
		try {
			if (showLogs)
				Log.v("AppUtills", "callWebService from " + callerName + " url.." + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept", "application/json");
			byte[] body = (payload == null ? "" : payload).getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				if (showLogs)
					Log.e("AppUtills", "callWebService from " + callerName + " HTTP " + code);
				return "";
			}
			String response = readStream(connection.getInputStream());
			if (showLogs)
				Log.v("AppUtills", "callWebService from " + callerName + " response.." + response);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * GETs url and returns the answer's body, or "" when the call fails.
	 */
	public static String getStringFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("GET");
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				if (showLogs)
					Log.e("AppUtills", "getStringFromUrl HTTP " + code);
				return "";
			}
			return readStream(connection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private static String readStream(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int read;
			while ((read = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			return new String(buffer.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * Dialogs
	 */

	/**
	 * Shows message with an OK button that closes the dialog.
	 */
	public static void alertDialog(Context context, String message) {
		try {
			new AlertDialog.Builder(context)
					.setTitle(context.getResources().getString(R.string.app_name))
					.setMessage(message)
					.setPositiveButton(context.getResources().getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows message; its OK button (the only way out) closes the dialog and finishes activity.
	 */
	public static void alertDialogWithFinish(final Activity activity, String message) {
		try {
			new AlertDialog.Builder(activity)
					.setTitle(activity.getResources().getString(R.string.app_name))
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(activity.getResources().getString(R.string.txt_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									activity.finish();
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an unshown dialog with R.layout.apputills_dialog: heading txt_DialogHeadingTitle,
	 * message txt_DialogTitle and the buttons txt_submit and txt_cancel, which close the dialog
	 * until the caller sets its own listeners. With oneButton, txt_cancel is hidden.
	 */
	public static Dialog createDialog(Context context, boolean oneButton) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.apputills_dialog);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
		txt_submit.setOnClickListener(dismiss);
		TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(dismiss);
		if (oneButton) {
			txt_cancel.setVisibility(View.GONE);
		}
		return dialog;
	}

	/**
	 * Tells a guest the feature needs a login and offers the login screen.
	 */
	public static void showLoginCustomDialog(final Activity activity) {
		try {
			final Dialog dialog = createDialog(activity, false);
			TextView txt_DialogTitle = (TextView) dialog.findViewById(R.id.txt_DialogTitle);
			txt_DialogTitle.setText("Please log in to continue.");
			TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
			txt_submit.setText("Log in");
			txt_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
						activity.startActivity(new Intent(activity, LoginScreen_Activity.class));
						activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
			txt_cancel.setText("Cancel");
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Text
	 */

	/**
	 * A phone number is valid when it has exactly 10 digits.
	 */
	public static boolean validateNumber(String number, Context context, String callerName) {
		boolean valid = number != null && number.matches("[0-9]{10}");
		if (showLogs)
			Log.v("AppUtills", "validateNumber from " + callerName + " valid.." + valid);
		return valid;
	}

	/**
	 * Upper-cases the first letter of every word, e.g. "john smith" gives "John Smith".
	 */
	public static String CapsNameWord(String text) {
		if (text == null)
			return "";
		StringBuilder builder = new StringBuilder(text.length());
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				wordStart = true;
				builder.append(c);
			} else if (wordStart) {
				builder.append(Character.toUpperCase(c));
				wordStart = false;
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * Upper-cases the first letter of the string, e.g. "pending" gives "Pending".
	 */
	public static String CapsFirstLetterString(String text) {
		if (text == null || text.length() == 0)
			return "";
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/*
	 * App and device
	 */

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads the store's current version ({"versionName","versionCode"}) from
	 * R.string.Store_VersionUrl; true when its versionCode is newer than the installed one.
	 * Makes a network call, so run it off the main thread.
	 */
	public static boolean isVersionUpdate(Context context, String callerName) {
		try {
			String response = getStringFromUrl(context.getResources().getString(R.string.Store_VersionUrl));
			if (showLogs)
				Log.v("AppUtills", "isVersionUpdate from " + callerName + " response.." + response);
			if (response.length() == 0)
				return false;
			int storeVersionCode = new JSONObject(response).getInt("versionCode");
			return storeVersionCode > getAppVersionCode(context);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean checkPlayServices(Activity activity, String callerName) {
		// Play services are not checked; they are always reported as available.
		return true;
	}

	/**
	 * Logs the Base64 SHA-1 hash of each signing certificate of packageName (the key hash that
	 * Facebook login asks for).
	 */
	@SuppressWarnings("deprecation")
	public static void generateSHA(Context context, String packageName, String callerName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null)
				return;
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				if (showLogs)
					Log.v("AppUtills", "generateSHA from " + callerName + " KeyHash.."
							+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The device's first non-loopback IPv4 address, or "" when there is none.
	 */
	public static String getIPAddress(Context context, String callerName) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						if (showLogs)
							Log.v("AppUtills", "getIPAddress from " + callerName + " ip.." + address.getHostAddress());
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * Location
	 */

	public static boolean isGpsOn(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Takes the last known location (GPS, else network) and saves it with its address into
	 * AppController_TallaLio's latitute, longitude, mAddress, city, state, country, pincode and
	 * full_address. Without a location the fields keep their values.
	 */
	public static void checkGpsAndsaveLocationAddress(Activity activity) {
		try {
			LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			try {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (location == null) {
				try {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (location == null) {
				if (showLogs)
					Log.v("AppUtills", "checkGpsAndsaveLocationAddress no location found");
				return;
			}
			AppController_TallaLio.latitute = location.getLatitude();
			AppController_TallaLio.longitude = location.getLongitude();
			List<Address> addresses = new Geocoder(activity, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				saveAddress(addresses.get(0));
			}
			if (showLogs)
				Log.v("AppUtills", "checkGpsAndsaveLocationAddress full_address.." + AppController_TallaLio.full_address);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the place the user picked from the location suggestions: full_address is the picked
	 * text; its coordinates and address parts come from the Geocoder when it finds the place.
	 */
	public static void saveLocationOnAutoCompleteItemClick(Context context, String callerName, String placeDescription) {
		try {
			// Set first so the picked text is kept even when the Geocoder fails.
			AppController_TallaLio.full_address = placeDescription;
			List<Address> addresses = new Geocoder(context, Locale.getDefault())
					.getFromLocationName(placeDescription, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				if (address.hasLatitude() && address.hasLongitude()) {
					AppController_TallaLio.latitute = address.getLatitude();
					AppController_TallaLio.longitude = address.getLongitude();
				}
				saveAddress(address);
				AppController_TallaLio.full_address = placeDescription;
			}
			if (showLogs)
				Log.v("AppUtills", "saveLocationOnAutoCompleteItemClick from " + callerName + " full_address.."
						+ AppController_TallaLio.full_address + " lat.." + AppController_TallaLio.latitute
						+ " long.." + AppController_TallaLio.longitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void saveAddress(Address address) {
		AppController_TallaLio.mAddress = nonNull(address.getAddressLine(0));
		AppController_TallaLio.city = nonNull(address.getLocality());
		AppController_TallaLio.state = nonNull(address.getAdminArea());
		AppController_TallaLio.country = nonNull(address.getCountryName());
		AppController_TallaLio.pincode = nonNull(address.getPostalCode());
		StringBuilder fullAddress = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (fullAddress.length() > 0)
				fullAddress.append(", ");
			fullAddress.append(address.getAddressLine(i));
		}
		AppController_TallaLio.full_address = fullAddress.toString();
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	/*
	 * Cache
	 */

	/**
	 * Stores value under key as a CacheClass, which the readers get back with getAsync.
	 */
	public static void putInCache(String key, String value, CacheManager cacheManager) {
		try {
			CacheClass cacheClass = new CacheClass();
			cacheClass.setSaveString(value);
			cacheManager.put(key, cacheClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Camera and gallery
	 */

	public static boolean checkDeviceSupportCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * A file:// Uri for a new picture (mediaType 1) or video (any other type) in the external
	 * Pictures/TallaLio folder, for the camera to write to; null when the folder can't be made.
	 */
	public static Uri getOutputMediaFileUri(int mediaType, String callerName) {
		try {
			File mediaStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TallaLio");
			if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
				if (showLogs)
					Log.e("AppUtills", "getOutputMediaFileUri from " + callerName + " can't create " + mediaStorageDir);
				return null;
			}
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			File mediaFile;
			if (mediaType == 1) {
				mediaFile = new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
			} else {
				mediaFile = new File(mediaStorageDir, "VID_" + timeStamp + ".mp4");
			}
			return Uri.fromFile(mediaFile);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * File path of a picked image, or "" when it can't be found.
	 */
	public static String getImagePath(Uri uri, Context context) {
		String path = queryDataColumn(uri, context, MediaStore.Images.Media.DATA);
		return path == null ? "" : path;
	}

	/**
	 * File path of a picked or recorded video, or null when it can't be found.
	 */
	public static String getVideoPath(Uri uri, Context context) {
		return queryDataColumn(uri, context, MediaStore.Video.Media.DATA);
	}

	private static String queryDataColumn(Uri uri, Context context, String column) {
		if (uri == null)
			return null;
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * The file's content in Base64 (Base64.DEFAULT), or "" when it can't be read.
	 */
	public static String getGalleryDetails(String filePath) {
		try {
			FileInputStream in = new FileInputStream(new File(filePath));
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try {
				byte[] chunk = new byte[8192];
				int read;
				while ((read = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, read);
				}
			} finally {
				in.close();
			}
			return Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Decodes the image at path, sampled down by a power of two so that it stays at least
	 * reqWidth x reqHeight; null when it can't be decoded.
	 */
	public static Bitmap imagePathToBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
