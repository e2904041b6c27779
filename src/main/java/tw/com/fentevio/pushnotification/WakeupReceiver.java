/*
 * Receives the alarm broadcasts that PushNotifyAPI.scheduleNotify sets up and passes the JSON from
 * the EXTRA_TEXT extra to displayNotify. A missing extra passes null, and Gson then yields null,
 * so displayNotify logs and returns.
 */
package tw.com.fentevio.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WakeupReceiver extends BroadcastReceiver
{
    //接收系統傳送過來的事件
    @Override
    public void onReceive( Context context, Intent intent )
    {
        String json = intent.getStringExtra( Intent.EXTRA_TEXT );

        if( json == null )
        {
            Log.e( "WakeupReceiver", "onReceive: null" );
        }
        else
        {
            Log.e( "WakeupReceiver", "onReceive:" + json );
        }

        PushNotifyAPI.displayNotify( context, json );
    }
}
