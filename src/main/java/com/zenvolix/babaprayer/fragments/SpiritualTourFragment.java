/*
 * Shows the two transport choices. Tapping either one replaces the contents of content_main with a
 * new TourEnquiryFragment whose "Transport" argument is "Train" or "Airplan". That value is
 * prefilled in the enquiry form and sent to the server as the transport.
 */
package com.zenvolix.babaprayer.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvolix.babaprayer.R;

public class SpiritualTourFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_spiritual_tour,container,false);
        LinearLayout train= view.findViewById(R.id.lineartrain);
        LinearLayout airplan= view.findViewById(R.id.linearairplan);
        train.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TourEnquiryFragment tourEnquiryFragment=new TourEnquiryFragment();
                Bundle bundle=new Bundle();
                // The key "Transport" must match the one TourEnquiryFragment reads from its
                // arguments, or its setText gets null.
                bundle.putString("Transport","Train");
                tourEnquiryFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_main,tourEnquiryFragment);
                // The replace is not added to the back stack, so Back does not return to this
                // screen from the form.
                fragmentTransaction.commit();
            }
        });
        airplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TourEnquiryFragment tourEnquiryFragment=new TourEnquiryFragment();
                Bundle bundle=new Bundle();
                // This exact text, "Airplan", is what the enquiry sends as the transport
                // parameter.
                bundle.putString("Transport","Airplan");
                tourEnquiryFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_main,tourEnquiryFragment);
                fragmentTransaction.commit();
            }
        });
        return view;
    }

}
