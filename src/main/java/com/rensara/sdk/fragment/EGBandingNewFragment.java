/*
 * Shows a layout with a single button and, when that button is tapped, asks NewMainDialogActivity
 * to switch the dialog to the fragment registered as "GooglePay". onCreateView inflates the layout
 * and binds the button, and onActivityCreated, which runs after it, attaches the click listener,
 * so payContinue is already set when the listener is added.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;

public class EGBandingNewFragment extends BaseFragment {

    private View view;
    private Button payContinue;
    
    private void initListeners() {
        payContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
            }
        });
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        initListeners();
        
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        
        view = View.inflate(
                context,
                res.getIdentifier("eg_new_pay_gamepay_banding_fragment_layout",
                        "layout", context.getPackageName()),
                null);
        // The layout and the id are both looked up by name at runtime with getIdentifier, so a
        // renamed resource is not caught at compile time.
        payContinue = (Button) view.findViewById(res.getIdentifier("eg_new_pay_banding_success_btn", "id", context.getPackageName()));
        return view;
    }
}
