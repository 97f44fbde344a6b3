/*
 * Runs the app as a user would and prints each screen instead of asserting anything. It resolves
 * the manifest's launcher activity, builds it and prints its toast and finishing state. It then
 * builds SplashActivity1, takes the consent screen it starts, clicks through it, hands the consent
 * result back to the splash and prints the home screen it starts. Finally it draws the home screen
 * into target/home.png.
 */
package com.torririx.earlyeducationkindergarden.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torririx.earlyeducationkindergarden.AppTestSupport;
import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.SplashActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (not a test; the default test command does not run it): starts the app under
 * Robolectric as a user does and prints what each screen shows.
 * mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.setUpHost();

        // The manifest's launcher: the licence check
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity the package manager resolves for MAIN and LAUNCHER within the
        // app's own package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity login = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        AppTestSupport.idle();
        System.out.println("== " + launcher.activityInfo.name);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("finished: " + login.isFinishing());

        // Behind the licence check: a first run
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        // The consent screen is built from the splash's own started intent, so it is the activity
        // that the splash actually starts.
        Intent consentIntent = AppTestSupport.nextIntent(splash);
        Activity consent = Robolectric.buildActivity(Class.forName(consentIntent.getComponent().getClassName()).asSubclass(Activity.class), consentIntent).setup().get();
        print(consent);
        consent.findViewById(R.id.btn_qq).performClick();
        // Waits until btn_qq has finished the consent screen before its result code and intent are
        // read.
        AppTestSupport.idleUntil(consent::isFinishing);
        // Robolectric does not deliver results between separately built activities, so the result
        // is fed to the splash, which then starts home.
        shadowOf(splash).receiveResult(consentIntent, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
        Activity home = AppTestSupport.next(splash);
        AppTestSupport.idle();
        print(home);

        View root = home.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size. createBitmap rejects a zero width or
        // height, so the view needs a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen saved: " + png);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints any TextView, including buttons, that has non-empty text, depth-first in child
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
