/*
 * Runs as a JUnit test under Robolectric but is used to print the first screen as text. The launch
 * intent is looked up in the package manager, the class of its component is loaded by name, and
 * that activity is built through setup. After the main looper is idled, print walks the content
 * view tree. A showing AlertDialog, if there is one, is printed after the screen under its own
 * heading.
 */
package de.jalneto.markterhebung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import surveyserver.SurveyServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the web-service stand-in, then lets the host create App and the
 * manifest's launcher activity as a device would, and prints what that first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        SurveyServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent's component, so the activity that the
        // manifest marks as launcher is used. asSubclass throws ClassCastException if that class
        // is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing launch to buildActivity gives the activity the same intent a launcher would
        // send. setup drives it through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Idling runs work posted during startup, such as showing a dialog, before anything is
        // printed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + app.getString(R.string.app_name) + ": " + screen.getSimpleName() + " ==");
        print(activity.findViewById(android.R.id.content));
        // getLatestDialog returns null when no dialog was created, which the check below handles.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE is skipped together with its
     * whole subtree. ViewGroups only recurse. TextViews, including edit fields and check boxes,
     * print their simple class name and text. Any other view prints only when it has a content
     * description.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view.getClass().getSimpleName();
            String shown = text.getText().toString();
            // An empty EditText shows its hint in parentheses instead of empty text.
            if (view instanceof EditText && shown.isEmpty()) shown = "(" + text.getHint() + ")";
            // Check state is added in front as "[x] " or "[ ] ", so a check box with an empty
            // label still prints a line.
            if (view instanceof CompoundButton) shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
            // A TextView whose text is empty prints nothing.
            if (!shown.isEmpty()) System.out.println(kind + ": " + shown);
        } else if (view.getContentDescription() != null) {
            System.out.println(view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
    }
}
