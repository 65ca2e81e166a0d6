/*
 * Checks LightView's two coloured halves and the lifetime of its blink thread inside a real
 * FirealarmActivity. Native graphics mode makes drawing onto a Bitmap produce real pixels, sampled
 * one column in from the left at a point in each half. The thread test finds the blink thread by
 * scanning every live thread's stack for a LightView frame, then requires it to end once the
 * activity is destroyed.
 */
package com.tellatra.firealarm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.tellatra.firealarm.FirealarmActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightViewTest {
	/**
	 * Compared by exact pixel equality, so any change to the painted red must be matched here.
	 */
	private static final int RED = Color.rgb(255, 37, 9);

	@Test
	public void eachDrawSwapsRedAndWhiteHalves() {
		FirealarmActivity activity = Robolectric.buildActivity(FirealarmActivity.class).setup().get();
		ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		LightView light = (LightView) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
		Bitmap bitmap = Bitmap.createBitmap(light.getWidth(), light.getHeight(), Bitmap.Config.ARGB_8888);
		// Sample rows at a quarter and three quarters of the height, e.g. 400 px gives rows 100
		// and 300, one inside each half.
		int top = light.getHeight() / 4;
		int bottom = light.getHeight() * 3 / 4;

		light.draw(new Canvas(bitmap));
		// Which colour starts on top is not fixed, so the first draw only checks the halves differ
		// as red and white; the second draw must swap them.
		int firstTop = bitmap.getPixel(1, top);
		assertEquals(firstTop == RED ? Color.WHITE : RED, bitmap.getPixel(1, bottom));

		light.draw(new Canvas(bitmap));
		assertEquals(firstTop == RED ? Color.WHITE : RED, bitmap.getPixel(1, top));
		assertEquals(firstTop, bitmap.getPixel(1, bottom));
	}

	@Test
	public void blinkThreadEndsWhenActivityIsDestroyed() throws Exception {
		ActivityController<FirealarmActivity> controller =
				Robolectric.buildActivity(FirealarmActivity.class).setup().windowFocusChanged(true);
		Thread blink = null;
		// A thread counts when any frame of its stack belongs to LightView; if several match, the
		// last one seen is kept.
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : entry.getValue()) {
				if (frame.getClassName().equals(LightView.class.getName())) {
					blink = entry.getKey();
				}
			}
		}
		assertNotNull(blink);

		controller.pause().stop().destroy();
		// Waits up to 2000 ms for the thread to exit; one still alive after that fails the test.
		blink.join(2000);
		assertFalse(blink.isAlive());
	}
}
