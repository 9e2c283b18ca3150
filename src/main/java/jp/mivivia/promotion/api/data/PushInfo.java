/*
 * Reads pid, message and title string extras from an Android Intent into an immutable value, with
 * NULL as an empty sentinel.
 */
package jp.mivivia.promotion.api.data;

import android.content.Intent;

public class PushInfo {
	static final String PARAM_PID = "pid";
	static final String PARAM_MESSAGE = "message";
	static final String PARAM_TITLE = "title";

	private PushInfo(String pid, String message, String title){
		this.pid = pid;
		this.message = message;
		this.title = title;
	}

	public final String pid;
	public final String message;
	public final String title;

	public static final PushInfo NULL = new PushInfo("", "", ""){

		@Override
		public boolean isNull() {
			return true;
		}

	};

	public boolean isNull(){
		return false;
	}

	/**
	 * Unlike the JSON parsers this never throws for absent data: getStringExtra yields null for a
	 * missing extra, so fields may be null rather than empty.
	 */
	public static PushInfo parse(Intent intent){
		String pid = intent.getStringExtra(PARAM_PID);
		String message = intent.getStringExtra(PARAM_MESSAGE);
		String title = intent.getStringExtra(PARAM_TITLE);

		return new PushInfo(pid, message, title);
	}
}
