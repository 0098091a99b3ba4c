package com.taltator.vts24.vts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.vts24.vts.Main.LoginActivity;
import com.taltator.vts24.vts.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under its host (README: mvn -q test -Dtest=Start): the server stand-in, the
 * login screen, then the main screen as a logged-in user; a PNG of each under target/screens/ and
 * their texts printed. Not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed device id, so code reading it under Robolectric gets a value rather than none.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

        show("login", Robolectric.buildActivity(LoginActivity.class).setup().get());

        TestSupport.logIn("101", "demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView total = (TextView) main.findViewById(R.id.txtTotal);
        // The total is filled from a server request on another thread; waiting keeps the picture
        // from catching the screen before it arrives.
        TestSupport.waitFor(() -> total.getText().toString().contains("Total"));
        show("main", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Both specs are EXACTLY because no real window sizes the decor view; measure and layout
        // must run before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run; when it already exists the call changes
        // nothing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its children, so hidden texts are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, e.g. an empty field whose hint is
            // "Password" prints "[Password]"; with neither, nothing is printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                // Newlines become spaces, so each view prints on one line.
                System.out.println("  " + shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so the printout follows the layout's
            // nesting.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
