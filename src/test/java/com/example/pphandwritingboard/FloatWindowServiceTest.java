/*
 * Tests the floating button end to end. Cancelling the board yields the intent that starts the
 * service. The service is started twice, and the test checks that exactly one non-focusable
 * TYPE_PHONE button was added. Clicking that button must open HandWritingBoard and stop the
 * service, and destroying the service must remove the button.
 */
package com.example.pphandwritingboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

	@Test
	public void floatingButtonBringsTheBoardBack() {
		HandWritingBoard board = HandWritingBoardTest.launch();
		board.findViewById(R.id.Button_cancel).performClick();
		Intent sent = shadowOf(board).getNextStartedService();
		// The two start commands, with start ids 1 and 2, test that a second start does not add a
		// second button.
		ServiceController<FloatWindowService> controller = Robolectric.buildService(FloatWindowService.class, sent).create().startCommand(0, 1).startCommand(0, 2);
		FloatWindowService service = controller.get();
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
		// Only Button views are counted, so any other views the shadow window manager holds do not
		// change the count.
		List<View> buttons = windows.getViews().stream().filter(v -> v instanceof Button).collect(Collectors.toList());
		assertEquals(1, buttons.size());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttons.get(0).getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

		buttons.get(0).performClick();
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(HandWritingBoard.class.getName(), started.getComponent().getClassName());
		// This shows the click called stopSelf, not only that the activity started.
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Destroying runs onDestroy, and the next assertion checks that it removed the overlay.
		controller.destroy();
		assertTrue(windows.getViews().stream().noneMatch(v -> v instanceof Button));
	}
}
