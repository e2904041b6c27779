/*
 * Schedules local notifications a given number of minutes ahead, moves them out of a daily
 * quiet-hours window, saves them, and posts them when their alarm fires. addNotify works out the
 * fire time and takes a new id. It then appends the entry's JSON to one SharedPreferences string
 * and sets a wake-up alarm whose broadcast carries that JSON to WakeupReceiver. The receiver calls
 * displayNotify, which builds and posts the notification and then rewrites storage without that
 * id. restoreJob re-arms entries still in the future, and clearAllNotify cancels every stored
 * alarm before emptying the list. All state lives in one preferences file: the joined entry list,
 * the next id and the quiet-hours bounds.
 */
package tw.com.fentevio.pushnotification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PushNotifyAPI
{
	/**
	 * Used as the alarm intent's action when scheduling, and again in stopNotify to rebuild a
	 * PendingIntent that matches the scheduled one.
	 */
	public static final String ACTION_SET_NOTIFY = "SetNotify";

	// 所有推播資料的json字串以此序列串接後存入SharedPreference，讀取時再以此序列分割成陣列
	// 所以盡量取一個不會在json字串中出現的字串來做隔開
	private static final String SAVE_SEPERATION_TOKEN = "QZPB";
	/**
	 * 60,000 ms. miliSecToHour multiplies it by 60 to get 3,600,000 ms per hour.
	 */
	private static final int MILISEC_PER_MINUTE = 1000 * 60;

	/**
	 * The builder uses the same string, so on API 26+ posts land in the channel that
	 * createNotificationChannel registers.
	 */
	private static final String CHANNEL_ID = "JSLGame";
	private static final String PREF_NAME = "JSLPushNotify";
	private static final String PREF_KEY = "Json";
	private static final String PREF_KEY_GENERATE_ID = "newid";
	private static final String PREF_KEY_NO_DISTURB_FROM = "NoDisturbFrom";
	private static final String PREF_KEY_NO_DISTURB_TO = "NoDisturbTo";


	// 設定遊戲免打擾時間，時間使用24小時制。
	public static void setNoDisturbTime( Context ctx, int from, int to )
	{
		// Both hours accept 0 to 24 inclusive, and out-of-range input is dropped silently, keeping
		// the previous window. An end before the start, such as 22 to 8, means the window wraps
		// past midnight.
		if ( from < 0 || from > 24 || to < 0 || to > 24 ) return; // invalid arg

		NoDisturbTime data = new NoDisturbTime( from, to );
		saveNoDisturbTime( ctx, data );
	}

	// 清除所有預約推播
	public static void clearAllNotify( Context ctx )
	{
		// Each stored entry's alarm is cancelled by id before storage is wiped, because wiping
		// first would lose the ids needed to cancel.
		List<PushNotifyData> saved_data_list = loadAllNotifyData( ctx );
		for( PushNotifyData data : saved_data_list )
		{
			stopNotify( ctx, data.id );
		}

		clearPreferenceString( ctx );
	}

	// 預約X分鐘後出現一則推播通知。
	// context : activity context
	// delayMin : 要在幾分鐘後發出此通知
	// title: 通知標題
	// message: 通知內容
	// pkg: App package 名稱
	// largeImg: 大圖在asset資料夾內的檔名
	public static void addNotify( Context context, int delayMin, String title, String message, String pkg, String largeImg  )
	{
		// A null context returns before any id is taken or anything is stored.
		if ( context == null ) 
		{
            Log.e( "PushNotifyAPI", "PushNotifyAPI.addNotify() error, context is null" );
			return;
		}
		
		//計算終極推播日期
		long time = calculateNotifyTime( context, delayMin );
		debugLogTime( "預計推播時間", time );

		// Each call advances the stored counter. The returned id keys the alarm PendingIntent, the
		// posted notification and the later removal from storage.
		int generatedID = createID( context );
        Log.e("PushNotifyAPI", "推播ID=" + String.valueOf(generatedID));

		PushNotifyData data = new PushNotifyData( time, title, message, generatedID, PushNotifyAPI.ACTION_SET_NOTIFY, pkg, largeImg );

		String dataJson = data.toJson();
		// Saved before scheduling so that restoreJob can re-arm it and displayNotify can find and
		// remove it by id.
		saveNotifyDataJson( context, dataJson );

		scheduleNotify( context, data, dataJson );
	}

	// 把之前儲存且尚未到期的推播全部重新排程。
	public static void restoreJob( Context ctx )
	{
		// Any exception ends the loop, so entries after the failing one are not re-armed, and the
		// failure is only logged.
		try
		{
			List<PushNotifyData> saved_data_list = loadAllNotifyData( ctx );
			for( PushNotifyData data : saved_data_list )
			{
				// 時間已過的話就直接忽略不進行推播
				long currentMili = System.currentTimeMillis();
				// Entries whose time has passed are skipped but stay in storage. Entries are
				// removed only by displayNotify or clearAllNotify.
				if ( currentMili < data.time )
				{
					String dataJson = data.toJson();
					scheduleNotify( ctx, data, dataJson );
				}
			}
		}
		catch( Exception e )
		{
            Log.e("PushNotifyAPI", "restoreJob() failed:" );
		}
	}

	// 真正啟動
	// 被 WakeupReceiver.onReceive() 所呼叫
	public static void displayNotify( Context context, String dataJson )
	{
        //解析推播通知資料
		PushNotifyData data = PushNotifyData.formJson( dataJson );
		if ( data == null )
		{
            Log.e("PushNotifyAPI", "doNotify() error,  PushNotifyData not found" );
			return;
		}

		//加入PendingIntent
		Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        Log.e( "", "---------------> launch package name: " + context.getPackageName() );
		// Tapping the notification opens the app's launch activity.
		PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, intent, 0 );

		//設定 Notify 使用鈴聲
		Uri soundUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
		Bitmap largeicon = getBitmapFromAsset( context, data.largeicon );
		// Returns null below API 26, which selects the NotificationManagerCompat branch below.
		NotificationManager notificationManager = createNotificationChannel( context, CHANNEL_ID );

        //設定Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon( getIcon( context ) )
                .setContentIntent( pendingIntent )
                .setContentTitle( data.title )
                .setContentText( data.msg )
                .setDefaults( NotificationCompat.DEFAULT_VIBRATE )
                .setSound( soundUri )
                .setAutoCancel( true )
                .setPriority( NotificationCompat.PRIORITY_HIGH );

		// getBitmapFromAsset returns null when the asset is missing or cannot be decoded, and the
		// notification then shows only the small icon.
		if ( null != largeicon )
		{
			builder.setLargeIcon( largeicon );
		}
    	//震動模式
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            builder.setVibrate( new long[0] );
    	}
		// API 26以下沒有建立通知頻道，改用 NotificationManagerCompat 發出通知
		if ( notificationManager == null ) 
		{
			NotificationManagerCompat manager = NotificationManagerCompat.from( context );
			// Posting with data.id means a later notification with the same id replaces this one
			// in the shade.
			manager.notify( data.id, builder.build() );
        }
		else
		{
            notificationManager.notify( data.id, builder.build() );
		}

		// 移除成功的項目
        removePreferenceString(context, data.id);
	}

	/**
	 * Uses the application's manifest icon as the small icon, and returns 0 if the lookup fails.
	 */
	private static int getIcon( Context ctx )
	{
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo applicationInfo;

		int icon = 0;
		try 
		{
			applicationInfo = pm.getApplicationInfo( ctx.getPackageName(), 0 );
			icon = applicationInfo.icon;
		}
		catch( Exception e )
		{
			 // ignore
		}
		
		return icon;
	}

    /**
     *  終極通知時間計算演算法
     *  1.計算出當初所設定要通知的時間
     *  2.判斷要通知時間是否落在昨天起始的勿擾時間內
     *  2.1 如果有,則終極通知時間為該勿擾結束時間
     *  3.如果沒有,再判斷是否落在今天起始的勿擾時間內
     *  3.1 如果有,則終極通知時間為該勿擾結束時間
     *  3.2 如果沒有,則終極通知時間為原始設定要通知時間
     */
	private static long calculateNotifyTime( Context ctx, int minutes )
	{
		//先取得當前時間+ minutes後的時間點，minutes 為開發者自己要輸入的通知時間長度
		long current_time = System.currentTimeMillis();
		// insert_time is the unadjusted target, delayMin minutes from now. It is returned as is
		// unless one of the two windows below contains it.
		long insert_time = current_time + (long) minutes * MILISEC_PER_MINUTE;

		//取得當初設定的免打擾起始時間點
		NoDisturbTime noDisturbTime = loadNoDisturbTime( ctx );
		int disturb_from = noDisturbTime.m_iFromHour;
		int disturb_to = noDisturbTime.m_iToHour;

		//計算出免打擾時間
        int disturb_length = disturb_to - disturb_from;
		// Example: window 22 to 8 gives 8 - 22 = -14, plus 24 = 10 hours. Equal bounds, including
		// the default 0 and 0, give 0, so only a target exactly at the window start matches, and
		// it moves by zero hours.
		if( disturb_length < 0 )
        {
            disturb_length += 24;
        }

		//原始要通知的時間
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(insert_time);
        Log.e("PushNotifyAPI", "原始推播時間:" + calendar.getTime().toString());

		// 檢查 -24 是讓他檢查昨天是否有在免打擾時間內
		Calendar calendarNotifyTime = createDontDisturbCalendar( insert_time, -24, disturb_from );
        Log.e("PushNotifyAPI", "昨天勿擾起始時間:" + calendarNotifyTime.getTime().toString() + " " + String.valueOf(disturb_length) + "小時內");

		//原始要通知的時間點比免打擾時間點還晚
		float diffHour = miliSecToHour( calcCalendarDiffMiliSec( calendar, calendarNotifyTime ) );

		// Both bounds are inclusive, so a target exactly at the window's end is set to that same
		// end.
		if( diffHour >= 0 && diffHour <= disturb_length )
		{	//原始要通知的時間點落在免打擾時間內
			//免打擾時間結束時間
			calendarNotifyTime.add( Calendar.HOUR_OF_DAY, disturb_length );
			calendar = calendarNotifyTime;
		}
		else
		{
			// 再檢查今天的免打擾時間
			calendarNotifyTime = createDontDisturbCalendar( insert_time, 0, disturb_from );
            Log.e("PushNotifyAPI", "今天勿擾起始時間:" + calendarNotifyTime.getTime().toString() + " " + String.valueOf(disturb_length) + "小時內");

			diffHour = miliSecToHour( calcCalendarDiffMiliSec( calendar, calendarNotifyTime ) );

			if( diffHour >= 0 && diffHour <= disturb_length )
			{
				calendarNotifyTime.add( Calendar.HOUR_OF_DAY, disturb_length );
				calendar = calendarNotifyTime;
			}
		}

		return calendar.getTimeInMillis();
	}

	/**
	 * Shifts insert_time by disturb_interval hours first so the date lands on the wanted day, then
	 * overwrites the hour with disturb_from and zeroes minutes and seconds. Milliseconds keep
	 * insert_time's value. The result is that day's window start, whether it falls before or after
	 * the target.
	 */
	private static Calendar createDontDisturbCalendar( long insert_time, int disturb_interval, int disturb_from )
	{
		Calendar startCalendarTime = Calendar.getInstance();
		startCalendarTime.setTimeInMillis( insert_time );
		startCalendarTime.add( Calendar.HOUR_OF_DAY, disturb_interval );
		startCalendarTime.set( Calendar.HOUR_OF_DAY, disturb_from );
		startCalendarTime.set( Calendar.MINUTE, 0 );
		startCalendarTime.set( Calendar.SECOND, 0 );
		return startCalendarTime;
	}

	private static void debugLogTime( String title, long time )
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( time );
        Log.e( "PushNotifyAPI", title + calendar.getTime().toString() );
	}

	/**
	 * On API 26+ this registers the channel and returns the system NotificationManager, and
	 * registering an existing id again adds no duplicate. Below API 26 it creates nothing and
	 * returns null.
	 */
	private static NotificationManager createNotificationChannel( Context ctx, String channelID )
	{
		NotificationManager notificationManager = null;

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			CharSequence name = "ExampleGameChannel";
			String description = "";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(channelID, name, importance);
			channel.setDescription(description);
			channel.enableLights(true);
			channel.setLightColor( Color.RED );
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]
					{100, 200, 300, 400, 500, 400, 300, 200, 400});

			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			notificationManager = ctx.getSystemService( NotificationManager.class );
			notificationManager.createNotificationChannel( channel );
		}

		return notificationManager;
	}

	// Return (a - b), in miliseconds.
	// 返回 (a - b), 單位是毫秒數。
	private static long calcCalendarDiffMiliSec( Calendar a, Calendar b )
	{
		return a.getTime().getTime() - b.getTime().getTime();
	}

	private static float miliSecToHour( long milisec )
	{
		return milisec * 1.0f / ( MILISEC_PER_MINUTE * 60 );
	}

	/**
	 * Returns the stored counter, or 1 when none is stored, and stores the next value, wrapping to
	 * 1 once the increment exceeds 65530. The ids run 1, 2, up to 65530, then 1 again.
	 */
	private static int createID( Context context )
	{
		SharedPreferences settings = context.getSharedPreferences( PREF_NAME, 0 );
		final int nextID = 1;
		int generatedID = settings.getInt( PREF_KEY_GENERATE_ID, nextID );

		// 確保不會變成負數
		int newID = generatedID + 1;
		if ( newID > 65530 ) 
		{
			newID = 1;
		}
		Editor editor = settings.edit();
		// commit writes synchronously, so the next call reads the value stored here.
		editor.putInt( PREF_KEY_GENERATE_ID, newID ).commit();
		return generatedID;
	}

	// 添加一個預約事件
	private static void scheduleNotify( Context context, PushNotifyData data, String dataJson )
	{
        // The PendingIntent is keyed by data.id as the request code plus the action. Extras take
        // no part in matching, so a repeated id reuses the same PendingIntent. FLAG_UPDATE_CURRENT
        // then swaps in the new JSON, and set replaces that earlier alarm.
        Intent alarm_intent = new Intent( context, WakeupReceiver.class );
        alarm_intent.setAction( data.action );
        alarm_intent.putExtra( Intent.EXTRA_TEXT, dataJson );
        PendingIntent pending = PendingIntent.getBroadcast( context, data.id, alarm_intent, PendingIntent.FLAG_UPDATE_CURRENT );

        //啟動預約事件
        AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
        if( am != null )
        {
            // RTC_WAKEUP takes a wall-clock time and wakes the device to deliver the broadcast.
            am.set( AlarmManager.RTC_WAKEUP, data.time, pending );
        }
	}

	// 取消一個預約事件
	private static void stopNotify( Context context, int id )
	{
        Log.e( "PushNotifyAPI", "stopNotify()--> id = " + String.valueOf(id) );

        // Built without the JSON extra, it still matches the scheduled PendingIntent, because
        // matching compares the component, the action and the request code but not extras.
        Intent utilIntent = new Intent( context, WakeupReceiver.class );
        utilIntent.setAction( PushNotifyAPI.ACTION_SET_NOTIFY );
        PendingIntent pend = PendingIntent.getBroadcast( context, id, utilIntent, PendingIntent.FLAG_UPDATE_CURRENT  );
        AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
        if ( am != null )
        {
            am.cancel( pend );
        }
	}

	private static void saveNotifyData( Context ctx, PushNotifyData data )
	{
		String json = data.toJson();
		saveNotifyDataJson( ctx, json );
	}

	/**
	 * Appends by reading the whole string, concatenating and writing it back. Example: empty
	 * storage plus entry A stores "QZPB" followed by A, so the joined string always begins with
	 * the token.
	 */
	private static void saveNotifyDataJson( Context ctx, String json )
	{
		String oldTexts = loadPreferenceString( ctx );
		String appendTexts = oldTexts + SAVE_SEPERATION_TOKEN + json;
		SharedPreferences settings = ctx.getSharedPreferences( PREF_NAME, 0 );
		settings.edit().putString( PREF_KEY, appendTexts ).commit();
	}

	// 載入所有預約的事件
	private static List<PushNotifyData> loadAllNotifyData( Context ctx )
	{
		String arrays[] = loadPreferenceArray( ctx );
		List<PushNotifyData> notifyList	= new ArrayList<PushNotifyData>();
		// Splitting a string that begins with the token yields an empty first element, which this
		// check skips.
		for( String text : arrays )
		{
			if( text != null && text.length() != 0 )
			{
				PushNotifyData data = PushNotifyData.formJson( text );
				notifyList.add( data );
			}
		}
		return notifyList;
	}

	private static String loadPreferenceString( Context ctx )
	{
		SharedPreferences settings = ctx.getSharedPreferences( PREF_NAME, 0 );
		return settings.getString( PREF_KEY, "" );
	}

	private static String[] loadPreferenceArray( Context ctx )
	{
		String texts = loadPreferenceString( ctx );
		// split takes the token as a regular expression, and since it holds only letters it
		// matches literally.
		return texts.split( SAVE_SEPERATION_TOKEN );
	}

	/**
	 * Only the entry list is emptied, and the id counter and quiet-hours keys are kept.
	 */
	private static void clearPreferenceString( Context ctx )
	{
		SharedPreferences settings = ctx.getSharedPreferences( PREF_NAME, 0 );
		settings.edit().putString( PREF_KEY, "" ).commit();
	}

	private static void saveNoDisturbTime( Context ctx, NoDisturbTime data )
	{
		SharedPreferences settings = ctx.getSharedPreferences( PREF_NAME, 0 );
		settings.edit().putInt( PREF_KEY_NO_DISTURB_FROM, data.m_iFromHour ).putInt( PREF_KEY_NO_DISTURB_TO, data.m_iToHour ).commit();
	}

	/**
	 * Both default to 0 when setNoDisturbTime was never called.
	 */
	private static NoDisturbTime loadNoDisturbTime( Context ctx )
	{
		SharedPreferences settings = ctx.getSharedPreferences( PREF_NAME, 0 );
		int from = settings.getInt( PREF_KEY_NO_DISTURB_FROM, 0 );
		int to = settings.getInt( PREF_KEY_NO_DISTURB_TO, 0 );
		return new NoDisturbTime( from, to );
	}

	// 移除已完成的動作
	private static void removePreferenceString( Context ctx, int id )
	{
		// Rewrites the list without the given id, re-appending the others one at a time, each
		// append reading and committing the whole string again. Every entry that shares that id is
		// dropped.
		List<PushNotifyData> listData = loadAllNotifyData( ctx );
		clearPreferenceString( ctx );
		// 重存新的
		for( PushNotifyData data : listData )
		{
			if( data.id != id )
			{
				saveNotifyData( ctx, data );
			}
		}
	}

	/**
	 * Returns null when the asset cannot be opened, and also when the stream does not decode to an
	 * image.
	 */
	public static Bitmap getBitmapFromAsset( Context context, String name )
	{
		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		Bitmap bitmap = null;

		try
		{
			is = assetManager.open( name );
			bitmap = BitmapFactory.decodeStream( is );
			is.close();
		}
		catch( IOException exception )
		{

		}

		return bitmap;
	}
}
