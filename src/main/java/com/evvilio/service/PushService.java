/*
 * Keeps an MQTT connection to the push server alive in the background and turns incoming messages
 * into notifications. Commands arrive as intents: the static helpers send start, stop and logout,
 * and AlarmManager sends keep-alive and reconnect actions back to this service. start and connect
 * only derive a client id and raise mMqttRunningFlg. MqttThread does the actual connect and topic
 * subscription, building an MQTTConnection whenever mConnection is null. The started flag is saved
 * in shared preferences so onCreate can resume after the process was killed. Lost connectivity,
 * connectionLost and failed connects set mConnection to null, so the thread rebuilds it.
 */
package com.evvilio.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mengyu.framework.gson.NoSerializeExclusionStrategy;
import com.mengyu.framework.util.MD5Security;
import com.mengyu.framework.util.MobileUtil;
import com.mengyu.framework.util.Utils;
import com.evvilio.R;
import com.evvilio.db.PushDao;
import com.evvilio.db.Store;
import com.evvilio.mqtt.message.BasicMessageModel;
import com.evvilio.mqtt.message.MessageUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PushService extends Service {

	public static final String TAG = "PushService";

	/**
	 * Keys in this service's private preferences: the saved running flag, the derived MQTT client
	 * id, and the last reconnect back-off in milliseconds.
	 */
	private static final String PREF_STARTED = "isStarted";
	private static final String PREF_DEVICE_ID = "deviceID";
	private static final String PREF_RETRY = "retryInterval";

	// Constants
	private static final String MQTT_CLIENT_ID = "XYH";

	/**
	 * Every action reaches this service through startService. onStartCommand handles logout, and
	 * super.onStartCommand forwards each intent to the deprecated onStart, which handles the rest.
	 */
	private static final String ACTION_STOP = "XYH.STOP";

	public static final String ACTION_LOGOUT = "XYH.LOGOUT";
	private static final String ACTION_START = "XYH.START";

	private static final String ACTION_KEEPALIVE = "XYH.KEEP_ALIVE";
	private static final String ACTION_RECONNCT = "XYH.RECONNECT";

	/**
	 * 40 seconds. This is the keep-alive alarm period, and also how long the thread waits between
	 * checks while there is no network.
	 */
	private static final long KEEP_ALIVE_INTERVAL = 1000 * 40;

	// 서비스가 연결이 끊겼을 때 연결을 재시도하는 시간 간격
	private static final long INITIAL_RETRY_INTERVAL = 1000 * 20;
	/**
	 * 1,800,000 ms, that is 30 minutes, the cap on the reconnect back-off.
	 */
	private static final long MAXIMUM_RETRY_INTERVAL = 1800000L;

	// Instance Variables
	private SharedPreferences mPrefs;
	private ConnectivityManager mConnMan;
	private NotificationManager mNotifMan;
	private boolean mStarted;

	private long mStartTime;
	/**
	 * Raised by connect and cleared by stop. MqttThread only checks the network or creates
	 * connections while it is true.
	 */
	private boolean mMqttRunningFlg = false;
	/**
	 * Records whether mConnectivityChanged is registered, so it is registered and unregistered at
	 * most once. It is only read and written inside synchronized(this).
	 */
	private boolean mReceiverFlg = false;

	private static final String DEFAULT_HOST = "203.0.113.10";
	private static final String DEFAULT_PORT = "61613";
	private static final String DEFAULT_USERNAME = "";
	private static final String DEFAULT_PASSW = "";

	/**
	 * Set by connect from the cached device id. MqttThread reads it when creating each
	 * MQTTConnection.
	 */
	private String clientId;

	private Context mContext;

	@Override
	public IBinder onBind(Intent arg0) {
		// Unused
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// mStartTime is reset on every successful connect. scheduleReconnect uses it to judge how
		// long the last connection lasted.
		mStartTime = System.currentTimeMillis();
		mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Runs before the thread starts. If the preferences say the service was running, start
		// raises mMqttRunningFlg, so the new thread connects on its first pass.
		handleCrashedService();

		mMqttThread = new MqttThread();
		mMqttThread.setName("PahoMqttService");
		mMqttThread.start();
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent carries no action, so there is nothing to dispatch.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();

		if (ACTION_STOP.equals(action)) {
			stop();
			stopSelf();
		} else if (ACTION_START.equals(action)) {
			start();
		} else if (ACTION_KEEPALIVE.equals(action)) {
			keepAlive();
		} else if (ACTION_RECONNCT.equals(action)) {
			// When the reconnect alarm fires without a network, ACTION_STOP is sent, which stops
			// the whole service.
			if (isNetworkAvailable()) {
				reconnectIfNecessary();
			} else {
				PushService.stopService(mContext);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Logout disconnects only a live connection, then calls stopSelf. onDestroy then runs
		// stop, which clears the saved started flag. The super call still forwards this intent to
		// onStart, which has no branch for logout.
		if (intent.getAction().equals(ACTION_LOGOUT)) {
			if (mConnection != null && mConnection.mqttClient != null
					&& mConnection.mqttClient.isConnected()) {
				mConnection.disconnect();
				mConnection = null;
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stop clears the persisted started flag, so a later onCreate does not auto-restart.
		// Interrupting the thread ends its sleep, and run returns.
		if (mStarted == true) {
			stop();
		}
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		if (mMqttThread != null) {
			mMqttThread.interrupt();
			mMqttThread = null;
		}
	}

	private void setStarted(boolean started) {
		// commit writes synchronously, so handleCrashedService sees the flag even if the process
		// dies right after.
		mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		mStarted = started;
	}

	/**
	 * stop does not close mConnection. It clears the run flag so the thread creates no new
	 * connections, unregisters the receiver and cancels any pending reconnect alarm.
	 */
	private void stop() {
		// Do nothing, if the service is not running.
		if (!mStarted) {
			return;
		}
		mMqttRunningFlg = false;
		setStarted(false);

		// Remove the connectivity receiver
		synchronized (this) {
			if (mReceiverFlg) {
				unregisterReceiver(mConnectivityChanged);
				mReceiverFlg = false;
			}
		}
		cancelReconnect();
	}

	/**
	 * Each helper routes its action through startService, so the work always runs inside the
	 * single service instance.
	 */
	public static void startService(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction(ACTION_START);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction(ACTION_STOP);
		context.startService(intent);
	}

	public static void logoutService(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction(ACTION_LOGOUT);
		context.startService(intent);
	}

	private void handleCrashedService() {
		// Cancels any keep-alive alarm still registered from the killed run before connecting
		// again.
		if (hadStarted() == true) {
			// Handle the fact that we were crashed/killed while running

			// If started before, we should try to restart the service.
			stopKeepAlives();
			start();
		}
	}

	private boolean hadStarted() {
		return mPrefs.getBoolean(PREF_STARTED, false);
	}

	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info;
			// From API 14 the active network is read from ConnectivityManager. Older versions read
			// the NetworkInfo from the broadcast extra.
			if (Build.VERSION.SDK_INT >= 14) {
				info = mConnMan.getActiveNetworkInfo();
			} else {
				info = (NetworkInfo) intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			}
			boolean hasConnectivity = info != null && info.isConnected();
			if (hasConnectivity) {
				reconnectIfNecessary();

			} else {
				// Losing connectivity closes and drops the connection and cancels the reconnect
				// alarm. The run flag stays set, so MqttThread reconnects once the network
				// returns.
				if (mConnection != null) {
					try {
						mConnection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
					cancelReconnect();
					mConnection = null;
				}
			}
		}
	};

	// MQTT PUSH Thread start
	public class MQTTConnection implements MqttCallback {

		MqttClient mqttClient = null;

		/**
		 * Connects synchronously and throws on failure, which MqttThread treats as a failed
		 * attempt. It uses a clean session, a 10-second connect timeout and a 40-second
		 * keep-alive. The callback is registered only after connect succeeds, and keep-alive
		 * alarms start last.
		 */
		public MQTTConnection(String host, String port, String clientId,
				String name, char[] password) throws Exception {
			// Create connection spec
			String mqttServer = "tcp://" + host + ":" + port;
			// MemoryPersistence keeps in-flight state only in memory. With a clean session the
			// server forgets subscriptions, so MqttThread subscribes again after every new
			// connection.
			mqttClient = new MqttClient(mqttServer, clientId,
					new MemoryPersistence());
			// Connect to Server
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(true);
			// Credentials are sent only when the user name is non-empty.
			if (!"".equals(name)) {
				options.setUserName(name);
				options.setPassword(password);
			}
			options.setConnectionTimeout(10);
			options.setKeepAliveInterval(40);
			mqttClient.connect(options);
			// Marks when this connection began, which scheduleReconnect's back-off depends on.
			mStartTime = System.currentTimeMillis();
			mqttClient.setCallback(this);
			startKeepAlives();
		}

		// Disconnect
		public void disconnect() {
			try {
				stopKeepAlives();
				mqttClient.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void subscribeToTopic(String topicName) {
			try {
				if (mqttClient != null && mqttClient.isConnected()) {
					// QoS 1 is at-least-once delivery, so the same message can arrive more than
					// once.
					mqttClient.subscribe(topicName, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void unsubscribeToTopic(String topicName) {
			try {
				if (mqttClient != null && mqttClient.isConnected()) {
					mqttClient.unsubscribe(topicName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void connectionLost(Throwable cause) {
			try {
				stopKeepAlives();
				// Dropping mConnection is what makes MqttThread build a new connection.
				// reconnectIfNecessary only calls connect, which refreshes the client id and
				// raises the run flag.
				mConnection = null;
				if (isNetworkAvailable()) {
					reconnectIfNecessary();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {

		}

		private Gson gson = new GsonBuilder().setExclusionStrategies(new NoSerializeExclusionStrategy()).create();

		@Override
		public void messageArrived(String topic, MqttMessage msg)
				throws Exception {
			try {
				// The payload is parsed as JSON into BasicMessageModel. Any parsing or storage
				// error is caught here, so one bad message does not reach the MQTT client.
				BasicMessageModel model = gson.fromJson(msg.toString(),
						BasicMessageModel.class);
				if (model != null) {
					// The message is inserted and shown only when PushDao.checkFlg returns false
					// for its code and time.
					boolean flg = PushDao.getInstance(getApplicationContext()).checkFlg(
							model.code, model.time);
					if (!flg) {
						PushDao.getInstance(getApplicationContext()).insert(
								model.code, model.time, model.result.toString());
						showNotification(model.result.toString(), model.code);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void publishToTopic(String topicName, String message) {
			try {
				if (mqttClient != null && mqttClient.isConnected()) {
					// Published at QoS 0 with the retained flag set.
					mqttClient.publish(topicName, message.getBytes(), 0, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void sendKeepAlive() {
			try {
				// The payload is the cached device id, or an empty string if none is stored.
				publishToTopic("platform/keepalive",
						mPrefs.getString(PREF_DEVICE_ID, ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Incremented on every notify, so each message gets its own notification instead of replacing
	 * the last.
	 */
	private int NOTIF_CONNECTED = 536;

	private boolean isNetworkAvailable() {
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isConnected();
	}

	private MQTTConnection mConnection;
	private MqttThread mMqttThread;

	/*
	 * Information 서비스에 대한 전반적인 로직 수립..
	 */
	class MqttThread extends Thread {

		public void run() {
			// Each pass with the run flag set either waits 40 seconds for a network, or creates a
			// missing connection, then sleeps 60 seconds. An interrupt during any sleep returns
			// from run.
			while (!isInterrupted()) {
				// 서비스는 루프함.
				if (mMqttRunningFlg == true) {
					if (!isNetworkAvailable()) {
						try {
							Thread.sleep(KEEP_ALIVE_INTERVAL);
						} catch (InterruptedException e) {
							return;
						}
						continue;
					}
					if (mConnection == null) {
						try {
							String host = Store.gets(mContext, "mqtt_host",
									DEFAULT_HOST);
							String port = Store.gets(mContext, "mqtt_port",
									DEFAULT_PORT);
							String username = Store.gets(mContext,
									"mqtt_username", DEFAULT_USERNAME);
							String passw = Store.gets(mContext,
									"mqtt_password", DEFAULT_PASSW);
							// The school id comes from a string resource first and then from
							// Store. With neither available, the thread retries after 5 seconds
							// without connecting, because the topic needs the id.
							mIdNum = mContext.getResources().getString(R.string.school_idnum);
							if (Utils.isEmpty(mIdNum)){
								mIdNum = Store.gets(mContext,"id_num","");
							}
							if (Utils.isEmpty(mIdNum)){
								Thread.sleep(5000);
								continue;
							}
							mConnection = new MQTTConnection(host, port,
									clientId, username, passw.toCharArray());
							// 연결된 후 subscribe
							if (mConnection != null
									&& mConnection.mqttClient != null
									&& mConnection.mqttClient.isConnected()) {
								// The topic is "platform/sys_" plus the id, so id 1001 subscribes
								// to "platform/sys_1001".
								mConnection
										.subscribeToTopic("platform/sys_"
												+ mIdNum);
							}
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							// A failed connect schedules a back-off alarm when the network is up.
							// Resetting mConnection also lets the next pass try again.
							e.printStackTrace();
							if (isNetworkAvailable()) {
								scheduleReconnect(mStartTime);
							}
							mConnection = null;
						}
					}
					try {
						Thread.sleep(60000L);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	private String mIdNum = "";

	// END MQTT PUSH THREAD

	public void scheduleReconnect(long startTime) {
		// the last retry interval
		long interval = mPrefs.getLong(PREF_RETRY, INITIAL_RETRY_INTERVAL);

		long now = System.currentTimeMillis();

		// Adjust the interval based on the ellapsed
		if (now - startTime < interval) {
			// If the last connection began less than one interval ago, the interval is multiplied
			// by 4, up to 30 minutes. Otherwise it resets to 20 seconds. Repeated quick failures
			// give 20 s, 80 s, 320 s, 1280 s, then 1800 s.
			interval = Math.min(interval * 4, MAXIMUM_RETRY_INTERVAL);
		} else {
			interval = INITIAL_RETRY_INTERVAL;
		}

		// Saved so the next call continues the same series.
		mPrefs.edit().putLong(PREF_RETRY, interval).commit();

		Intent i = new Intent(this, PushService.class);
		i.setAction(ACTION_RECONNCT);
		// The intent and request code are the same on every call, so each new alarm replaces the
		// pending one, and cancelReconnect's matching PendingIntent can cancel it.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);

	}

	/**
	 * Synchronized because both the connectivity receiver and connectionLost call it. It ends in
	 * connect, which only raises the run flag.
	 */
	private synchronized void reconnectIfNecessary() {
		if (mStarted == false
				|| mConnection == null
				|| mConnection.mqttClient == null
				|| !mConnection.mqttClient.isConnected()) {
			connect();
		}
	}

	private void start() {
		// An already-live connection returns early, before the started flag is saved or the
		// receiver registered.
		if (mConnection != null && mConnection.mqttClient != null
				&& mConnection.mqttClient.isConnected()) {
			return;
		}
		// connect must run first: if no device id can be found, the run flag stays down, but the
		// service is still marked started.
		connect();
		setStarted(true);
		synchronized (this) {
			if (!mReceiverFlg) {
				// Register connectivity Broadcast receiver
				registerReceiver(mConnectivityChanged, new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));
				mReceiverFlg = true;
			}
		}
	}

	public class ClassInfoBean {
		private Integer id;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

	}

	private void connect() {
		// The client id is computed once and then reused from preferences. The device id is
		// trimmed, prefixed with the package name, hashed with MD5Security.code(…, 16) and cut to
		// 23 characters.
		String deviceID = mPrefs.getString(PREF_DEVICE_ID, null);
		if (deviceID == null) {
			deviceID = MobileUtil.getClientDeviceId(getApplicationContext(), false);
			if (deviceID == null) {
				return;
			}
			deviceID = deviceID.trim();
			String pck = getApplication().getPackageName();
			try {
				deviceID = MD5Security.code(pck + deviceID, 16);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// MQTT 3.1 limits client identifiers to 23 characters.
			if (deviceID.length() > 23) {
				deviceID = deviceID.substring(0, 23);
			}
			mPrefs.edit().putString(PREF_DEVICE_ID, deviceID).commit();
		}
		deviceID = deviceID.trim();
		clientId = deviceID;
		mMqttRunningFlg = true;
	}

	private void keepAlive() {
		try {
			// A keep-alive is only published while the service is started and a connection exists.
			if (mStarted == true && mConnection != null)
				mConnection.sendKeepAlive();
		} catch (Exception e) {
			mConnection.disconnect();
			mConnection = null;
			cancelReconnect();
		}
	}

	private void startKeepAlives() {
		Intent i = new Intent(this, PushService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// A repeating wake-up alarm first fires 40 seconds from now and then every 40 seconds.
		// stopKeepAlives builds an equal PendingIntent so it can cancel this alarm.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
				KEEP_ALIVE_INTERVAL, pi);
	}

	private void stopKeepAlives() {
		Intent i = new Intent(this, PushService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	private void cancelReconnect() {
		Intent i = new Intent(this, PushService.class);
		i.setAction(ACTION_RECONNCT);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	// 받은 메세지를 처리하는 부분
	@TargetApi(11)
	private void showNotification(String msg, int code) {
		JSONObject jsonObject;
		String content;
		try {
			// The result must be JSON with a non-empty "content" that MessageUtil.checkFlg
			// accepts. Otherwise, or on any JSON error, no notification is shown.
			jsonObject = new JSONObject(msg);
			content = jsonObject.getString("content");
			if (Utils.isEmpty(content)) {
				return;
			}
			boolean flg = MessageUtil.checkFlg(getApplicationContext(),
					jsonObject, code);
			if (!flg) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The intent's action comes from a string resource, and its flags launch it as a fresh
		// task, clearing any existing one.
		Intent intent = new Intent(getResources().getString(
				R.string.notice_action));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

		Notification n = null;
		// Uses Notification.Builder from API 11, with build() from API 16 and getNotification()
		// before that. Below API 11 the fields are set directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(
					getApplicationContext()).setDefaults(Notification.DEFAULT_SOUND)
					.setAutoCancel(true).setContentTitle(getApplicationContext().getText(R.string.app_name))
					.setContentText(content).setSmallIcon(R.drawable.ic_launcher)
					.setWhen(System.currentTimeMillis()).setTicker(content);
			builder.setContentIntent(pi);
			if (Build.VERSION.SDK_INT >= 16) {
				n = builder.build();
			} else {
				n = builder.getNotification();
			}
		} else {
			n = new Notification();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_SOUND;
			n.icon = R.drawable.ic_launcher;
			n.when = System.currentTimeMillis();
			n.tickerText = content;
			n.setLatestEventInfo(this, getApplicationContext().getText(R.string.app_name), content, pi);
		}
		// This broadcast is sent for every notification that gets shown, just before it is posted.
		Intent numBroad = new Intent("com.evvilio.action.Notification");
		mContext.sendBroadcast(numBroad);
		mNotifMan.notify(NOTIF_CONNECTED++, n);
	}
}
