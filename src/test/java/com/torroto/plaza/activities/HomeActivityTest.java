package com.torroto.plaza.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.torroto.plaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherStartsTheHomeScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);

        HomeActivity home = (HomeActivity) Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(HomeActivity.class), launch).setup().get();
        assertNotNull(home.findViewById(R.id.aMainDrawerLayout));
        ViewGroup container = (ViewGroup) home.findViewById(R.id.aMainContainer);
        assertNotNull(container.findViewById(R.id.fHomeSearchField));
        assertEquals(home.getFragment().getView(), container.getChildAt(0));
    }
}
