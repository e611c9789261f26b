/*
 * Binds an array of CardVariant objects to rows that show label and expiry, with two tap targets
 * in each row. The info icon opens a cancelable dialog titled with the label and showing the
 * variant's info text. The card image increments the shared testID counter and starts
 * ContactlessCardViewActivity with that variant. Both handlers capture the variant at the row's
 * current position and are replaced each time a recycled row is rebound, so a reused row never
 * acts on its earlier variant.
 */
package com.telrilor.android.testemulator.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardViewActivity;
import com.telrilor.android.testemulator.ui.model.CardVariant;

public class ContactlessCardVariantListAdapter extends ArrayAdapter<CardVariant> {
  private Context context;
  private int resourceLayoutID;
  /**
   * This array backs the adapter, and getView indexes it by position, so the position must lie
   * within its length.
   */
  private CardVariant[] variants;

  public ContactlessCardVariantListAdapter(@NonNull Context context, int resourceLayoutID, @NonNull CardVariant[] variants) {
    super(context, resourceLayoutID, variants);
    this.context = context;
    this.resourceLayoutID = resourceLayoutID;
    this.variants = variants;
  }

  @Override
  @NonNull
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(resourceLayoutID, null);
    }

    // Unlike the list-based adapters, there is no null check here, so a null entry fails on the
    // getLabel call below.
    final CardVariant variant = variants[position];

    TextView cardNameTV = convertView.findViewById(R.id.cardNameTV);
    cardNameTV.setText(variant.getLabel());

    TextView cardExpiryTV = convertView.findViewById(R.id.cardExpiryTV);
    cardExpiryTV.setText(variant.getExpiry());

    // Display info dialog when the (i) is clicked
    ImageView cardInfoIV = convertView.findViewById(R.id.cardInfoIV);
    cardInfoIV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(variant.getLabel());
        builder.setMessage(variant.getInfo());
        builder.setCancelable(true);

        builder.setNegativeButton(
            "Ok",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // cancel dismisses the dialog, and the Ok button does nothing else.
                dialog.cancel();
              }
            });

        AlertDialog alert11 = builder.create();
        alert11.show();
      }
    });

    // Bump the test ID and pass the cardVariant to the ContactlessCardViewActivity when the card is clicked
    ImageView cardIV = convertView.findViewById(R.id.cardIV);
    cardIV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences sharedPref = context.getSharedPreferences("testIDPreferences", 0);
        // The count defaults to 0 when absent, so the first tap saves 1. The commit below persists
        // the value synchronously before the activity launches.
        int testID = sharedPref.getInt("testID", 0);
        testID += 1;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("testID", testID);
        editor.commit();

        Intent intent = new Intent(context, ContactlessCardViewActivity.class);
        // Only the variant is sent, under ContactlessCardVariantExtraKey, which is the same key
        // the single-variant path in ContactlessCardListAdapter uses.
        intent.putExtra(IntentConstants.ContactlessCardVariantExtraKey, variant);
        context.startActivity(intent);
      }
    });

    return convertView;
  }
}
