/*
 * Tests HandWritingBoard under Robolectric on a fixed 400dp by 780dp xhdpi screen. Helpers launch
 * the activity, read the sheet bitmap from ImageView_board's drawable, send touches, click or
 * select and then drain the main looper, and poll with a deadline for repeated work. The tests
 * cover the first-run tip, pen colour and weight, the eraser, single-step undo, growing and
 * shrinking the sheet, saving, closing to the floating button, and the settings note.
 * FloatWindowServiceTest reuses launch.
 */
package com.example.pphandwritingboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class HandWritingBoardTest {

	static HandWritingBoard launch() {
		// setup() runs create, start and resume plus a layout pass, so views have their sizes
		// before touches are mapped onto them.
		return Robolectric.buildActivity(HandWritingBoard.class).setup().get();
	}

	static Bitmap sheet(HandWritingBoard board) {
		return ((BitmapDrawable) ((ImageView) board.findViewById(R.id.ImageView_board)).getDrawable()).getBitmap();
	}

	static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the position matter
		// to the board.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A stroke from (x1,y) to (x2,y) in the sheet's own pixels. */
	static void stroke(HandWritingBoard board, int x1, int x2, int y) {
		View view = board.findViewById(R.id.ImageView_board);
		// Sheet pixels are mapped to view pixels on the assumption that the sheet is drawn centred
		// and unscaled. For example, an 800 px view holding a 600 px sheet gives dx = 100, so
		// sheet x 100 is touched at view x 200.
		int dx = (view.getWidth() - sheet(board).getWidth()) / 2, dy = (view.getHeight() - sheet(board).getHeight()) / 2;
		touch(view, MotionEvent.ACTION_DOWN, x1 + dx, y + dy);
		// A single MOVE straight to the end point makes the stroke one straight segment.
		touch(view, MotionEvent.ACTION_MOVE, x2 + dx, y + dy);
		touch(view, MotionEvent.ACTION_UP, x2 + dx, y + dy);
	}

	static void click(HandWritingBoard board, int id) {
		board.findViewById(id).performClick();
		// Idling runs whatever the click posted, such as dialogs or toasts, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void select(HandWritingBoard board, int id, int position) {
		((Spinner) board.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 5 ms for up to 20 s and idles the main looper on each pass so posted
		// callbacks run. The test fails with "timed out" once the deadline passes without done
		// becoming true.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String dialogMessage() {
		// Only the most recent AlertDialog is read.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static File album() {
		return new File(Environment.getExternalStorageDirectory(), "PP手写板-图册");
	}

	@Test
	public void launchShowsWhiteSheetAndTipOnlyOnFirstRun() {
		Bitmap sheet = sheet(launch());
		assertEquals(600, sheet.getWidth());
		assertEquals(600, sheet.getHeight());
		assertEquals(Color.WHITE, sheet.getPixel(0, 0));
		assertEquals(Color.WHITE, sheet.getPixel(599, 599));
		// The tip toast appears on the first launch. The second launch in the same test shows
		// none, so the first-run state lasts between launches.
		assertEquals("推荐在微信等聊天界面画图，可快捷发送", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		launch();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void strokesLandInPickedColourAndWeight() {
		HandWritingBoard board = launch();
		int[] colours = {Color.BLACK, Color.RED, Color.BLUE}, widths = {5, 10, 20};
		for (int i = 0; i < 3; i++) {
			select(board, R.id.Spinner_color, i);
			select(board, R.id.Spinner_weight, i);
			// Rows at y 100, 250 and 400 keep the three strokes apart.
			int y = 100 + 150 * i;
			stroke(board, 100, 300, y);
			// Spinner positions 0, 1 and 2 are expected to give black, red and blue at 5, 10 and
			// 20 px. For width 10 at y 250, y 254 must be coloured and y 257 white. x 320 lies
			// past the stroke's end at 300 and must stay white.
			assertEquals(colours[i], sheet(board).getPixel(200, y + widths[i] / 2 - 1));
			assertEquals(Color.WHITE, sheet(board).getPixel(200, y + widths[i] / 2 + 2));
			assertEquals(Color.WHITE, sheet(board).getPixel(320, y));
		}
	}

	@Test
	public void eraserRubsOutAndGivesBackTheWeight() {
		HandWritingBoard board = launch();
		Button eraser = board.findViewById(R.id.Button_eraser);
		Spinner weight = board.findViewById(R.id.Spinner_weight);
		select(board, R.id.Spinner_weight, 1);
		stroke(board, 50, 350, 100);
		click(board, R.id.Button_eraser);
		// Turning the eraser on marks its text red and moves the weight spinner to position 2.
		// Turning it off restores black text and the earlier position 1.
		assertEquals(Color.RED, eraser.getCurrentTextColor());
		assertEquals(2, weight.getSelectedItemPosition());
		stroke(board, 200, 260, 100);
		// The rub runs from 200 to 260. Pixels 35 px past each end (165 and 295) must be white,
		// while 120 and 340 keep the black stroke drawn from 50 to 350.
		assertEquals(Color.WHITE, sheet(board).getPixel(165, 100));
		assertEquals(Color.WHITE, sheet(board).getPixel(295, 100));
		assertEquals(Color.BLACK, sheet(board).getPixel(120, 100));
		assertEquals(Color.BLACK, sheet(board).getPixel(340, 100));
		click(board, R.id.Button_eraser);
		assertEquals(Color.BLACK, eraser.getCurrentTextColor());
		assertEquals(1, weight.getSelectedItemPosition());
	}

	@Test
	public void undoGoesBackOneStrokeOnly() {
		HandWritingBoard board = launch();
		click(board, R.id.Button_backoff);
		// Undo before any stroke gives the message 无上一次.
		assertEquals("无上一次", dialogMessage());
		stroke(board, 100, 300, 100);
		assertEquals(Color.BLACK, sheet(board).getPixel(200, 100));
		click(board, R.id.Button_backoff);
		assertEquals(Color.WHITE, sheet(board).getPixel(200, 100));
		click(board, R.id.Button_backoff);
		// A second undo in a row is refused with 只能后退1次 instead of stepping further back.
		assertEquals("只能后退1次", dialogMessage());
	}

	@Test
	public void growingKeepsTheDrawingCentredUpToTheScreen() {
		HandWritingBoard board = launch();
		// The screen width and the board view's height are the expected upper bounds for the
		// sheet's width and height.
		int screenWidth = board.getWindowManager().getDefaultDisplay().getWidth();
		int boardHeight = board.findViewById(R.id.ImageView_board).getMeasuredHeight();
		stroke(board, 100, 300, 100);
		click(board, R.id.Button_addlength);
		click(board, R.id.Button_addwidth);
		// One click of each grow button adds 100 px, so 600 becomes 700.
		assertEquals(700, sheet(board).getWidth());
		assertEquals(700, sheet(board).getHeight());
		// Growth is split evenly on both sides, so the stroke that began at x 100 now begins at
		// 150 and its y 100 is now 150; 160 is black and 140 is white.
		assertEquals(Color.BLACK, sheet(board).getPixel(160, 150));
		assertEquals(Color.WHITE, sheet(board).getPixel(140, 150));
		growToMax(board, R.id.Button_addlength);
		assertEquals(screenWidth, sheet(board).getWidth());
		growToMax(board, R.id.Button_addwidth);
		assertEquals(boardHeight, sheet(board).getHeight());
	}

	static void growToMax(HandWritingBoard board, int id) {
		ShadowToast.reset();
		// Clicks up to 10 times and stops at the first toast, which must be the maximum-size
		// message.
		for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast() == null; i++) {
			click(board, id);
		}
		assertEquals("图片-已达最大", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void holdingShrinkCutsUntilReleaseOrMinimum() throws InterruptedException {
		HandWritingBoard board = launch();
		View length = board.findViewById(R.id.Button_reducelength), height = board.findViewById(R.id.Button_reducewidth);
		touch(length, MotionEvent.ACTION_DOWN, 5, 5);
		// The press itself cuts 50 px at once, from 600 to 550, before any repeat.
		assertEquals(550, sheet(board).getWidth());
		waitFor(() -> sheet(board).getWidth() < 550);
		touch(length, MotionEvent.ACTION_UP, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		int released = sheet(board).getWidth();
		// Repeats while held cut 20 px each, so a released width is 530, 510 and so on, always 10
		// more than a multiple of 20.
		assertTrue(released <= 530 && released % 20 == 10);
		// After release, 600 ms with no change shows that the repeating has stopped.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(released, sheet(board).getWidth());

		touch(height, MotionEvent.ACTION_DOWN, 5, 5);
		waitFor(() -> "图片-已达最小".equals(ShadowToast.getTextOfLatestToast()));
		int last = sheet(board).getHeight();
		// Holding the height button runs down until the minimum toast appears, with the height
		// below 200.
		assertTrue(last < 200);
		touch(height, MotionEvent.ACTION_UP, 5, 5);
		ShadowToast.reset();
		// A fresh press at the minimum shows the toast again and leaves the height unchanged.
		touch(height, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals("图片-已达最小", ShadowToast.getTextOfLatestToast());
		assertEquals(last, sheet(board).getHeight());
	}

	@Test
	public void saveWritesThePictureAndClosesToTheFloatingButton() throws IOException {
		HandWritingBoard board = launch();
		stroke(board, 100, 300, 100);
		// A plain file at the album path stops the folder from being made. The non-short-circuit |
		// runs both calls, so the assertion holds if either the parent folder or the file was
		// created.
		assertTrue(album().getParentFile().mkdirs() | album().createNewFile());  // a file blocks the folder
		click(board, R.id.Button_save);
		assertEquals("图片-保存失败", ShadowToast.getTextOfLatestToast());
		// A failed save shows the failure toast and keeps the board open.
		assertFalse(board.isFinishing());
		// Deleting the blocking file lets the second save succeed.
		assertTrue(album().delete());
		click(board, R.id.Button_save);
		File[] saved = album().listFiles();
		assertEquals(1, saved.length);
		// The name must read IMAGE- followed by the date and time with 年月日 and 时分秒 units, ending
		// in .png.
		assertTrue(saved[0].getName(), saved[0].getName().matches("IMAGE-\\d{4}年\\d\\d月\\d\\d日-\\d\\d时\\d\\d分\\d\\d秒\\.png"));
		Bitmap picture;
		try (FileInputStream in = new FileInputStream(saved[0])) {
			picture = BitmapFactory.decodeStream(in);
		}
		// The saved PNG keeps the sheet's 600 px width, with the stroke at (200,100) and white
		// below it.
		assertEquals(600, picture.getWidth());
		assertEquals(Color.BLACK, picture.getPixel(200, 100));
		assertEquals(Color.WHITE, picture.getPixel(200, 200));
		assertEquals("图片-保存成功", ShadowToast.getTextOfLatestToast());
		assertClosedToFloatingButton(board);
	}

	@Test
	public void cancelAndBackCloseToTheFloatingButtonWithoutSaving() {
		HandWritingBoard board = launch();
		click(board, R.id.Button_cancel);
		assertClosedToFloatingButton(board);
		board = launch();
		board.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertClosedToFloatingButton(board);
		// Neither cancel nor back wrote anything into the album folder.
		assertFalse(album().exists());
	}

	static void assertClosedToFloatingButton(HandWritingBoard board) {
		// Closing must start FloatWindowService and finish the activity.
		Intent service = shadowOf(board).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
		assertTrue(board.isFinishing());
	}

	@Test
	public void settingsShowTheNoteUntilOk() {
		HandWritingBoard board = launch();
		click(board, R.id.Button_setting);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogMessage().startsWith("没有需要设置的地方。"));
		// The note can't be cancelled, so only its positive button closes it.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
