/*
 * Finds the app's launcher activity by querying the package manager with a MAIN/LAUNCHER intent
 * limited to this package and expects Login first, then starts Login through its full Robolectric
 * lifecycle with that same intent, checks the login button is on screen and draws the whole window
 * into a PNG. Native graphics mode makes the Canvas draw real pixels into the bitmap.
 */
package app.quavaro.rechargeworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.quavaro.rechargeworld.Login.Login;

/** Starts the app as its host does, from the launcher activity that the manifest names. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends JobTest {

    @Test
    public void launcherOpensLoginAndSavesItsPicture() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Only the first match is checked, and an empty result throws IndexOutOfBoundsException
        // instead of an assertion failure.
        assertEquals(Login.class.getName(), launchers.get(0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(Login.class, launch).setup().get();
        // isShown is true only when the view and all of its ancestors are visible.
        assertTrue(activity.findViewById(R.id.submit_login).isShown());
        save(activity, "target/launcher.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480 by 800 layout that matches the bitmap below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target folder, so it must already exist; PNG
        // ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
