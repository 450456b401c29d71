/*
 * Checks that the teacher address map dialog activity can be built through setup without finishing
 * itself right away.
 */
package com.lordator.happyzebra.activity;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeacherAddressMapDialogActivityTest {

	@Test
	public void opens() {
		assertFalse(Robolectric.buildActivity(TeacherAddressMapDialogActivity.class).setup().get().isFinishing());
	}
}
