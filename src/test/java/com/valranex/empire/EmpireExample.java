package com.valranex.empire;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches Empire as Android does (create, start, resume) and prints what it shows.
 * Not a test: run it with mvn -B test -Dtest=EmpireExample
 */
@RunWith(RobolectricTestRunner.class)
public class EmpireExample {
	@Test
	public void launch() {
		ShadowLog.stream = System.out;
		Empire empire = Robolectric.buildActivity(Empire.class).create().start().resume().visible().get();
		ViewGroup content = empire.findViewById(android.R.id.content);
		System.out.println("Empire shows: " + content.getChildAt(0));
	}
}
