// Starts the app as a person would: the stand-in servers, then the launcher activity HomeActivity in Robolectric.
package com.torroto.standin;

import android.content.Intent;
import android.view.ViewGroup;

import com.torroto.plaza.R;
import com.torroto.plaza.StandIn;
import com.torroto.plaza.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Prints what the home screen shows once its data has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("Stand-in servers at " + StandIn.setUp());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        final ViewGroup buttons = (ViewGroup) home.findViewById(R.id.fHomeBrowseButtonHolder);
        final ViewGroup inspirations = (ViewGroup) home.findViewById(R.id.fHomeInspirations);
        StandIn.await(() -> buttons.getChildCount() > 0 && inspirations.getChildCount() > 0);
        System.out.println("The home screen shows:");
        for (String text : StandIn.texts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
