/*
 * Walks the app from its launcher intent through each activity it starts until the screen settles,
 * then reports that screen. Each of 100 steps builds the activity named by the pending intent and,
 * if asked, taps agree on a showing privacy dialog. It then advances the main looper 100 ms and,
 * when the current activity is finishing, takes its next started activity as the next intent.
 * After the loop, the last showing dialog, or else the activity window, is the root whose texts
 * are printed and which is drawn to a PNG file.
 */
package com.evvario.electrician;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README "Start"), left out of the normal test run: the backend stand-in on 127.0.0.1,
 * the manifest's launcher activity with App, the main looper run past the splash; prints the screen
 * reached and its texts and saves target/start-screen.png. -Dstart.agree=true agrees to the privacy
 * dialog first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first intent comes from the manifest's launcher entry; each later one is whatever
        // the previous activity started.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity act = null;
        // Boolean.getBoolean reads a system property and is false when it is unset.
        boolean agree = Boolean.getBoolean("start.agree");
        // 100 steps of 100 ms of looper time give the app about ten seconds to reach its screen.
        for (int step = 0; step < 100; step++) {
            if (intent != null) {
                // The class is resolved by name from the intent's component, so any activity in
                // the chain can be built.
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                act = Robolectric.buildActivity(cls, intent).setup().get();
            }
            Dialog dialog = shownDialog();
            // agree is cleared after one tap, so a dialog shown later is left as it is.
            if (agree && dialog != null && dialog.findViewById(R.id.dialog_agree) != null) {
                dialog.findViewById(R.id.dialog_agree).performClick();
                agree = false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives background threads wall-clock time to run between looper
            // steps.
            Thread.sleep(20);
            // Only a finishing activity hands over to the activity it started; otherwise the same
            // activity stays current and nothing new is built in the next step.
            intent = act.isFinishing() ? shadowOf(act).getNextStartedActivity() : null;
        }
        Dialog dialog = shownDialog();
        // When a dialog shows, its own window is printed and drawn instead of the activity's
        // window beneath it.
        View root = dialog != null ? dialog.getWindow().getDecorView() : act.getWindow().getDecorView();
        System.out.println("Screen: " + act.getClass().getName()
                + (dialog != null ? " with dialog " + dialogName(act, dialog) : ""));
        printTexts(root);
        // The bitmap takes the root's laid-out size; NATIVE graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Returns the last dialog in the recorded list that is still showing, or null when none is.
     */
    private static Dialog shownDialog() {
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown = d;
        }
        return shown;
    }

    /**
     * Names a dialog by the DialogFragment that owns it, with its tag, when the activity's
     * fragment manager holds one; otherwise it uses the dialog's class name.
     */
    private static String dialogName(Activity act, Dialog dialog) {
        if (act instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) act).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == dialog) {
                    return f.getClass().getName() + " (tag " + f.getTag() + ")";
                }
            }
        }
        return dialog.getClass().getName();
    }

    /**
     * Prints the text of each shown TextView depth first, using its hint when the text is empty;
     * hidden views and everything under them are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
