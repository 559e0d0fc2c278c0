/*
 * Static helpers for the bridge layer. They turn maps, Bundles and URI query strings into JSON
 * strings or Bundles, read content-URI files into bytes, and collect Base64 copies of "guest"
 * files in a document tree. They also check whether a package is installed, and include small list
 * and null helpers.
 */
package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import document.UriDocument;

public class CommonTools {

	public static void addStringToArray(String data, ArrayList<String> dataList){
		dataList.add(data);
	}
	
	public static String convertMapToString(Map<String, String> reportContentMap) {
		return new JSONObject(reportContentMap).toString();
	}

	public static ArrayList<String> getEmptyStringArray(){
		return new ArrayList<String>();
	}

	public static String getIntentExtra(Intent intent){

		// Null extras yield "{}".
		return bundleToJson(intent.getExtras());
	}

	public static String bundleToJson(Bundle bundle) {
		JSONObject json = new JSONObject();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				try {
					// A key whose value JSONObject rejects is logged and skipped, and the
					// remaining keys are still copied.
					json.put(key, bundle.get(key));

				} catch (JSONException e) {
					MSDKLog.e("", "bundleToJson with error: " + e.getMessage());
				}
			}
		}
		return json.toString();
	}

	public static ArrayList<String> getDatasFromUri(Context context,String uriStr){

		ArrayList<String> pics = new ArrayList<String>();

		UriDocument fileList = UriDocument.fromTreeUri(context, Uri.parse(uriStr));

		for(UriDocument file : fileList.listFiles()) {

			if(file.getName() != null) {
				// Only files whose name contains "guest" are read. Entries with a null name, empty
				// files and unreadable files are skipped.
				if (file.isFile() && file.getName().contains("guest")) {

					MSDKLog.d("", "found guest file:" + file.getUri().toString());

					byte[] data = readParcelFile(context, file.getUri());
					if(data != null && data.length >0){
						// Base64.DEFAULT wraps its output with line breaks, so each entry may span
						// several lines.
						pics.add(Base64.encodeToString(data, Base64.DEFAULT));
					}
				}
			}

		}

		return pics;
	}

	public static boolean isAppInstalled(Context context, String packageName){

		if (context == null || packageName == null) {
			return false;
		}

		PackageInfo info = null;
		try {
			// If the package is not found, info stays null and the method returns false.
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return info != null;

	}

	public static byte[] readParcelFile(Context context, Uri fileUri) {
		if (context == null || fileUri == null) {
			return null;
		}

		byte readBytes[] = null;
		ParcelFileDescriptor.AutoCloseInputStream inputStream = null;

		try {
			ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
			inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
			// The array size comes from available(), which is taken as the file length. A short
			// read is only logged, and the full-size array is still returned.
			int len = inputStream.available();
			readBytes = new byte[len];
			if (inputStream.read(readBytes) != len){
				MSDKLog.e("","read failed!");
			}
			parcelFileDescriptor.close();
		} catch (Exception e) {
			MSDKLog.e("", e.getMessage());
			// Any failure, including a URI that can't be opened, returns null.
			return null;

		}
		finally {
			if (inputStream != null) {
				try{
					inputStream.close();
				}catch(IOException e){
					MSDKLog.e("", e.getMessage());
				}
			}
		}

		return readBytes;
	}

	public static Bundle parseUriQuery2Bundle(Uri ui) {

		Bundle bundle = new Bundle();

		if(ui==null){
			return bundle;
		}

		// Split while still encoded, so an encoded '&' or '=' stays inside its value.
		String query = ui.getEncodedQuery();

		try{
			// A missing or empty query leaves the bundle empty.
			if(TextUtils.isEmpty(query)){
				MSDKLog.e("","url has no params");
			}else{

				// For example, "a=1&b=x%3Dy&c" gives a="1", b="x=y" and c="". For "k=v=w", split
				// yields three parts and only "v" is kept.
				String[] params =  query.split("[&]");
				for(String param : params){

					String[] arr = param.split("[=]");

					if(arr.length > 1){
						bundle.putString(Uri.decode(arr[0]), Uri.decode(arr[1]));
					}
					else{
						bundle.putString(Uri.decode(arr[0]),"");
					}
				}
			}

		}catch (Exception e){

			MSDKLog.e("",e.getMessage());

		}

		return bundle;
	}

	public static String parseUriQuery2Json(Uri uri){

		// "{}" is returned for a null URI, an empty query or any exception.
		String ret = "{}";

		if(uri==null){
			return ret;
		}

		String query = uri.getEncodedQuery();

		try{

			if(TextUtils.isEmpty(query)){
				MSDKLog.e("","url has no params");
			}else{

				String[] params =  query.split("[&]");
				JSONObject json = new JSONObject();

				for(String param : params){

					String[] arr = param.split("[=]");

					if(arr.length > 1){
						json.put(Uri.decode(arr[0]), Uri.decode(arr[1]));
					}
					else{
						json.put(Uri.decode(arr[0]),"");
					}
				}

				// Decoding follows the same rules as parseUriQuery2Bundle, so an encoded '=' or
				// '&' stays inside its value.
				return json.toString();
			}

		}catch (Exception e){

			MSDKLog.e("",e.getMessage());

		}

		return ret;

	}
	
    public static boolean isNull(Object target){
    	
    	return target == null;
    }

	public static Object getNull(){
    	return null;
	}
    
}
