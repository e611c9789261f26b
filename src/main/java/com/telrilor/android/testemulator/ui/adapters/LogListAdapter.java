/*
 * Renders FileInfo entries as log rows showing name, last-modified and size, and opens
 * LogViewerActivity for the tapped entry. getView reuses the offered row when there is one and
 * binds the entry at that position. It then replaces the row's click listener so that it refers to
 * the entry just bound.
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
import com.telrilor.android.testemulator.ui.logs.LogViewerActivity;
import com.telrilor.android.testemulator.ui.model.FileInfo;

import java.util.List;

public class LogListAdapter extends ArrayAdapter<FileInfo> {
  private Context context;
  private int resourceLayoutID;
  /**
   * This is the same list handed to ArrayAdapter, and getView indexes it by position.
   */
  private List<FileInfo> files;

  public LogListAdapter(@NonNull Context context, int resourceLayoutID, @NonNull List<FileInfo> files) {
    super(context, resourceLayoutID, files);
    this.context = context;
    this.resourceLayoutID = resourceLayoutID;
    this.files = files;
  }

  @Override
  @NonNull
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    // Inflation happens only when no recycled row is offered; a reused row gets its three texts
    // and its listener overwritten below.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(resourceLayoutID, null);
    }

    // A null entry leaves the row's views as they were and attaches no new listener.
    final FileInfo fileInfo = files.get(position);
    if (fileInfo != null) {
      TextView nameTextView = convertView.findViewById(R.id.logNameTV);
      TextView createdTextView = convertView.findViewById(R.id.logCreatedTV);
      TextView sizeTextView = convertView.findViewById(R.id.logSizeTV);
      nameTextView.setText(fileInfo.getFileName());
      createdTextView.setText(fileInfo.getLastModified());
      sizeTextView.setText(fileInfo.getSize());
      LinearLayout logItemLayout = convertView.findViewById(R.id.logItem);
      logItemLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, LogViewerActivity.class);
          // The FileInfo object travels under LogInfoExtraKey, so LogViewerActivity must read it
          // with that key.
          intent.putExtra(IntentConstants.LogInfoExtraKey, fileInfo);
          context.startActivity(intent);
        }
      });
    }

    return convertView;
  }
}
