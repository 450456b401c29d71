/*
 * Activity registered as its own click listener, whose onClick does nothing.
 */
package com.lordator.happyzebra.activity;

import android.app.Activity;
import android.view.View;

public class TeacherAddressMapDialogActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
