/*
 * Starts the app the way the toolbox host does and checks that the plug-in's images arrive as
 * bitmaps, that tapping the sound icon swaps its image and starts the siren, and that back
 * finishes the host. Native graphics mode is set so decoded bitmaps have real sizes and pixel
 * colours to assert on.
 */
package com.tellatra.firealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import toolbox.ToolboxHostActivity;

/** The plug-in start: the stand-in toolbox host creates the plug-in and serves its files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolboxStartTest {

	private static Bitmap bitmap(View view) {
		// The cast requires a BitmapDrawable background; any other drawable type throws
		// ClassCastException.
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	@Test
	public void hostShowsPluginFromFilesAndPlaysSiren() throws Exception {
		// Set inside the test because this class has no @Before that provides it.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo());
		ToolboxHostActivity host = Robolectric.buildActivity(ToolboxHostActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup container = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
		View back = ((ViewGroup) container.getChildAt(0)).getChildAt(1);
		assertEquals(96, bitmap(back).getWidth());
		assertEquals(72, bitmap(back).getHeight());
		ImageView sound = (ImageView) ((ViewGroup) container.getChildAt(1)).getChildAt(1);
		// The pixel at (10, 48) is compared before and after the tap to tell the off and on images
		// apart, since these bitmaps carry no resource identity to compare.
		assertEquals(0xFF424242, ((BitmapDrawable) sound.getDrawable()).getBitmap().getPixel(10, 48));

		sound.performClick();
		assertEquals(0xFF2E7D32, ((BitmapDrawable) sound.getDrawable()).getBitmap().getPixel(10, 48));
		Field field = FirealarmActivity.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		// host.plugin is the FirealarmActivity the host created, so its mPlayer field is read
		// directly.
		assertTrue(((MediaPlayer) field.get(host.plugin)).isPlaying());

		back.performClick();
		// Back finishes the host, the activity the plug-in was handed.
		assertTrue(host.isFinishing());
	}
}
