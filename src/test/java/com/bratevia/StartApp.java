package com.bratevia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.bratevia.view.ChordView;
import com.bratevia.view.InstrumentNeckView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): launches the app from its launcher activity under Robolectric
 * and saves a PNG of each screen it reaches under target/screens/. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        SplashActivity splash = AppDriver.launchSplash().get();
        save(splash, "1-splash");
        MainActivity main = AppDriver.follow(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity()).get();
        save(main, "2-main");
    }

    static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // On a device each view draws on a canvas of its own size (hardware drawing); the neck and
        // chord views size themselves from that canvas, so they are drawn alone and placed here.
        List<View> own = new ArrayList<>();
        List<View> above = new ArrayList<>();
        collect(root, own, above);
        List<Bitmap> drawn = new ArrayList<>();
        for (View view : own) {
            Bitmap alone = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(alone));
            drawn.add(alone);
            view.setVisibility(View.INVISIBLE);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        int[] at = new int[2];
        for (int i = 0; i < own.size(); i++) {
            own.get(i).setVisibility(View.VISIBLE);
            own.get(i).getLocationInWindow(at);
            Rect shown = new Rect();
            own.get(i).getGlobalVisibleRect(shown);
            canvas.save();
            canvas.clipRect(shown);
            canvas.drawBitmap(drawn.get(i), at[0], at[1], null);
            canvas.restore();
        }
        // Views that the window draws over them (the speaker over the neck) go on top again.
        for (View view : above) {
            view.getLocationInWindow(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            view.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Neck and chord views into own; the views drawn after and over one of them into above. */
    private static void collect(View view, List<View> own, List<View> above) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof InstrumentNeckView || view instanceof ChordView) {
            own.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), own, above);
            }
        } else {
            Rect shown = new Rect();
            Rect covered = new Rect();
            view.getGlobalVisibleRect(shown);
            for (View drawn : own) {
                drawn.getGlobalVisibleRect(covered);
                if (Rect.intersects(shown, covered)) {
                    above.add(view);
                    return;
                }
            }
        }
    }
}
