/*
 * Binds each QRTestPlan in a list to a row layout, showing its display text and making the row's
 * inner layout open QRListActivity with that plan passed as a Parcelable extra. The constructor
 * keeps the context, layout id and list in its own fields as well as handing them to ArrayAdapter.
 * getView reuses a recycled row when it is given one and otherwise inflates the stored layout.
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
import com.telrilor.android.testemulator.ui.model.QRTestPlan;
import com.telrilor.android.testemulator.ui.qr.QRListActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class QRTestPlanAdapter extends ArrayAdapter<QRTestPlan> {

    public Context context;
    public int resourceLayoutID;
    public List<QRTestPlan> items;
    public final SimpleDateFormat sdf;

    public QRTestPlanAdapter(@NonNull Context context, int resource, @NonNull List<QRTestPlan> testPlanList) {
        super(context, resource, testPlanList);
        this.context = context;
        this.resourceLayoutID = resource;
        this.items = testPlanList;

        this.sdf = new SimpleDateFormat("dd MMM yyyy");
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent view, so the layout parameters on the row's root element
            // are not applied when it is created.
            v = inflater.inflate(resourceLayoutID, null);
        }

        final QRTestPlan testPlan = getItem(position);

        if (testPlan != null) {
            TextView textViewTestPlanName = v.findViewById(R.id.testPlanName);
            textViewTestPlanName.setText(testPlan.getTestPlanDisplay());

            // open the QR list for the selected test plan
            final LinearLayout qrListLayout = v.findViewById(R.id.innerLayout);
            // The listener is set again on every bind, so a recycled row always opens the plan now
            // at this position rather than the one it showed before.
            qrListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QRListActivity.class);
                    // Sent as a Parcelable, so the receiving activity gets a copy rebuilt through
                    // QRTestPlan.CREATOR.
                    intent.putExtra("QRTestPlan", testPlan);
                    context.startActivity(intent);
                }
            });
        }

        return v;
    }
}
