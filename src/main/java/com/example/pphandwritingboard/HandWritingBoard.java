/*
 * Runs a full-screen drawing board: a white bitmap, shown centered and unscaled in an ImageView,
 * takes finger strokes whose color and width come from two spinners. Buttons grow or shrink the
 * bitmap, toggle an eraser mode, undo one step, or save or cancel; save and cancel both start
 * FloatWindowService and close the board. Each resize and undo replaces baseBitmap with a new
 * bitmap and then builds a new canvas over it, because every stroke is drawn through canvas.
 * Holding a shrink button starts a worker thread that posts a message every 250 ms to mhandler,
 * which crops on the main thread.
 */
package com.example.pphandwritingboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class HandWritingBoard extends Activity{
	private Button Button_save,Button_cancel;
	private Button Button_addlength,Button_reducelength;
	private Button Button_addwidth,Button_reducewidth;
	private Spinner  Spinner_color, Spinner_weight;
	private Button Button_eraser,Button_setting,Button_brush,Button_backoff,Button_loadimage;
	/**
	 * baseBitmap is the displayed image and the target of canvas. The snapshot array is only ever
	 * written and read at index 0.
	 */
	private    Bitmap baseBitmap,baseBitmap_laststep[]=new Bitmap[3];
	/**
	 * paintcolor is the brush color, restored on every drawing touch event. paintwidth is the
	 * stroke width and also sets the eraser circle radius (paintwidth*2).
	 */
	private int paintcolor=Color.BLACK, paintwidth=5;
	private int paintdrawcolor=Color.WHITE;
	private int BitmapHeight=600,BitmapWidth=600;   //初始画布的宽高
	private Paint paint;
	private Canvas canvas;
	private ImageView ImageView_board;
	private Handler mhandler;
	/**
	 * Message_reducelength_longClicked crops the bitmap's width. Message_reducewidth_longClicked
	 * crops its height.
	 */
	private final int Message_reducewidth_longClicked=1,Message_reducelength_longClicked=2,Message_size_min=3;   //handle的消息
	/**
	 * A single shrink press removes 50 px, and the minimum check uses 4*50 = 200 px. A grow press
	 * adds 100 px, with the old image offset by 50 px so it stays centered.
	 */
	private final int decreaseWidth=50,decreaseHeight=50,increaseWidth=100,increaseHeight=100; //画布每按下一次改变的宽高
	private boolean eraserClicked=false;   //橡皮擦
	/**
	 * True between gestures. The first touch event of a gesture clears it and snapshots the bitmap
	 * for undo, and ACTION_UP sets it again.
	 */
	private boolean finger_up_boolean=true;   //手指抬起检测
	private int Spinner_weight_selected=0;  //记住Spinner_weight当前被选中的位置，在橡皮擦的时候用
	private static final String[] String_color={"黑","红","蓝"};
	private static final String[] String_weight={"细","中","粗"};
	private ArrayAdapter<String> adapter;
	/**
	 * 0 means an undo is allowed; an undo sets it to 1. Any touch on the board resets it to 0.
	 */
	private int backoff_step=0;
	
	/**
	 * Wires every view and listener. The handler, baseBitmap, canvas and paint are created before
	 * the listeners that use them are registered.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   	//去除标题
        setContentView(R.layout.handwriting_board_layout);
        Button_save=(Button)findViewById(R.id.Button_save);
        Button_cancel=(Button)findViewById(R.id.Button_cancel); 
        Button_addlength=(Button)findViewById(R.id.Button_addlength);
        Button_reducelength=(Button)findViewById(R.id.Button_reducelength);
        Button_addwidth=(Button)findViewById(R.id.Button_addwidth);
        Button_reducewidth=(Button)findViewById(R.id.Button_reducewidth);
        Spinner_color=(Spinner)findViewById(R.id.Spinner_color);
        Spinner_weight=(Spinner)findViewById(R.id.Spinner_weight);
        Button_eraser=(Button)findViewById(R.id.Button_eraser);
        Button_setting=(Button)findViewById(R.id.Button_setting); 
        Button_brush=(Button)findViewById(R.id.Button_brush); 
        // The brush and load-image buttons start disabled, and their click handlers do nothing.
        Button_brush.setEnabled(false);
        Button_backoff=(Button)findViewById(R.id.Button_backoff);
        Button_loadimage=(Button) findViewById(R.id.Button_loadimage);
        Button_loadimage.setEnabled(false);
        ImageView_board=(ImageView)findViewById(R.id.ImageView_board);
        SharedPreferences  sharedPreferences = this.getSharedPreferences("share", MODE_PRIVATE); 
        boolean isFirstRun=sharedPreferences.getBoolean("isFirstRun", true);  //记录是否第一次运行，初始值为true
        Editor editor = sharedPreferences.edit();
        // The flag is committed as false before the tip toast, so the tip appears only on the
        // first launch.
        if(isFirstRun){
        	editor.putBoolean("isFirstRun", false);
        	editor.commit();
        	Toast.makeText(this, "推荐在微信等聊天界面画图，可快捷发送", Toast.LENGTH_LONG).show();
        }
       
        // Created on the main thread, so messages posted here from the shrink threads are handled
        // on the UI thread.
        mhandler = new Handler(){      
        	public void handleMessage(Message msg){ 
        		switch(msg.what){
        		case Message_reducelength_longClicked: 
        			// Crops 10 px from the left and 10 px from the right; for example, a width of
        			// 400 becomes 380.
        			baseBitmap = Bitmap.createBitmap(baseBitmap, 10, 0, baseBitmap.getWidth()-20, baseBitmap.getHeight(), new Matrix(), true);
    				canvas=new Canvas(baseBitmap);
    				canvas.drawBitmap(baseBitmap, 0, 0, paint);			
    				ImageView_board.setImageBitmap(baseBitmap);
        			break;
        		case Message_reducewidth_longClicked: 
        			// Crops 10 px from the top and 10 px from the bottom, reducing the height by
        			// 20.
        			baseBitmap = Bitmap.createBitmap(baseBitmap, 0, 10, baseBitmap.getWidth(), baseBitmap.getHeight()-20, new Matrix(), true);
    				canvas=new Canvas(baseBitmap);
    				canvas.drawBitmap(baseBitmap, 0, 0, paint);			
    				ImageView_board.setImageBitmap(baseBitmap);
        			break;
        		case Message_size_min:
        			Toast.makeText(HandWritingBoard.this,"图片-已达最小",Toast.LENGTH_SHORT).show();
        			break;
        		}
        	}
        	};
        	
        // The board starts as a 600x600 ARGB_8888 bitmap filled with paintdrawcolor (white).
        baseBitmap=Bitmap.createBitmap(BitmapWidth, BitmapHeight, Bitmap.Config.ARGB_8888);		//set ImageView's size
		canvas=new Canvas(baseBitmap);
		canvas.drawColor(paintdrawcolor);
		paint=new Paint();
		paint.setColor(paintcolor);
		paint.setStrokeWidth(paintwidth);
		canvas.drawBitmap(baseBitmap, 0, 0, paint);
		// CENTER shows the bitmap unscaled in the middle of the view. This is why the touch
		// handler subtracts half the leftover margin to turn view coordinates into bitmap
		// coordinates.
		ImageView_board.setScaleType(ScaleType.CENTER);	
		ImageView_board.setImageBitmap(baseBitmap);
		
		// The adapter field is reused; each spinner keeps the adapter it was given.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, String_color);//adapter
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_color.setAdapter(adapter);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, String_weight);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_weight.setAdapter(adapter);
        Spinner_color.setOnItemSelectedListener(new OnItemSelectedListener() {	
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("Spinner", "color:"+String_color[position]);
				// Position 0, 1 or 2 maps to black, red or blue; any other position falls back to
				// black.
				switch(position){
				case 0:
					paintcolor=Color.BLACK;		
					break;
				case 1:
					paintcolor=Color.RED;
					break;
				case 2:
					paintcolor=Color.BLUE;
					break;
				default:
					paintcolor=Color.BLACK;
					break;					
				}
				paint.setColor(paintcolor);
				canvas.drawBitmap(baseBitmap, new Matrix(), paint);
			}			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
        Spinner_weight.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0, 1 or 2 maps to a width of 5, 10 or 20. The eraser forces position 2,
				// which gives a circle radius of 40.
				switch(position){
				case 0:
					paintwidth=5;
					break;
				case 1:
					paintwidth=10;
					break;
				case 2:
					paintwidth=20;
					break;
				default:
					paintwidth=5;
					break;
				}
				paint.setStrokeWidth(paintwidth);
				canvas.drawBitmap(baseBitmap, new Matrix(), paint);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}       	
        });
        
        /**增加画布长度**/
        Button_addlength.setOnClickListener(new View.OnClickListener() {
        	Bitmap tempbmp=null;
			@Override
			public void onClick(View v) {
	        	// The width is capped at the width of the default display.
	        	WindowManager wm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
	        	int maxwidth=wm.getDefaultDisplay().getWidth();			////获取屏幕宽度
	        	// For example, on a 1080-wide display a 600-wide bitmap becomes 700, with the old
	        	// image drawn at x = 50. A 1000-wide bitmap would become 1080 through the else
	        	// branch, with the old image drawn at x = 40.
	        	if(maxwidth >= baseBitmap.getWidth()+increaseWidth){
					tempbmp = Bitmap.createBitmap(baseBitmap.getWidth()+increaseWidth, baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(tempbmp);
					cv.drawColor(paintdrawcolor);
					cv.drawBitmap(baseBitmap, increaseWidth/2, 0, null);
					baseBitmap = Bitmap.createBitmap(tempbmp, 0, 0, tempbmp.getWidth(), tempbmp.getHeight(), new Matrix(), true);
					canvas=new Canvas(baseBitmap);
					canvas.drawBitmap(baseBitmap, 0, 0, paint);
					ImageView_board.setImageBitmap(baseBitmap);
	        	}
	        	else{
	        		// Fills the remaining width up to the display width and shows the maximum
	        		// toast. If the bitmap is already that wide, the size stays the same.
	        		tempbmp = Bitmap.createBitmap(maxwidth, baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        		Canvas cv = new Canvas(tempbmp);
	        		cv.drawColor(paintdrawcolor);
	        		cv.drawBitmap(baseBitmap, (maxwidth-baseBitmap.getWidth())/2 , 0, null);
	        		baseBitmap = Bitmap.createBitmap(tempbmp, 0, 0, tempbmp.getWidth(), tempbmp.getHeight(), new Matrix(), true);
	        		canvas=new Canvas(baseBitmap);
	        		canvas.drawBitmap(baseBitmap, 0, 0, paint);
	        		ImageView_board.setImageBitmap(baseBitmap);
	        		Toast.makeText(HandWritingBoard.this, "图片-已达最大", Toast.LENGTH_SHORT).show();
	        	}
			}	        	
        });
        // Returns false so the button's own touch handling still runs. Pressing crops once right
        // away, and holding keeps cropping through the worker thread until release.
        Button_reducelength.setOnTouchListener(new View.OnTouchListener() {
        	volatile boolean longClicked=false;
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		switch(event.getAction()){
            	case MotionEvent.ACTION_DOWN:
            		Log.i("FloatWindow",String.valueOf(baseBitmap.getWidth()));
            		// Below 200 px wide, no crop happens. At 220 px a press still crops, down to
            		// 170.
            		if(baseBitmap.getWidth() < decreaseWidth*4){
        				Toast.makeText(HandWritingBoard.this,"图片-已达最小",Toast.LENGTH_SHORT).show();
        			}
            		else{
            			longClicked=true;
            			// Removes 25 px from each side, 50 px in all.
            			baseBitmap = Bitmap.createBitmap(baseBitmap, decreaseWidth/2, 0, baseBitmap.getWidth()-decreaseWidth, baseBitmap.getHeight(), new Matrix(), true);
            			canvas=new Canvas(baseBitmap);
            			canvas.drawBitmap(baseBitmap, 0, 0, paint);			
            			ImageView_board.setImageBitmap(baseBitmap);
	    	        	// While the button is held, the thread wakes every 250 ms, stops with a
	    	        	// minimum message once the width falls under 200, and otherwise posts a 20
	    	        	// px crop. So holding a 600-wide board gives 550, then 530, 510, and so
	    	        	// on.
	    	        	Thread t=new Thread(){
	    	        		@Override
	    	        		public void run(){
	    	        			while(longClicked){
		    	        			try{
		    	        				Thread.sleep(250);       // 每250MS执行一次缩放
		    	        				if(baseBitmap.getWidth() < decreaseWidth*4){
		    	        					longClicked=false;
		    	        					Message message=new Message();
		    	        					message.what=Message_size_min;
		    	        					mhandler.sendMessage(message);			    	        					
		    	        				}
		    	        				if(longClicked){
		    	        					Message message=new Message();
		    	        					message.what=Message_reducelength_longClicked;
		    	        					mhandler.sendMessage(message);
		    	        				}
		    	        			}
		    	        			catch(Exception e){
		    	        				e.printStackTrace();
		    	        			}
	    	        			}
	    	        		}
	    	        	};
	    	        	t.start();
            		}
	        		break;
            	// Clearing the flag ends the worker loop at its next wake-up, so at most one more
            	// crop can be posted after release.
            	case MotionEvent.ACTION_UP:
            		longClicked=false;
            		break;
            	}
        	return false;
        }});
        
        /**增加画布宽度**/
        Button_addwidth.setOnClickListener(new View.OnClickListener() {
        	Bitmap tempbmp=null;
			@Override
			public void onClick(View v) {
	        	// Grows the height against the ImageView's measured height rather than the
	        	// display. For example, with a 900-high view a 600-high bitmap becomes 700, with
	        	// the old image drawn at y = 50.
	        	if(ImageView_board.getMeasuredHeight() >= baseBitmap.getHeight()+increaseHeight){	    	        		
					tempbmp = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight()+increaseHeight, Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(tempbmp);
					cv.drawColor(paintdrawcolor);
					cv.drawBitmap(baseBitmap, 0, increaseHeight/2, null);
					baseBitmap = Bitmap.createBitmap(tempbmp, 0, 0, tempbmp.getWidth(), tempbmp.getHeight(), new Matrix(), true);
					canvas=new Canvas(baseBitmap);
					canvas.drawBitmap(baseBitmap, 0, 0, paint);
					ImageView_board.setImageBitmap(baseBitmap);
	        	}
	        	else{
	        		// Otherwise the height is set to the view's measured height, the old image is
	        		// centered vertically, and the maximum toast is shown.
	        		tempbmp = Bitmap.createBitmap(baseBitmap.getWidth(), ImageView_board.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	        		Canvas cv = new Canvas(tempbmp);
	        		cv.drawColor(paintdrawcolor);
 		        	cv.drawBitmap(baseBitmap, 0 , (ImageView_board.getMeasuredHeight()-baseBitmap.getHeight())/2, null);
 		        	baseBitmap = Bitmap.createBitmap(tempbmp, 0, 0, tempbmp.getWidth(), tempbmp.getHeight(), new Matrix(), true);
 		        	ImageView_board.setImageBitmap(baseBitmap);
		        	canvas=new Canvas(baseBitmap);
 		        	canvas.drawBitmap(baseBitmap, 0, 0, paint);
 		        	Toast.makeText(HandWritingBoard.this, "图片-已达最大", Toast.LENGTH_SHORT).show();
	        	}
			}	        	
        });
        
        // Works like the width shrink button but acts on the height, posting
        // Message_reducewidth_longClicked every 250 ms while the button is held.
        Button_reducewidth.setOnTouchListener(new View.OnTouchListener() {
        	volatile boolean longClicked=false;
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		switch(event.getAction()){
            	case MotionEvent.ACTION_DOWN:
            		Log.i("FloatWindow",String.valueOf(baseBitmap.getHeight()));
            		// Below 200 px high, no crop happens.
            		if(baseBitmap.getHeight() < decreaseHeight*4){
        				Toast.makeText(HandWritingBoard.this,"图片-已达最小",Toast.LENGTH_SHORT).show();
        			}
            		else{
            			longClicked=true;
            			// Removes 25 px from the top and 25 px from the bottom.
            			baseBitmap = Bitmap.createBitmap(baseBitmap, 0, decreaseHeight/2, baseBitmap.getWidth(), baseBitmap.getHeight()-decreaseHeight, new Matrix(), true);
            			canvas=new Canvas(baseBitmap);
            			canvas.drawBitmap(baseBitmap, 0, 0, paint);			
            			ImageView_board.setImageBitmap(baseBitmap);
	    	        	Thread t=new Thread(){
	    	        		@Override
	    	        		public void run(){
	    	        			while(longClicked){
		    	        			try{
		    	        				Thread.sleep(250);       // 每250MS执行一次缩放
		    	        				if(baseBitmap.getHeight() < decreaseHeight*4){
		    	        					longClicked=false;
		    	        					Message message=new Message();
		    	        					message.what=Message_size_min;
		    	        					mhandler.sendMessage(message);			    	        					
		    	        				}
		    	        				if(longClicked){
		    	        					Message message=new Message();
		    	        					message.what=Message_reducewidth_longClicked;
		    	        					mhandler.sendMessage(message);
		    	        				}
		    	        			}
		    	        			catch(Exception e){
		    	        				e.printStackTrace();
		    	        			}
	    	        			}
	    	        		}
	    	        	};
	    	        	t.start();
            		}
            		break;
            	case MotionEvent.ACTION_UP:
            		longClicked=false;
            		break;
            	}
        	return false;
        }});
        
        Button_loadimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		        		
	        }});		
        // Shows an information dialog and then triggers the auto-update SDK's silent update check.
        Button_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				warningDialog("没有需要设置的地方。\n\n如果，这个APP对你有帮助，支付宝捐款热线:\ndonor@mail.example（建议也可发来）");
				BDAutoUpdateSDK.silenceUpdateAction(HandWritingBoard.this);
	        }});
		Button_eraser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				// Turning the eraser on saves the current weight position and selects the thickest
				// entry. Turning it off restores the saved position. Both changes go through the
				// weight spinner, whose listener updates paintwidth.
				eraserClicked=!eraserClicked;
				if(eraserClicked){
					Button_eraser.setTextColor(Color.RED);
					Spinner_weight_selected=Spinner_weight.getSelectedItemPosition();
					Spinner_weight.setSelection(2, true);
				}
				else{
					Button_eraser.setTextColor(Color.BLACK);
					Spinner_weight.setSelection(Spinner_weight_selected, true);
				}
	        }});
		Button_brush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
	        }});
		// Restores the snapshot taken at the start of the last touch gesture, including that
		// snapshot's size. Any later resize is therefore undone as well.
		Button_backoff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Only one undo is allowed until the board is touched again.
				if(backoff_step>0){
					warningDialog("只能后退1次");
					return;
				}
				// The slot stays null until the first touch on the board, so an undo before any
				// drawing shows a dialog instead.
				if(baseBitmap_laststep[backoff_step]!=null){
					baseBitmap = Bitmap.createBitmap(baseBitmap_laststep[backoff_step], 0, 0, baseBitmap_laststep[backoff_step].getWidth(), baseBitmap_laststep[backoff_step].getHeight(), new Matrix(), true);
					canvas=new Canvas(baseBitmap);
					canvas.drawBitmap(baseBitmap, 0, 0, paint);									
					ImageView_board.setImageBitmap(baseBitmap);	
					backoff_step++;
				}
				else{
					warningDialog("无上一次");
					return;
				}			
	        }});
		Button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save and cancel both start FloatWindowService before closing; save writes the
				// bitmap first, and the board stays open when that fails.
				if(!saveBitmap(baseBitmap)) return;
				Intent intent = new Intent(HandWritingBoard.this, FloatWindowService.class);
				startService(intent);						
			    finish();				
	        }});
		
		// Cancel leaves without saving, starting the same service as save.
		Button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(HandWritingBoard.this, FloatWindowService.class);
				startService(intent);				
			    finish();				
	        }});
		
		// Handles both drawing and erasing, depending on eraserClicked. Both paths snapshot the
		// bitmap at the start of each gesture and map touch points into bitmap coordinates.
		ImageView_board.setOnTouchListener(new android.view.View.OnTouchListener() {
	        int startX,startY,stopX,stopY,spaceX,spaceY;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(eraserClicked){

						// Any touch makes undo available again and replaces the snapshot at the
						// start of the gesture.
						backoff_step=0;
						if(finger_up_boolean){
							finger_up_boolean=false;
							if(baseBitmap!=null){
								baseBitmap_laststep[0] = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), new Matrix(), true);
							}
						}
						switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							startX=(int) event.getX();
							startY=(int) event.getY();
							// The offsets are computed once per gesture, on ACTION_DOWN. For
							// example, with a 1080-wide view and a 600-wide bitmap, spaceX is 240,
							// so a touch at x = 300 lands at bitmap x = 60.
							spaceX=(ImageView_board.getMeasuredWidth()-baseBitmap.getWidth())/2;  //除去两侧的框框
							spaceY=(ImageView_board.getMeasuredHeight()-baseBitmap.getHeight())/2;
							// The green circle marks where the eraser currently is.
							paint.setColor(Color.GREEN);
							canvas.drawCircle(startX-spaceX, startY-spaceY, paintwidth*2, paint);
							break;						
						case MotionEvent.ACTION_MOVE:
							stopX=(int) event.getX();
							stopY=(int) event.getY();
							paint.setColor(Color.WHITE);
							// Paints the previous spot white before drawing the green circle at
							// the new spot. The erased trail is left white, matching the
							// background, and only the cursor stays green.
							canvas.drawCircle(startX-spaceX, startY-spaceY, paintwidth*2, paint);
							paint.setColor(Color.GREEN);
							canvas.drawCircle(stopX-spaceX, stopY-spaceY, paintwidth*2, paint);
							startX=(int) event.getX();
							startY=(int) event.getY();
							ImageView_board.setImageBitmap(baseBitmap);
							break;
						case MotionEvent.ACTION_UP:                 
							paint.setColor(Color.WHITE);
							// On lift, the last green cursor is whitened so no marker remains.
							canvas.drawCircle(startX-spaceX, startY-spaceY, paintwidth*2, paint);
							finger_up_boolean=true;
						break;
						}
					}
					
					

					else{					
						backoff_step=0;
						if(finger_up_boolean){
							finger_up_boolean=false;
							if(baseBitmap!=null){
								baseBitmap_laststep[0] = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), new Matrix(), true);
							}
						}

						// The color is set on every event because eraser mode leaves the paint
						// green or white.
						paint.setColor(paintcolor);
						switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							startX=(int) event.getX();
							startY=(int) event.getY();
							spaceX=(ImageView_board.getMeasuredWidth()-baseBitmap.getWidth())/2;  //除去两侧的框框
							spaceY=(ImageView_board.getMeasuredHeight()-baseBitmap.getHeight())/2;
							break;						
						case MotionEvent.ACTION_MOVE:
							stopX=(int) event.getX();
							stopY=(int) event.getY();
							// Draws a segment from the previous point to the current one, then
							// moves the start point forward so successive moves chain into one
							// stroke.
							canvas.drawLine(startX-spaceX, startY-spaceY, stopX-spaceX, stopY-spaceY, paint);
							startX=(int) event.getX();
							startY=(int) event.getY();
							ImageView_board.setImageBitmap(baseBitmap);
							break;					 
						case MotionEvent.ACTION_UP:                 
							finger_up_boolean=true;
							break;
						}
					}
					
					
					// Returning true keeps the view receiving the MOVE and UP events of the
					// gesture.
					return true;
				}});
	}
	 
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	    	   	
		 // Back behaves like cancel, starting the service and finishing, and the key is then still
		 // passed to the superclass.
		 if(keyCode==KeyEvent.KEYCODE_BACK){
				Intent intent = new Intent(HandWritingBoard.this, FloatWindowService.class);
				startService(intent);
				finish();
		 	}
    	return super.onKeyDown(keyCode, event);
    }	/**
	 * 保存图片到指定文件夹
	 * @param mBitmap 图片资源
	 * @return 是否保存成功
	 */
	private boolean saveBitmap(Bitmap mBitmap) {         
		//定义系统时间格式            
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日-HH时mm分ss秒");//以时间为文件名
		 // File names use a per-second timestamp. A second save within the same second deletes and
		 // replaces the earlier file.
		 Date curDate = new Date(System.currentTimeMillis());//当前时间
		 String outFileName = "IMAGE-" + formatter.format(curDate);  //日期拼凑          
		 // Saves into a folder under the external storage root, creating the folder if it is
		 // missing.
		 File sdpath = Environment.getExternalStorageDirectory();                
		 File filepath = new File(sdpath.toString()+"/PP手写板-图册");           //定义路径           
		 if (!filepath.exists())                     
		 {filepath.mkdirs();}	            
		 File f = new File(sdpath.toString()+"/PP手写板-图册/", outFileName + ".png");            
	     if (f.exists()) {                 
	    		 f.delete();                       
				 }               
		 FileOutputStream out = null;            
		 try {                  
 		 	 // If the file cannot be opened, the exception is caught and out stays null.
 		 	 out = new FileOutputStream(f);            
		 	 } 
		 catch (FileNotFoundException e) {                
			 e.printStackTrace(); 
			 }           
		 // If the file cannot be opened, nothing is saved and a failure message is shown.
		 if (out == null) {
			 Toast.makeText(this, "图片-保存失败",Toast.LENGTH_SHORT).show();
			 return false;
		 }
		 // PNG is lossless, so the quality argument of 100 does not change the output. The stream
		 // is flushed and closed whether or not compress succeeds.
		 boolean written = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);          
		 try {                
			 out.flush();                
			 out.close();
			 // Registers the new file with the media scanner so galleries list it. The success
			 // toast appears only after the picture is written and the stream closes without error.
			 if (written) {
				 MediaScannerConnection.scanFile(this, new String[] { sdpath.toString()+"/PP手写板-图册/"+outFileName + ".png" }, null, null);
				Toast.makeText(this, "图片-保存成功",Toast.LENGTH_SHORT).show();
				return true;
			 }
			 }
		 catch (IOException e) {                
			 e.printStackTrace();           
			 }        
		 // Reached when compress fails or flushing or closing the stream throws.
		 Toast.makeText(this, "图片-保存失败",Toast.LENGTH_SHORT).show();
		 return false;
		 }
	/**
	 * Shows a modal message that cannot be dismissed by tapping outside or pressing back. Its OK
	 * button only closes it.
	 */
	private void warningDialog(String str){
		AlertDialog.Builder dialogBuilder=new Builder(this);
		dialogBuilder.setMessage(str);
	    dialogBuilder.setCancelable(false);
	    dialogBuilder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {						
			}
	    });
	    AlertDialog alertDialog = dialogBuilder.create();
	    alertDialog.show();
	}

}
