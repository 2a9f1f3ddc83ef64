package com.ixmenex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the server and printer stand-ins, then the app the way the launcher would (Application from the manifest,
 * then the LAUNCHER activity); the activities the app starts are followed as Android would start them. Prints the
 * view tree and saves a PNG of the screen the app settles on. Not a test (name does not match surefire's patterns):
 * run with  mvn -B test-compile exec:exec   (configured in pom.xml; a forked JVM with the hosts file)
 */
public class AppLauncher {

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)     // real rendering, so the screen can be saved as PNG
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            StandIns.server();
            StandIns.printer();
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Activity activity = AppDriver.launch();
            System.out.println("Started: " + activity.getClass().getName());
            activity = AppDriver.settle(Long.getLong("settle", 5000));
            System.out.println("Now on: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            dump(root, 0);
            String png = System.getProperty("screenshot", "target/screenshot.png");
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + png);
        }

        static void dump(View v, int depth) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
                catch (Resources.NotFoundException ignored) { }
            }
            if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
            System.out.println(sb);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
            }
        }
    }

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launch.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
