/*
 * Runs the whole pick flow with a real photo file and renders the editor as a picture. It answers
 * the launcher's picker with that file, builds the editor from the intent the launcher then
 * starts, and draws the editor's whole window into a bitmap saved as PNG.
 */
package jalmevik.carphotoframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

// Starts the app with the photo -Dphoto=PATH and writes the edit screen to target/edit-screen.png
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        CropImgActivity launcher = Robolectric.buildActivity(CropImgActivity.class).setup().get();
        // A missing property leaves the path null, and the File constructor throws before anything
        // else runs.
        Intent picked = new Intent().setData(Uri.fromFile(new File(System.getProperty("photo"))));
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_OK, picked);
        Intent edit = shadowOf(launcher).getNextStartedActivity();
        // Built from the intent the launcher started, so the editor opens just as after a real
        // pick.
        View screen = Robolectric.buildActivity(EditActivity.class, edit).setup().get().getWindow().getDecorView();
        // Sized to the laid-out decor view, the root of the window, so the picture covers the
        // whole screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist or
        // FileOutputStream throws.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/edit-screen.png"));
    }
}
