package com.galrevik.filemanager.ui.activities;

import android.os.Bundle;
import android.view.MotionEvent;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.customview.HomeView;
import com.galrevik.filemanager.ui.customview.IconObj;

/**
 * The launcher screen: the home ring of HomeView, whose icons open the app's screens.
 */
public class Home2Activity extends BaseActivity implements IconObj.IconOnClickListener {
    private static final String TAG = Home2Activity.class.getSimpleName();
    private HomeView mHomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mHomeView = (HomeView) findViewById(R.id.home_view);
        mHomeView.setIconOnClickListener(this);
    }

    @Override
    public void onClick(MotionEvent e, IconObj v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
