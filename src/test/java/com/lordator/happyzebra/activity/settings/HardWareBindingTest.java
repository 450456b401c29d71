/*
 * Exercises HardWareBindingFragment and the trial dialog ApplayDeviceExperience it opens, with
 * codes entered through SettingsTestBase.scan. Binding a scanned code saves it on the server and
 * in SMApplication.phone. After that, the fragment shows the code locked with an unbind button. A
 * refused binding or trial keeps its dialog open and reports the server's message. An empty code
 * or agency is rejected locally before any request.
 */
package com.lordator.happyzebra.activity.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.replacement.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HardWareBindingTest extends SettingsTestBase {

	@Test
	public void bindsTheScannedDeviceAndThenShowsItLocked() throws Exception {
		login("3");
		HardWareBindingFragment dialog = open(R.id.hardware_binding, HardWareBindingFragment.class);
		View v = dialog.getView();
		// Visible while the user has no device bound; the reopened dialog shows it hidden.
		assertEquals(View.VISIBLE, v.findViewById(R.id.btn_apply_experience).getVisibility());
		scan(v.findViewById(R.id.scan_code), "BJ0003");
		assertEquals("BJ0003", text(v, R.id.hardware_code));
		click(v.findViewById(R.id.submit));
		// The dialog closes only on success, so its disappearance marks the reply as handled.
		Await.until(() -> dialog.getDialog() == null);
		assertEquals("BJ0003", server.state.user("3").hardware_code);
		assertEquals("BJ0003", SMApplication.phone.getUserInfo().hardware_code);

		View again = open(R.id.hardware_binding, HardWareBindingFragment.class).getView();
		assertEquals("BJ0003", text(again, R.id.hardware_code));
		// With a device bound, submit gives way to desubmit and the trial button is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.submit).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.desubmit).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.btn_apply_experience).getVisibility());
	}

	@Test
	public void aDeviceBoundElsewhereIsRefusedAndAnEmptyCodeNeverSent() throws Exception {
		login("3");
		HardWareBindingFragment dialog = open(R.id.hardware_binding, HardWareBindingFragment.class);
		click(dialog.getView().findViewById(R.id.submit));
		// An empty code is refused locally with R.string.e_hardware_code, and no request is sent.
		assertEquals(activity.getString(R.string.e_hardware_code), alertText());
		scan(dialog.getView().findViewById(R.id.scan_code), "BJ0002");
		click(dialog.getView().findViewById(R.id.submit));
		// The server already has BJ0002 bound to another user, so it refuses the binding.
		Await.until(() -> "failed : device BJ0002 is bound to another user".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(null, server.state.user("3").hardware_code);
		// A refusal leaves the dialog open for another try.
		assertEquals(true, dialog.getDialog().isShowing());
	}

	@Test
	public void deviceTrialAppliesThroughTheScannedAgency() throws Exception {
		login("3");
		HardWareBindingFragment binding = open(R.id.hardware_binding, HardWareBindingFragment.class);
		click(binding.getView().findViewById(R.id.btn_apply_experience));
		// The trial dialog is found by a tag equal to its class's simple name.
		ApplayDeviceExperience trial = (ApplayDeviceExperience) activity.getSupportFragmentManager()
				.findFragmentByTag(ApplayDeviceExperience.class.getSimpleName());
		// Opening the trial dialog dismisses the binding dialog.
		assertEquals(null, binding.getDialog());
		scan(trial.getView().findViewById(R.id.scan_code), "1");
		click(trial.getView().findViewById(R.id.submit));
		Await.until(() -> trial.getDialog() == null);
		assertEquals("ok", alertText());
		State.Application applied = server.state.applications.get(server.state.applications.size() - 1);
		// The last application records the kind, the applicant and the scanned agency id.
		assertEquals("trial 3 1", applied.kind + " " + applied.userid + " " + applied.agency_id);
	}

	@Test
	public void deviceTrialNeedsAnAgencyAndShowsTheServersRefusal() throws Exception {
		login("3");
		click(open(R.id.hardware_binding, HardWareBindingFragment.class).getView().findViewById(R.id.btn_apply_experience));
		ApplayDeviceExperience trial = (ApplayDeviceExperience) activity.getSupportFragmentManager()
				.findFragmentByTag(ApplayDeviceExperience.class.getSimpleName());
		click(trial.getView().findViewById(R.id.submit));
		assertEquals(activity.getString(R.string.hint_enter_agency_id), alertText());
		scan(trial.getView().findViewById(R.id.scan_code), "99");
		click(trial.getView().findViewById(R.id.submit));
		// Agency 99 is unknown to the server. The refusal arrives as an alert whose title, checked
		// below, is "failed".
		Await.until(() -> "no such agency: 99".equals(alertText()));
		assertEquals("failed", text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
		assertEquals(true, trial.getDialog().isShowing());
	}
}
