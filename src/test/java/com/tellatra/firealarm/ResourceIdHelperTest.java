/*
 * Checks ResourceIdHelper's two lookups by resource name: a drawable identifier, given as -1 when
 * the name is empty or unknown, and a string value, given as null when no string has that name.
 */
package com.tellatra.firealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdHelperTest {
	/**
	 * The application context resolves the same resources the app uses.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void getResourceIdFindsDrawableByNameElseMinusOne() {
		assertEquals(R.drawable.titlebar_back, ResourceIdHelper.getResourceId(context, "drawable", "titlebar_back"));
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", ""));
		assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", "no_such_image"));
	}

	@Test
	public void getCustomVarInStringResourceGivesValueElseNull() {
		assertEquals("FireAlarm", ResourceIdHelper.getCustomVarInStringResource(context, "app_name"));
		assertNull(ResourceIdHelper.getCustomVarInStringResource(context, "no_such_string"));
	}
}
