/*
 * Lists QRTestCase items by their formatted name and opens QRViewerActivity for the tapped one,
 * passing the test case under QRTestCaseExtraKey. getView inflates a row only when none is
 * recycled, then binds the text and a fresh click listener to it.
 */
package com.telrilor.android.testemulator.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.model.QRTestCase;
import com.telrilor.android.testemulator.ui.qr.QRViewerActivity;

import java.util.List;

public class QRTestCaseListAdapter extends ArrayAdapter<QRTestCase> {
  private Context context;
  private int resourceLayoutID;
  private List<QRTestCase> items;

  public QRTestCaseListAdapter(@NonNull Context context, int resourceLayoutID, @NonNull List<QRTestCase> items) {
    super(context, resourceLayoutID, items);
    this.context = context;
    this.resourceLayoutID = resourceLayoutID;
    this.items = items;
  }

  @Override
  @NonNull
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(resourceLayoutID, null);
    }

    // getItem reads ArrayAdapter's own list, which is the items list handed to super, so it
    // returns the same element as items.get(position).
    final QRTestCase testCase = getItem(position);
    // A null item skips binding, so a recycled row keeps whatever it last showed.
    if (testCase != null) {
      TextView textView = convertView.findViewById(R.id.testCaseName);
      textView.setText(testCase.getFormattedTestCaseName());

      LinearLayout qrItemLayout = convertView.findViewById(R.id.qrItem);
      qrItemLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, QRViewerActivity.class);
          // The viewer receives the whole test case object, not only its name.
          intent.putExtra(IntentConstants.QRTestCaseExtraKey, testCase);
          context.startActivity(intent);
        }
      });
    }

    return convertView;
  }
}
