/*
 * Holds stateless static helpers for an Android stock app: theme switching, notification building,
 * screen metrics, number and date formatting, asset and log file I/O, and first-run database
 * seeding. Nothing is stored between calls, so the methods can be called in any order.
 * createNotification relies on Noti.createChannel having run first on API 26 and up, and initDB
 * writes its rows through the Db singleton. Most helpers catch their own exceptions and return an
 * empty or fallback value rather than throwing.
 */
package com.module.stock.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;

import com.module.stock.config.Constants;
import com.module.stock.data.GroupData;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.helper.Db;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;

import kr.co.galbenix.stock_cn_hk.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Common {

	/**
	 * 0 forces light mode and 1 forces dark mode. Any other value follows the system setting only
	 * above API 28; below that, the current mode is left unchanged.
	 */
	public static void applyTheme(int theme){
		if(theme == 0){
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}else if(theme == 1){
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		}else{
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
			}
		}
	}

	/**
	 * On API 26 and up the MESSAGE channel must already exist via Noti.createChannel, or the
	 * notification is not shown. An ongoing notification cannot be swiped away by the user.
	 */
	public static Notification createNotification(Context context, Intent intent, String contentText, String tickerText, boolean ongoing) {
		NotificationCompat.Builder builder;
		String title = context.getString(R.string.toolbar_title);
		// Tapping the notification starts the service named by intent rather than an activity, and
		// FLAG_ONE_SHOT lets the PendingIntent fire only once.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			builder = new NotificationCompat.Builder(context, Noti.Channel.MESSAGE)
					.setOngoing(ongoing)
					.setContentTitle(title)
					.setContentText(contentText)
					.setSmallIcon(R.drawable.ic_notification)
					.setTicker(tickerText)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent);
		}else{
			// Before API 26 there are no channels, so the builder is made without a channel id.
			builder = new NotificationCompat.Builder(context)
					.setOngoing(ongoing)
					.setContentTitle(title)
					.setContentText(contentText)
					.setSmallIcon(R.drawable.ic_notification)
					.setTicker(tickerText)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent);
		}
		return builder.build();
	}

	public static int convertDpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The cast truncates toward zero, e.g. 10dp at density 2.625 gives 26.25 and returns 26.
		return (int)(dp * metrics.density);
	}

	public static String getVersion(Context context) {
		// Stays "" when context is null or the package lookup throws.
		String version = "";
		try {
			if(context != null){
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				if (packageInfo != null)
					version = packageInfo.versionName;
			}
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Adds thousands separators to the whole part and keeps the fraction text only when it parses
	 * above zero: "1234.50" gives "1,234.50" and "1234.00" gives "1,234". On a parse failure,
	 * including null or values beyond int range, the input is returned unchanged.
	 */
	public static String convertDecimal(String price){
		DecimalFormat df = new DecimalFormat("#,###,###,###,###");
		try{
			if(price != null && price.contains(".")){
				String[] prices = price.split("\\.");
				int left = Integer.parseInt(prices[0]);
				int right = Integer.parseInt(prices[1]);
				if(right > 0){
					return (df.format(left) + "." + prices[1]);
				}else{
					return df.format(left);
				}
			}else{
				int num = Integer.parseInt(price);
				return df.format(num);
			}
		}catch(Exception e){
			LOGE("[getDecimalFormat] Exception " + e);
		}
		return price;
	}

	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int status_id = resources.getIdentifier("status_bar_height", "dimen", "android");
		int status_bar_height = 0;
		if (status_id > 0) {
			status_bar_height = resources.getDimensionPixelSize(status_id);
		}
		return status_bar_height;
	}

	/**
	 * With no dot, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static String getFileName(String name) {
		int pos = name.lastIndexOf(".");
		return name.substring(0, pos);
	}

	/**
	 * With no dot, pos + 1 is 0, so the whole name comes back lower-cased; "photo.JPG" gives
	 * "jpg".
	 */
	public static String getExtention(String name) {
		int fileNamePos = name.lastIndexOf(".");
		return name.substring(fileNamePos + 1, name.length()).toLowerCase();
	}

	public static String convertDateTime(String input, String outFormatPattern) {
		// The 'Z' is matched as a literal, so the input is read in the device's default time zone,
		// not UTC.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		try {
			Date date = s.parse(input);
			// shift the parsed time back by four hours
			date.setTime(date.getTime() - 14400000L);
			DateTimeFormatter formatter = DateTimeFormat.forPattern(outFormatPattern);
			// Joda formats in the same default zone, so the output is normally the input clock
			// time minus four hours, e.g. 10:30 with "HH:mm" gives "06:30". A parse failure
			// returns "".
			return new DateTime(date).toString(formatter);
		} catch (ParseException e) {
		}
		return "";
	}

	public static String currentTimeToDateTime(){
		Date todayDate = new Date();
		return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(todayDate);
	}

	public static String convertTimeToDate(long time){
		return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(time);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This only tests whether an active network exists; it does not check whether that network
		// is actually connected.
		return (manager.getActiveNetworkInfo() != null);
	}

	public static String readJsonStringFromFile(Context context, String fileName) {
		String json = null;
		try {
			// The buffer size comes from available(), and a single read() call fills it.
			InputStream is = context.getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			return null;
		}
		return json;
	}

	/**
	 * An empty needle always matches. The scan runs backward from the last index where the needle
	 * still fits, so a haystack shorter than the needle returns false. Each position is first
	 * checked against both cases of the needle's first char before the full case-insensitive
	 * regionMatches. For example, "Tencent" with "CEN" matches at index 3.
	 */
	public static boolean containsIgnoreCase(String haystack, String needle) {
		if (needle.length() == 0)
			return true;

		int capLength = needle.length();
		char lo = Character.toLowerCase(needle.charAt(0));
		char up = Character.toUpperCase(needle.charAt(0));

		for (int i = haystack.length() - capLength; i >= 0; i--) {
			char firstCap = haystack.charAt(i);
			if (firstCap == lo || firstCap == up) {
				if (haystack.regionMatches(true, i, needle, 0, capLength))
					return true;
			}
		}
		return false;
	}

	public static String getCurrentTimebyTimeZome(String timezoneID) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z");
		// An unknown ID falls back to GMT, following TimeZone.getTimeZone.
		sdf.setTimeZone(TimeZone.getTimeZone(timezoneID));
		return sdf.format(cal.getTime());
	}

	/**
	 * Seeds a default interest group with id 0 and nine sample quotes across the SHA, SHE and HKG
	 * exchanges.
	 */
	public static void initDB(Context context){
		final GroupData defaultGroup = new GroupData();
		defaultGroup.setId(0);
		defaultGroup.setGroupName(String.format(context.getString(R.string.format_interest_group), 0));
		Db.getInstance().addGroup(defaultGroup);
		// One SimpleQuotesData instance is reused; each of its four fields is overwritten before
		// every addSimpleQuotes call.
		SimpleQuotesData simpleQuotes = new SimpleQuotesData();
		simpleQuotes.setsymbol("601318");
		simpleQuotes.setname("Ping An Insurance (Grp) Co of China Ltd.");
		simpleQuotes.setexchange("SHA");
		simpleQuotes.setmid("/m/0cl0c9k");
		Db.getInstance().addSimpleQuotes(simpleQuotes);
		simpleQuotes.setsymbol("600276");
		simpleQuotes.setname("Jiangsu Hengrui Medicine Co Ltd");
		simpleQuotes.setexchange("SHA");
		simpleQuotes.setmid("/m/0ckywd0");
		Db.getInstance().addSimpleQuotes(simpleQuotes);
		simpleQuotes.setsymbol("603288");
		simpleQuotes.setname("Foshan Haitian Flavouring & Food Co Ltd");
		simpleQuotes.setexchange("SHA");
		simpleQuotes.setmid("/g/1ywqbn7t8");
		Db.getInstance().addSimpleQuotes(simpleQuotes);
		simpleQuotes.setsymbol("000333");
		simpleQuotes.setname("Midea Group Co Ltd");
		simpleQuotes.setexchange("SHE");
		simpleQuotes.setmid("/g/1n36p3dq7");
		Db.getInstance().addSimpleQuotes(simpleQuotes);
		simpleQuotes.setsymbol("002594");
		simpleQuotes.setname("BYD Company Limited");
		simpleQuotes.setexchange("SHE");
		simpleQuotes.setmid("/g/1dv03ryl");
		Db.getInstance().addSimpleQuotes(simpleQuotes);
		simpleQuotes.setsymbol("000858");
		simpleQuotes.setname("Wuliangye Yibin Co., Ltd.");
		simpleQuotes.setexchange("SHE");
		simpleQuotes.setmid("/m/0ckgf4f");
		Db.getInstance().addSimpleQuotes(simpleQuotes);
		simpleQuotes.setsymbol("0700");
		simpleQuotes.setname("Tencent Holdings Ltd");
		simpleQuotes.setexchange("HKG");
		simpleQuotes.setmid("/g/11bc6md9fs");
		Db.getInstance().addSimpleQuotes(simpleQuotes);
		simpleQuotes.setsymbol("0857");
		simpleQuotes.setname("PetroChina Company Limited");
		simpleQuotes.setexchange("HKG");
		simpleQuotes.setmid("/g/11c6qvm08w");
		Db.getInstance().addSimpleQuotes(simpleQuotes);
		simpleQuotes.setsymbol("2328");
		simpleQuotes.setname("PICC Property & Casualty Co., Ltd.");
		simpleQuotes.setexchange("HKG");
		simpleQuotes.setmid("/m/0ckvc7t");
		Db.getInstance().addSimpleQuotes(simpleQuotes);
	}

	/**
	 * Returns false for an empty name or when getApplicationInfo throws, such as
	 * NameNotFoundException for a package that is absent.
	 */
	public static boolean checkInstalledApp(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		boolean isInstalled = false;
		try {
			if (context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA) != null) {
				isInstalled = true;
			}
		} catch (Exception e) {
			return false;
		}
		return isInstalled;
	}

	/**
	 * Appends to one file per day under Constants.EXTERNAL_PATH. Each line is prefixed with epoch
	 * milliseconds, and failures are only logged to Logcat.
	 */
	public static void LOGFileWrite(String message) {
		// 현재 날짜 구하기
		Date currentDate = new Date();
		String fileName = new SimpleDateFormat("dd-MMM-yyyy").format(currentDate.getTime());
		// 파일 클래스 인스턴스 생성
		File file = new File(Constants.EXTERNAL_PATH, fileName + "_log.txt");
		try {
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Log.e("STOCK_CNHK", "[LOGFileWrite][IOException] = " + e);
				}
			}
			// 이어쓰기 모드로 FileOutputStream 인스턴스 생성
			FileOutputStream fos = new FileOutputStream(file, true);
			String logFile = "[ " + System.currentTimeMillis() + " ]" + message + "\n";
			fos.write(logFile.getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e("STOCK_CNHK", "[LOGFileWrite][Exception] = " + e);
		}
	}

	/**
	 * With the system property stock.api.url set (e.g. "http://127.0.0.1:8080"), it takes the place
	 * of the scheme and host of a server address; unset, the address stays as it is.
	 */
	public static String getApiUrl(String url) {
		String base = System.getProperty("stock.api.url");
		return base == null ? url : url.replaceFirst("^https?://[^/]+", Matcher.quoteReplacement(base));
	}

	public static void LOGD(String Message) {
	}

	public static void LOGE(String Message){
	}
}
