package com.evvilio.mqtt.message;

import com.google.gson.JsonObject;

/**
 * 推送消息: code 为菜单编号, time 为发送时间, result 的 toString() 为其 JSON 文本
 */
public class BasicMessageModel {
	public int code;
	public String time;
	public JsonObject result;
}
