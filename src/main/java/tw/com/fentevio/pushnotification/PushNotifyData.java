/*
 * A plain record of one scheduled notification that travels through Gson. toJson serializes every
 * field by name and formJson rebuilds an instance from it. Renaming a field stops stored entries
 * and alarm extras from restoring that value.
 */
package tw.com.fentevio.pushnotification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PushNotifyData 
{
	public long time;
	public String title;
	public String msg;
	public int id;
	public String action; // 此action是要用來標記 intent filter的字串
	public String pkg;	  // App package 名稱
	public String largeicon; // 大圖asset資料夾內的檔名

	public PushNotifyData(long time, String title, String msg, int id, String action, String pkg, String largeIcon)
	{
		this.time = time;
		this.title = title;
		this.msg = msg;
		this.id = id;
		this.action = action;
		this.pkg = pkg;
		this.largeicon = largeIcon;
	}

	public static PushNotifyData formJson( String json )
	{
		Gson gson = new GsonBuilder().create();
		PushNotifyData data = gson.fromJson( json, PushNotifyData.class );
		return data;
	}

	public String toJson()
	{
		Gson gson = new GsonBuilder().create();
		return gson.toJson( this );
	}
}
