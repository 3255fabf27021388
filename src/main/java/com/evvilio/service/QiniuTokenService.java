/*
 * Keeps a Qiniu upload token in Store. Each start posts message 1 to the handler, which requests
 * the token URI on the app executor and posts itself again 30 minutes later. A response with a
 * non-empty token saves the token and domain. Any other response, or an exception, saves a fixed
 * default token and MyBaseApplication.DOMAIN instead.
 */
package com.evvilio.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.mengyu.framework.task.http.HttpTaskBuilder;
import com.mengyu.framework.task.http.callback.JsonCallback;
import com.evvilio.MyBaseApplication;
import com.evvilio.db.Store;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.model.qiniu.QiniuTokenModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

/**
 * 七牛token，每隔一段时间去请求一次
 */
@SuppressLint("HandlerLeak")
public class QiniuTokenService extends Service{
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 1 is the only message the handler acts on. It triggers a request, and that request
			// queues the next one.
			if(msg.what == 1){
				//请求一次token
				QiniuTokenService.this.getQiniuToken();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mHandler.sendEmptyMessage(1);
	}

	private void getQiniuToken(){
		// Sets the response type before each request, so the callback receives a QiniuTokenModel.
		mCallback.setBackType(QiniuTokenModel.class);
		HttpTaskBuilder builder = new XyhHttpTaskBuilder(
				UrlConstant.newInstance().getQiniuTokenUri());
		// Right after the request is sent, message 1 is posted again with a delay of 30*60*1000 =
		// 1,800,000 ms, whatever the request's outcome.
		builder.setType(1).setCallback(mCallback).executeOnExecutor(
				this.getApplicationContext(),
				ApplicationUtil.getExecutor(this));
		//30分钟请求一次
		mHandler.sendEmptyMessageDelayed(1, 30*60*1000);
	}
	
	private JsonCallback mCallback = new JsonCallback() {

		@Override
		public void callback(Object entity) {
			if(entity instanceof QiniuTokenModel){
				QiniuTokenModel model = (QiniuTokenModel)entity;
				// Falls through to the default when the entity has another type, any link from
				// result to obj is null, or the token is empty.
				if(model!=null&&model.result!=null
						&&model.result.obj!=null&&!TextUtils.isEmpty(model.result.obj.getToken())){
					Store.puts(QiniuTokenService.this, "qiniu_token", model.result.obj.getToken());
					Store.puts(QiniuTokenService.this, "qiniu_domain", model.result.obj.getDomain());
					return;
				}
			}
			saveDefaultToken();
		}
		
		private void saveDefaultToken(){
			Store.puts(QiniuTokenService.this, "qiniu_token", "QINIU_UPLOAD_TOKEN_PLACEHOLDER");
			Store.puts(QiniuTokenService.this, "qiniu_domain", MyBaseApplication.DOMAIN);
		}

		@Override
		public void onHasAnyException(Throwable e) {
			saveDefaultToken();
		}};
}
