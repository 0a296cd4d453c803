/*
 * Drives the app's start screens under Robolectric. Each splash test seeds shared preferences (the
 * landed flag, and sometimes a cached user), launches the splash, advances the main looper past
 * its timer, and reads which activity the splash started. The guide test checks the pager's page
 * count and the button's visibility on each page. It also checks that a click on that button both
 * sets the landed flag and starts the login screen, which is the state the second splash test
 * starts from.
 */
package us.zenmelia.ketiteacher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import us.zenmelia.ketiteacher.activity.GuideActivity;
import us.zenmelia.ketiteacher.activity.LandingActivity;
import us.zenmelia.ketiteacher.activity.MainActivity;
import us.zenmelia.ketiteacher.activity.SplashActivity;
import us.zenmelia.ketiteacher.constant.FinalConstant;
import us.zenmelia.ketiteacher.constant.StatusConstant;
import us.zenmelia.ketiteacher.obj.UserObj;
import us.zenmelia.ketiteacher.utils.PreferencesUtil;
import us.zenmelia.ketiteacher.utils.SPUtil;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash's routing, and the guide's pages. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    /** Runs the splash from the launcher until its timer fires; returns the screen it opens. */
    private String afterSplash() throws Exception {
        Activity splash = AppTestRunner.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // idleFor moves Robolectric's fake clock ahead instead of sleeping, so any delayed post of
        // five seconds or less runs here. If the splash waited longer, no start would be recorded
        // and the class lookup below would fail on a null intent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each test reads the splash's
        // single start exactly once.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunOpensTheGuide() throws Exception {
        // With nothing in preferences, neither the landed flag nor a user is found, and the splash
        // picks the guide.
        assertEquals(GuideActivity.class.getName(), afterSplash());
    }

    @Test
    public void landedWithoutCachedUserOpensLogin() throws Exception {
        // The flag alone is not enough for the main screen: without a stored user the splash falls
        // back to login.
        SPUtil.saveBoolean(RuntimeEnvironment.getApplication(), StatusConstant.LAND_STATUS, true);
        assertEquals(LandingActivity.class.getName(), afterSplash());
    }

    @Test
    public void cachedUserOpensMain() throws Exception {
        SPUtil.saveBoolean(RuntimeEnvironment.getApplication(), StatusConstant.LAND_STATUS, true);
        UserObj user = new UserObj();
        // Only the sid is filled in; this test needs nothing else on the cached user to reach the
        // main screen.
        user.setSid("cached");
        PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), FinalConstant.KEY_USER, user);
        assertEquals(MainActivity.class.getName(), afterSplash());
    }

    @Test
    public void guideShowsThreePagesAndItsLastButtonOpensLogin() throws Exception {
        Activity guide = AppTestRunner.launch(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        ViewPager vp = (ViewPager) guide.findViewById(R.id.vp);
        View button = guide.findViewById(R.id.bt_guide);
        // Pages are indexed 0 to 2, so index 2 below is the last page.
        assertEquals(3, vp.getAdapter().getCount());
        vp.setCurrentItem(1);
        // On a middle page the button must be GONE rather than INVISIBLE, so it takes no room in
        // the layout.
        assertEquals(View.GONE, button.getVisibility());
        vp.setCurrentItem(2);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The click must store the landed flag, so a later launch of the splash skips the guide as
        // in landedWithoutCachedUserOpensLogin.
        assertTrue(SPUtil.getBoolean(guide, StatusConstant.LAND_STATUS, false));
        assertEquals(LandingActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
