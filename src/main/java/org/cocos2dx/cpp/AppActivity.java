package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity {
	public static AppActivity _appActivity;		//Reached by the game's C++ half
	public FlowIAP flowIAP;

	static {
		System.loadLibrary("cocos2dcpp");
	}

	//Calls into the game's C++ half
	public static native void flowNDKBridgeCpp(int message);
	public static native int getScore();			//-1: the game has no score to give

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_appActivity = this;
		flowIAP = new FlowIAP(this);
	}
}
