/*
 * Checks the home screen as launched from the launcher: the eight labels of its HomeView and the
 * disk usage it shows. Private fields of the view and the activity are read by reflection, so
 * renaming mTextArray, mDiskUsage, mDiskUageRotate or mItems breaks these tests. The second test
 * compares the used share shown on the circle with the cached chart data, then opens the pie chart
 * dialog from the data icon and checks that the dialog matches the same cache.
 */
package com.galrevik.filemanager.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.galrevik.filemanager.TestHost;
import com.galrevik.filemanager.dark.R;
import com.galrevik.filemanager.datacenter.DiskUsageCache;
import com.galrevik.filemanager.ui.PieChartView;
import com.galrevik.filemanager.ui.customview.HomeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Home2ActivityTest {
    @Before
    public void setUp() throws Exception {
        TestHost.install();
        // Puts one small file under Movies before every test, so the storage is not empty.
        TestHost.write("Movies/clip.mp4", "a video of a few bytes");
    }

    @Test
    public void launcherIntentOpensHomeWithEightLabels() {
        Home2Activity activity = TestHost.startHome();
        HomeView home = (HomeView) activity.findViewById(R.id.home_view);
        String[] labels = ReflectionHelpers.getField(home, "mTextArray");
        assertArrayEquals(new String[] {"Pictures", "Music", "Videos", "Documents", "Downloads", "Apps",
                "Directory", "Settings"}, labels);
    }

    @Test
    public void homeShowsTheUsedShareAndTheCircleOpensThePie() {
        Home2Activity activity = TestHost.startHome();
        DiskUsageCache.CacheData data = ReflectionHelpers.getField(activity, "mDiskUsage");
        // The first chart item is taken as free space and every item counts toward the total.
        double free = data.mChartItemsData.get(0).size;
        double total = 0;
        for (PieChartView.ItemData item : data.mChartItemsData) {
            total += item.size;
        }
        // Some space must be in use, or the share check below would pass trivially at zero.
        assertTrue(total > free);
        HomeView home = (HomeView) activity.findViewById(R.id.home_view);
        float shown = ReflectionHelpers.getField(home, "mDiskUageRotate");
        // The circle shows the used percentage. For example, free 30 of total 120 gives 100 × (1 −
        // 0.25) = 75. The delta allows for float rounding of the stored value.
        assertEquals(100 * (1 - free / total), shown, 0.0001);

        TestHost.tapHomeIcon(activity, HomeView.ACTIVITY_DATA);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title must be the cached total text, and its pie must hold one item per
        // chart entry.
        assertEquals(data.mDiskUsageTotal, ((ShadowAlertDialog) org.robolectric.Shadows.shadowOf(dialog)).getTitle().toString());
        PieChartView pie = (PieChartView) ((ShadowAlertDialog) org.robolectric.Shadows.shadowOf(dialog)).getView();
        assertEquals(data.mChartItemsData.size(), ((java.util.List<?>) ReflectionHelpers.getField(pie, "mItems")).size());
    }
}
