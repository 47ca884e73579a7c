/*
 * Renders the first screen in a fixed 360 by 640 dp xhdpi configuration with native graphics, so
 * that drawing yields real pixels, then walks the view tree depth first.
 */
package lanrorex.dua.duaqunoot.anachiddiniyaranathatif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

// The start command: runs MainActivity, writes a picture of its window to target/screen.png and prints the words of it and of a dialog on it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, so its size gives the bitmap's size; at
        // xhdpi, 360 dp is 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder must already exist, since FileOutputStream does not create missing
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printWords(view);
        // A dialog has its own window, so its texts are not in the activity's decor view and need
        // a walk of their own.
        if (ShadowDialog.getLatestDialog() != null) {
            printWords(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    private static void printWords(View view) {
        // isShown drops text under hidden ancestors, so only visible words print; the recursion
        // below still descends into hidden groups.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWords(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
