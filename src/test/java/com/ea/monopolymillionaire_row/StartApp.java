/*
 * Launches one activity of the app under Robolectric and dumps what it shows, for a person reading
 * the console rather than for assertions. start builds an explicit intent, hands the activity
 * class and intent to GameLaunch.start, then calls printScreen twice around a two-second advance
 * of the main looper, so the two dumps differ only by the queued and delayed UI work run in
 * between. printScreen walks the content view and the latest showing dialog through print, which
 * recurses depth-first and uses describe to name drawables by resource.
 */
package com.ea.monopolymillionaire_row;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ea.blast.GameLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README), not part of the test run: resolves the manifest's MAIN/LAUNCHER
 * activity as Android would (or the entry named by -Dstart), starts it, lets queued UI work run and
 * prints what the screen shows. -Dscreenshot=FILE.png also writes a picture of it (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String entry = System.getProperty("start", "");
        Intent intent;
        if (entry.isEmpty()) {
            // Limiting the query to this package makes the resolver pick this app's launcher
            // entry; the class name is then set explicitly so getComponent below is not null.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            // Names without a leading dot but with a dot are taken as full class names; otherwise
            // the package is prefixed, e.g. "Main" and ".Main" both become "<package>.Main".
            intent = new Intent().setClassName(context, entry.contains(".") && !entry.startsWith(".") ? entry
                    : context.getPackageName() + (entry.startsWith(".") ? "" : ".") + entry);
        }
        System.out.println("Starting " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = GameLaunch.start(activityClass, intent).get();
        printScreen(activity, "at start");
        // The paused main looper only runs tasks when told; idleFor moves its clock forward,
        // running posted and delayed tasks due within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        printScreen(activity, "2 s later");

        View root = activity.getWindow().getDecorView();
        String screenshot = System.getProperty("screenshot", "");
        if (!screenshot.isEmpty()) {
            // Width and height are clamped to at least 1 because createBitmap rejects zero sizes,
            // which a never laid-out view reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot written to " + screenshot);
        }
    }

    private static void printScreen(Activity activity, String when) {
        System.out.println("Screen of " + activity.getClass().getName() + " " + when + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        // Only the most recently created dialog is considered, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // Invisible or gone views are skipped together with all their children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are escaped so each view stays on one output line.
            line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" image ").append(describe(view, shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
        }
        if (view instanceof ProgressBar) {
            line.append(" progress ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        }
        if (view.getBackground() != null) {
            line.append(" background ").append(describe(view, shadowOf(view.getBackground()).getCreatedFromResId()));
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String describe(View view, int resId) {
        // A resource id of 0 means the drawable was not inflated from a resource, e.g. built in
        // code, so it is shown as "(drawn)"; otherwise the name looks like
        // "<package>:drawable/logo".
        return resId > 0 ? view.getResources().getResourceName(resId) : "(drawn)";
    }
}
