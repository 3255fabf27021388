/*
 * Serializable sign-in record of one student for one day. It holds an attendance type, sign-in and
 * sign-out times as text together with how each was made, a reason, a status, and the day as a
 * Date. All fields are read-only.
 */
package com.evvilio.model.singin;

import java.io.Serializable;
import java.util.Date;

/**
 * 签到记录: type 1 出勤, 2 请假, 其他缺勤; inType/outType 0 刷卡, 1 学号, 其他手工
 */
public class SingRecordBean implements Serializable {
	private int type;
	private String studentNum;
	private String reason;
	private String singinTime;
	private String singoutTime;
	private int inType;
	private int outType;
	private String status;
	private Date dayval;

	public int getType() {
		return type;
	}

	public String getStudentNum() {
		return studentNum;
	}

	public String getReason() {
		return reason;
	}

	public String getSinginTime() {
		return singinTime;
	}

	public String getSingoutTime() {
		return singoutTime;
	}

	public int getInType() {
		return inType;
	}

	public int getOutType() {
		return outType;
	}

	public String getStatus() {
		return status;
	}

	public Date getDayval() {
		return dayval;
	}
}
