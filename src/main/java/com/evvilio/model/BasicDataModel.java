package com.evvilio.model;

import java.io.Serializable;

/**
 * 服务器返回的基本数据: code 大于 0 为成功, message 为提示信息
 */
public class BasicDataModel implements Serializable {
	public int code;
	public String message;
}
