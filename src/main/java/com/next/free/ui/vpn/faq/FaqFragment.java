/*
 * Inflates the FAQ layout, whose back button decrements MainActivity.backStackDepth and then pops
 * the activity's fragment back stack, the same back handling the exclusion screen uses.
 */
package com.next.free.ui.vpn.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.next.free.ui.vpn.MainActivity;

import net.chenzo.network.vpn.free.R;

public class FaqFragment extends Fragment {


  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.faq, container, false);

    ImageButton backButton = v.findViewById(R.id.backBtn);
    backButton.setOnClickListener(
        (View view) -> {
          MainActivity.backStackDepth--;
          getActivity().getSupportFragmentManager().popBackStack();
        });

    return v;
  }
}
