/*
 * Base fragment that inflates the layout from getFragmentLayoutId, stretches it to fill its parent
 * and then calls init so subclasses can bind views. onShow is an empty hook.
 */
package com.nordemex.baby.library.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BaseMainFragment extends Fragment {
    View fragmemtView;
    public View getFragmemtView(){return fragmemtView;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so layout params are set by hand next. Subclasses must
        // override getFragmentLayoutId, because the default -1 is not a layout resource.
        fragmemtView=inflater.inflate(getFragmentLayoutId(),null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        fragmemtView.setLayoutParams(layoutParams);

        init();

        return fragmemtView;
    }

    public int getFragmentLayoutId(){return -1;}
    public void init(){}

    public void onShow(){}
}
