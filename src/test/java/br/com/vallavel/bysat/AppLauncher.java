/*
 * Drives the app under Robolectric from its launcher intent. launch builds and sets up each
 * activity, then nextScreen runs the main looper and returns the next activity the app started in
 * its own package, until none comes. The last activity reached is printed by class name, followed
 * by its visible texts, which print finds by walking the view tree. Started intents without a
 * component or aimed at another package are skipped, and the wait goes on.
 */
package br.com.vallavel.bysat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher would, follows each screen the app opens and prints the
 * one it rests on. Not part of the test run: mvn -q test -Dtest=AppLauncher -Dbysat.url=...
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity starts the chain.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // setup() runs create, start, postCreate, resume and visible, so each screen's
            // onCreate and onResume have run before nextScreen looks for what it started.
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = nextScreen(app);
        }
        System.out.println(activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /** The next screen of the app that was asked for within five seconds, or null. */
    private static Intent nextScreen(Application app) throws InterruptedException {
        // 500 rounds, each of 10 ms looper time plus a 10 ms real sleep, give about five seconds
        // for posted work and for answers from background threads.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // getNextStartedActivity removes the intent it returns, so each started intent is seen
            // only once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                return next;
            }
            // The real sleep gives other threads time to post their results to the main looper.
            Thread.sleep(10);
        }
        return null;
    }

    private static void print(View view) {
        // isShown also checks every ancestor, so a hidden view skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // EditText comes before TextView because it is also a TextView. A field prints as [text]
        // followed by its hint, so an empty field with the hint Login prints "  [] Login".
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getText() + "] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Other TextViews, buttons included, print only when they have text.
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
