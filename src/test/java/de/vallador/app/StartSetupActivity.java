package de.vallador.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.preferences.LocalPrefs;
import de.vallador.backend.BackendStandIn;

/**
 * Starts the older app under Robolectric, not a test of the build: the backend stand-in, then
 * SetupActivity and the screens it hands on to, until one stays. Prints what that screen shows and
 * writes a PNG of it. Run by name, see the README: {@code -Dtest=StartSetupActivity}, with
 * {@code -Dstart.onboarded=true} for a user who has seen the onboarding and {@code -Dstart.png=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSetupActivity {

    @Test
    public void start() throws Exception {
        VallaDorApplication app = (VallaDorApplication) RuntimeEnvironment.getApplication();
        BackendStandIn backend = StandIn.start();
        System.out.println("backend stand-in on " + backend.baseUrl());
        StandIn.restartWith(app, "api.baseURL", backend.baseUrl() + "api/");
        new LocalPrefs(app).setOnBoardingShown(Boolean.getBoolean("start.onboarded"));

        Intent next = new Intent(app, SetupActivity.class);
        Activity screen;
        do {
            System.out.println("screen: " + next.getComponent().getClassName());
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
        } while (screen.isFinishing() && next != null);

        print(screen.getWindow().getDecorView(), "  ");
        writePng(screen, "target/setup-activity.png");
        backend.stop();
    }

    /** Draws [screen]'s window into a PNG, named by {@code -Dstart.png} or else [defaultFile]. */
    static void writePng(Activity screen, String defaultFile) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", defaultFile);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** The texts and web pages on the screen, in layout order; pages beside it are left out. */
    private static void print(View view, String indent) {
        if (view instanceof WebView) {
            // Robolectric's WebView draws nothing; the page it was given is what it shows.
            System.out.println(indent + "web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
