/*
 * Runs in the background, polling a server for notifications and posting each one to the status
 * bar. onCreate loads the server address, session key and version from a file in the app's data
 * directory, then starts a thread that calls runTask every ten minutes. runTask signs a request,
 * posts it, decodes the JSON reply and calls addNotification once per entry. The static mInstance
 * both exposes the service and tells each polling loop whether it still belongs to the current
 * instance.
 */
package com.game.net;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fgwan.library.R;
import com.game.dragonball.DragonballActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class FairytailService extends Service  {
	protected static FairytailService mInstance = null;
	private String strServerIP = "";
	private String strSessionKey = "";
	private String strVersion = "";
	private NotificationManager notificationManager;  
	/**通知栏消息*/
	private Notification notification;
	
	/**点击通知栏后的响应页面*/
	private Intent notifyIntent;
	
	/**点击通知栏时候传递的信息*/
	private PendingIntent pendingIntent;
	
	public static FairytailService GetInstance(){
		return mInstance;
	}
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	@Override
	@SuppressLint("SdCardPath")public void onCreate(){
		super.onCreate();
		mInstance = this;
		notification = new Notification();
		File fMsg = new File("/data/data/" + getPackageName() + "/Message.txt");
		if(fMsg.exists()){
			try {
				 BufferedReader bReader = new BufferedReader(new FileReader(fMsg));
				 // Lines are read in order: server IP, session key, version. A missing line leaves
				 // that field null.
				 strServerIP = bReader.readLine();
				 strSessionKey = bReader.readLine();
				 strVersion = bReader.readLine();
				 bReader.close();
			} catch (Exception e) {
				e.printStackTrace();
	        }
		}else{
			System.out.println("file not existed"); 
		}
		// Every onCreate starts a polling thread. Its loop ends once a newer instance, such as the
		// one onDestroy starts, has taken mInstance.
		Thread pushMessageThread = new Thread(null,mTask,"getPushMessage");
		pushMessageThread.start();
	}
	Runnable mTask = new Runnable(){
		@Override
		public void run(){
			while (mInstance == FairytailService.this) {
				// Any exception in one round is printed, and polling goes on. The wait is
				// 1000*60*10 = 600000 ms, which is ten minutes.
				try{
					runTask();
				}catch(Exception e){
					e.printStackTrace();
				}
				sleep(1000*60*10);
			}
		}
	};
	public static void sleep(long mseconds){
		try{
			Thread.sleep(mseconds);
		}catch(InterruptedException e1){
			e1.printStackTrace();
		}
	}
	
	public void runTask() throws Exception{
		getString(R.color.dcn_message_content_unread);
		
		//通过分析json数组判断是否需要发布通知
		long now = System.currentTimeMillis();
        // The server IP read from the file is the host; without the file it stays empty.
        String URL = "http://" + strServerIP + "/dragon/client/notification";
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("version", strVersion);//版本号
        paramMap.put("session_key", strSessionKey);
        paramMap.put("time", now + "");
        paramMap.put("format", "json");
        // The signature is computed before sig is added, so it covers only version, session_key,
        // time and format.
        String sig = FairytailUtils.getSig(paramMap); 
        paramMap.put("sig", sig);
        String result = FairytailUtils.httpPost(URL, paramMap);
        // A null reply ends this round without posting anything.
        if (result == null) {
       		Log.i("runTask", "result=null");
        	return ;
        }
        
		NotificationResult notiResult = (NotificationResult) FairytailUtils.decodeJson(result, NotificationResult.class);
		// Each entry's nId, cast to int, becomes the notification id, so an entry whose id is
		// already shown replaces that notification.
		for(FairytailNotification noti : notiResult.getResult() ){
			String title = noti.getTitle();
			String text = noti.getText();
			addNotification((int) noti.getnId(), title, text); //发布多个通知,每条推送的消息都会作为一个新通知发送到通知栏中
		}

	}
	/**
	 * One shared Notification object is refilled on every call. The defaults are OR-ed in, so
	 * repeated calls keep the same three bits, while flags is overwritten to auto-cancel.
	 */
	private void addNotification(int id, String title, String text){  
	    notification.icon = R.drawable.anzhi_gift;  
	    notification.tickerText = getString(R.color.dcn_message_content_unread);
		notification.when = System.currentTimeMillis();  

	    notification.defaults |= Notification.DEFAULT_SOUND;
	    notification.defaults |= Notification.DEFAULT_VIBRATE;
	    notification.defaults |= Notification.DEFAULT_LIGHTS;
	    notification.flags = Notification.FLAG_AUTO_CANCEL;  
	    
	    notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
	    notifyIntent = new Intent(this, DragonballActivity.class); 
	    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
	    // Request code 0 and flags 0 are used for every notification, so each one opens
	    // DragonballActivity the same way; SINGLE_TOP reuses the activity when it is already on
	    // top.
	    pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);  
	    notification.setLatestEventInfo(this, title, text, pendingIntent);
	    //把Notification传递给NotificationManager  
	    notificationManager.notify(id,notification);  
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);  
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		//被销毁后重新启动本服务
		Intent i = new Intent(this, FairytailService.class);
		startService(i);
	}
}
