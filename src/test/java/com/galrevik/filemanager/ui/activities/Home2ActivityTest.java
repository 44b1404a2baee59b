package com.galrevik.filemanager.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.ui.customview.HomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Home2ActivityTest {

    @Test
    public void launcherIntentOpensHomeWithEightLabels() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        Home2Activity activity = Robolectric.buildActivity(Home2Activity.class, launcher).setup().get();

        HomeView home = (HomeView) activity.findViewById(R.id.home_view);
        String[] labels = ReflectionHelpers.getField(home, "mTextArray");
        assertArrayEquals(new String[] {"Pictures", "Music", "Videos", "Documents", "Downloads", "Apps",
                "Directory", "Settings"}, labels);
    }
}
