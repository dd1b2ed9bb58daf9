/*
 * Shows a floating button labelled 手写板 above other apps. Tapping it reopens HandWritingBoard and
 * stops the service. Destroying the service takes the button off the screen. The button field also
 * records whether the overlay is on screen, so repeated start commands add it once, and onDestroy
 * removes it only when it was added.
 */
package com.example.pphandwritingboard;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * 悬浮按钮：浮在其他应用之上，点击后重新打开手写板。
 */
public class FloatWindowService extends Service {
	private WindowManager windowManager;
	private Button Button_float;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started again while the button shows, it adds no second one.
		if(Button_float==null){
			windowManager=(WindowManager)getSystemService(WINDOW_SERVICE);
			Button_float=new Button(this);
			Button_float.setText("手写板");
			Button_float.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FloatWindowService.this, HandWritingBoard.class);
					// A Service context has no activity task of its own, so starting an activity
					// from here needs FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// Stopping leads to onDestroy, which removes the button once the board is open
					// again.
					stopSelf();
				}});
			// Not focusable, so the app under the button keeps its keys.
			WindowManager.LayoutParams params=new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			params.gravity=Gravity.TOP|Gravity.RIGHT;
			windowManager.addView(Button_float, params);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// This check also covers a destroy that comes before any start command, when windowManager
		// is still unset.
		if(Button_float!=null){
			windowManager.removeView(Button_float);
		}
		super.onDestroy();
	}
}
