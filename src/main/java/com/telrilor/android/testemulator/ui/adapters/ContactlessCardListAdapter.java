/*
 * Shows one row per ContactlessCardProfile with its card name and routes each tap by how many
 * variants the profile has. A profile with several variants opens ContactlessCardChoiceActivity
 * with the whole profile. Otherwise the handler increments the stored test counter and opens
 * ContactlessCardViewActivity directly with the first variant. The counter lives in the
 * testIDPreferences store under testID, the same pair that ContactlessCardVariantListAdapter
 * increments.
 */
package com.telrilor.android.testemulator.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardChoiceActivity;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardViewActivity;
import com.telrilor.android.testemulator.ui.model.CardVariant;
import com.telrilor.android.testemulator.ui.model.ContactlessCardProfile;

import java.util.List;

public class ContactlessCardListAdapter extends ArrayAdapter<ContactlessCardProfile> {
  private Context context;
  private int resourceLayoutID;
  /**
   * This is the list given to the ArrayAdapter superclass, and getView reads positions from it.
   */
  List<ContactlessCardProfile> cardProfiles;

  public ContactlessCardListAdapter(@NonNull Context context, int resourceLayoutID, List<ContactlessCardProfile> cardProfiles) {
    super(context, resourceLayoutID, cardProfiles);
    this.context = context;
    this.resourceLayoutID = resourceLayoutID;
    this.cardProfiles = cardProfiles;
  }

  @Override
  @NonNull
  public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(resourceLayoutID, null);
    }

    final ContactlessCardProfile profile = cardProfiles.get(position);
    if (profile != null) {
      TextView cardInfoTV = convertView.findViewById(R.id.cardInfoTV);
      cardInfoTV.setText(profile.getCardName());
      LinearLayout cardLayout = convertView.findViewById(R.id.cardItem);
      cardLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // For example, a profile with three variants goes to the choice screen, while one with
          // exactly one variant skips it. The else branch reads index 0, so every profile that
          // reaches it needs at least one variant.
          if (profile.getVariants().length > 1) {
            Intent intent = new Intent(context, ContactlessCardChoiceActivity.class);
            intent.putExtra(IntentConstants.ContactlessCardExtraKey, profile);
            context.startActivity(intent);
          } else {
            SharedPreferences sharedPref = context.getSharedPreferences("testIDPreferences", 0);
            // A missing key defaults to 0, so the first launch stores 1, and a stored 4 becomes 5.
            int testID = sharedPref.getInt("testID", 0);
            testID++;
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("testID", testID);
            // commit writes synchronously, so the new number is saved before the view activity
            // starts.
            editor.commit();

            CardVariant variant = profile.getVariants()[0];
            Intent intent = new Intent(context, ContactlessCardViewActivity.class);
            intent.putExtra(IntentConstants.ContactlessCardVariantExtraKey, variant);
            context.startActivity(intent);
          }
        }
      });
    }

    return convertView;
  }
}
