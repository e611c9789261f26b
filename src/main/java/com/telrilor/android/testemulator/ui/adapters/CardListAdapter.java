/*
 * Turns each EPTestCase into a list row that shows its test case text and short file name. getView
 * reuses the recycled row when one is offered and fills it from the item at that position. It then
 * sets a new click handler that starts ContactlessCardViewActivity and passes the whole item as an
 * intent extra.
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
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardViewActivity;
import com.telrilor.android.testemulator.ui.model.EPTestCase;

import java.util.List;

/**
 * Lists EPTestCase rows; tapping a row opens ContactlessCardViewActivity with that test case.
 */
public class CardListAdapter extends ArrayAdapter<EPTestCase> {
  private Context context;
  private int resourceLayoutID;
  /**
   * This is the same list passed to ArrayAdapter, so the positions getView receives index it
   * directly.
   */
  List<EPTestCase> cards;

  public CardListAdapter(@NonNull Context context, int resourceLayoutID, @NonNull List<EPTestCase> cards) {
    super(context, resourceLayoutID, cards);
    this.context = context;
    this.resourceLayoutID = resourceLayoutID;
    this.cards = cards;
  }

  @Override
  @NonNull
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    // A row is inflated only when no recycled one is offered. A reused row keeps its old views,
    // which are overwritten below together with a fresh click listener bound to the current item.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(resourceLayoutID, null);
    }

    final EPTestCase cardInfo = cards.get(position);
    if (cardInfo != null) {
      TextView cardInfoTV = convertView.findViewById(R.id.cardInfoTV);
      cardInfoTV.setText(cardInfo.getTestCase());
      TextView cardExtraInfoTV = convertView.findViewById(R.id.cardExtraInfoTV);
      cardExtraInfoTV.setText(cardInfo.getShortFileName());
      LinearLayout cardLayout = convertView.findViewById(R.id.cardItem);
      cardLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, ContactlessCardViewActivity.class);
          // The test case travels under CardInfoExtraKey, so the receiving screen must read that
          // same key.
          intent.putExtra(IntentConstants.CardInfoExtraKey, cardInfo);
          context.startActivity(intent);
        }
      });
    }

    return convertView;
  }
}
