/*
 * Shows the about layout with the application version name in its text view, and removes the help
 * and about entries from the options menu before it is displayed.
 */
package com.telrilor.android.testemulator.ui.about;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.ui.BaseActivity;

public class AboutActivity extends BaseActivity {
  private static final String TAG = AboutActivity.class.getSimpleName();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);

    TextView versionTV = findViewById(R.id.versionTV);
    // The version text comes from the BaseActivity helper, not from this class.
    versionTV.setText(super.getApplicationVersionName());
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Help and About entries are not offered on this screen
    menu.removeItem(R.id.menu_help);
    menu.removeItem(R.id.menu_about);
    // Returning true still shows the trimmed menu; false would suppress the menu altogether.
    return true;
  }
}
