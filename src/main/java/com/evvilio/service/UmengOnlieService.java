/*
 * Runs a one-shot startup sequence whenever the service is started. A worker thread copies
 * non-empty server and MQTT parameters from MobclickAgent's online config into Store. It then
 * applies the stored server URL to UrlConstant and starts QiniuTokenService, FirstComeService and
 * PushService in that order. Finally the service stops itself.
 */
package com.evvilio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mengyu.framework.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.evvilio.db.Store;
import com.evvilio.util.UrlConstant;

public class UmengOnlieService extends Service {
    private Context mContext;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept for the worker thread's MobclickAgent calls.
        mContext = this;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Each start request spawns a new thread, which keeps the config and store work off the
        // thread that calls onStart.
        new CheckOnlineThread().start();
    }

    class CheckOnlineThread extends Thread {
        public void run() {
            try {
                initUmengConfig();

                // The host is read back from the store, so a URL saved on an earlier run still
                // applies when this run's config gave none.
                String hostStr = Store.gets(UmengOnlieService.this, "server_url", "");
                if (!Utils.isEmpty(hostStr)) {
                    UrlConstant.newInstance().updateHost(hostStr);
                }
            } catch (Exception e) {
                // A failure here is only printed, and the services below are still started.
                e.printStackTrace();
            }

            Intent qiniuService = new Intent(UmengOnlieService.this, QiniuTokenService.class);
            startService(qiniuService);

            Intent firstService = new Intent(UmengOnlieService.this, FirstComeService.class);
            startService(firstService);

            PushService.startService(UmengOnlieService.this);

            // Stops the service once the three follow-up services have been requested.
            stopSelf();
        }

        // Copies the server and MQTT settings from Umeng online config into the local store
        private void initUmengConfig() {
            MobclickAgent.updateOnlineConfig(mContext);

            // Each key is stored only when non-empty, so a missing parameter keeps its previously
            // stored value.
            String value = MobclickAgent.getConfigParams(mContext, "LXB_SERVER_NEW_URL");
            if (!Utils.isEmpty(value)) {
                Store.puts(UmengOnlieService.this,"server_url",value);
            }

            String mqttHostValue = MobclickAgent.getConfigParams(mContext, "LXB_MQTT_IP");
            if (!Utils.isEmpty(mqttHostValue)) {
                Store.puts(UmengOnlieService.this,"mqtt_host",mqttHostValue);
            }

            String mqttPortValue = MobclickAgent.getConfigParams(mContext, "LXB_MQTT_PORT");
            if (!Utils.isEmpty(mqttPortValue)) {
                Store.puts(UmengOnlieService.this,"mqtt_port",mqttPortValue);
            }

            String mqttUsernameValue = MobclickAgent.getConfigParams(mContext, "LXB_MQTT_USERNAME");
            if (!Utils.isEmpty(mqttUsernameValue)) {
                Store.puts(UmengOnlieService.this,"mqtt_username",mqttUsernameValue);
            }

            String mqttPasswordValue = MobclickAgent.getConfigParams(mContext, "LXB_MQTT_PASSWORD");
            if (!Utils.isEmpty(mqttPasswordValue)) {
                Store.puts(UmengOnlieService.this,"mqtt_password",mqttPasswordValue);
            }
        }
    }
}
