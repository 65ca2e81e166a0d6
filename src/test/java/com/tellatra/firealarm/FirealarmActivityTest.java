/*
 * Drives FirealarmActivity through Robolectric's activity controller and checks its view tree, its
 * MediaPlayer siren and the intents its title-bar buttons send. Each test calls start() first,
 * which sets up the activity and then drains the main looper, so work posted during creation, such
 * as player preparation, has run before anything is asserted. Views are reached by child position
 * under the content view: the container's child 0 is the title bar and child 1 the body holding
 * the light and the sound icon, so reordering that layout breaks these helpers. The player is read
 * by reflection, and the media info provider decides how the shadow player prepares.
 */
package com.tellatra.firealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellatra.firealarm.view.LightView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The app as Robolectric starts it from the manifest: standalone, as the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class FirealarmActivityTest {
	/**
	 * Captured when the test object is built so restoreLocale can undo the change made by
	 * chineseLocaleShowsChineseStrings; a default locale left changed would carry into later
	 * tests.
	 */
	private final Locale defaultLocale = Locale.getDefault();
	private ActivityController<FirealarmActivity> controller;
	private FirealarmActivity activity;

	/**
	 * Runs before each test, so a test needing another provider, as
	 * tapWhilePreparingStartsSirenOncePrepared does, replaces it after this.
	 */
	@Before
	public void givePhoneDecoder() {
		// Robolectric's MediaPlayer decodes nothing: this stands in for the phone's decoder.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo());
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(defaultLocale);
	}

	/**
	 * setup() takes the activity through create, start and resume; the idle that follows runs
	 * whatever those callbacks posted to the main thread.
	 */
	private void start() {
		controller = Robolectric.buildActivity(FirealarmActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewGroup container() {
		// Child 0 of android.R.id.content is the root layout the activity set as its content.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private ImageView soundIcon() {
		// Index 1 of the body, after the LightView at index 0.
		return (ImageView) ((ViewGroup) container().getChildAt(1)).getChildAt(1);
	}

	/**
	 * Drawables loaded from the same resource share one ConstantState, so assertSame tells which
	 * image is shown without comparing pixels.
	 */
	private void assertShows(int drawableId, ImageView view) {
		assertSame(activity.getResources().getDrawable(drawableId).getConstantState(),
				view.getDrawable().getConstantState());
	}

	private MediaPlayer player() throws Exception {
		// Looked up by name, so renaming mPlayer breaks this helper and ToolboxStartTest; it is
		// read again on each call because resume replaces the player.
		Field field = FirealarmActivity.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(activity);
	}

	@Test
	public void startShowsTitleBarAboveLightAndSoundOff() {
		start();
		// The launch intent resolving to this class shows the manifest makes FirealarmActivity the
		// launcher entry.
		assertEquals(FirealarmActivity.class.getName(), activity.getPackageManager()
				.getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
		ViewGroup titleBar = (ViewGroup) container().getChildAt(0);
		assertEquals("FireAlarm", ((TextView) titleBar.getChildAt(3)).getText().toString());
		ViewGroup body = (ViewGroup) container().getChildAt(1);
		assertTrue(body.getChildAt(0) instanceof LightView);
		assertShows(R.drawable.sound_off, soundIcon());
		// The title bar's bottom at or above the body's top means the two are stacked, not
		// overlapping.
		assertTrue(titleBar.getBottom() <= body.getTop());
	}

	@Test
	public void soundIconTogglesLoopingSiren() throws Exception {
		start();
		soundIcon().performClick();
		assertShows(R.drawable.sound_on, soundIcon());
		assertTrue(player().isPlaying());
		assertTrue(player().isLooping());

		soundIcon().performClick();
		assertShows(R.drawable.sound_off, soundIcon());
		// A second tap pauses rather than releases, so the same player can play again on the next
		// tap.
		assertEquals(State.PAUSED, shadowOf(player()).getState());
	}

	@Test
	public void pauseStopsSirenAndResumePreparesNewPlayer() throws Exception {
		start();
		soundIcon().performClick();
		MediaPlayer first = player();

		controller.pause();
		// END is the state after release(), so pause must release the player, not merely pause it.
		assertEquals(State.END, shadowOf(first).getState());
		assertShows(R.drawable.sound_off, soundIcon());

		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// A different object after resume shows a fresh player is built and prepared instead of
		// the released one being reused.
		assertNotSame(first, player());
		assertTrue(player().isLooping());
		soundIcon().performClick();
		assertTrue(player().isPlaying());

		soundIcon().performClick();
		MediaPlayer silent = player();
		controller.pause();
		// Release on pause happens whether the siren is playing or silent.
		assertEquals(State.END, shadowOf(silent).getState());
	}

	@Test
	public void tapWhilePreparingStartsSirenOncePrepared() throws Exception {
		// MediaInfo(1000, 500) gives a 1000 ms duration and a 500 ms preparation delay, so the tap
		// below lands before preparation ends; idling 500 ms finishes it, and playing then shows
		// the early tap was kept.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 500));
		start();
		soundIcon().performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(player().isPlaying());
	}

	@Test
	public void titleBarButtonsGoBackShareFeedBackAndHelp() {
		start();
		// Entries are matched by index: 0 app name, 1 help text, 2 description, 3 share subject, 4
		// share text, 5 feedback address.
		String[] strings = activity.getStringArray();

		activity.findViewById(BaseActivity.ID_BTN_SHARE).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());
		assertEquals(strings[3], share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(strings[4], share.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(BaseActivity.ID_BTN_FEEDBACK).performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals(strings[5], feedback.getDataString());

		activity.findViewById(BaseActivity.ID_BTN_HELP).performClick();
		// Help goes out as a broadcast on the application, not as an activity start, so it is read
		// from the application's broadcast list.
		Intent help = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
		assertEquals(strings[1], help.getStringExtra("helpText"));
		assertEquals(strings[0], help.getStringExtra("appName"));
		assertEquals(strings[2], help.getStringExtra("appDescribe"));
		Display display = activity.getWindowManager().getDefaultDisplay();
		// The screen size travels in the help broadcast; the default 0 would only match a
		// zero-sized display.
		assertEquals(display.getWidth(), help.getIntExtra("width", 0));
		assertEquals(display.getHeight(), help.getIntExtra("height", 0));

		assertFalse(activity.isFinishing());
		activity.findViewById(BaseActivity.ID_BTN_BACK).performClick();
		// Back finishes the activity instead of starting another one.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chineseLocaleShowsChineseStrings() {
		// Set before start so the activity is created with the Chinese resources; restoreLocale
		// resets it afterwards.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		start();
		ViewGroup titleBar = (ViewGroup) container().getChildAt(0);
		assertEquals("火警警灯", ((TextView) titleBar.getChildAt(3)).getText().toString());
		activity.findViewById(BaseActivity.ID_BTN_SHARE).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("安卓应用分享", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the opening of the share text is checked.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("一款完全模拟火警警灯"));
	}
}
