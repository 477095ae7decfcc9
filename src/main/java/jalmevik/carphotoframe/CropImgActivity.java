/*
 * Opens the system content picker for any image as soon as it is created. On a successful pick it
 * decodes the photo, cuts out its centred square into the static cropped bitmap and starts
 * EditActivity. The activity finishes whatever the outcome.
 */
package jalmevik.carphotoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: asks the system picker for a photo, crops its centred square into cropped and
 * opens EditActivity. A cancelled pick just finishes.
 */
public class CropImgActivity extends AppCompatActivity {

    /**
     * Holds the last crop until a new pick replaces it.
     */
    public static Bitmap cropped;

    private static final int REQ_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, REQ_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PICK && resultCode == RESULT_OK && data != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap photo = BitmapFactory.decodeStream(in);
                // For a 300 by 200 photo, side is 200 and the cut starts at x 50, y 0, so photo
                // pixel (150, 100) lands at (100, 100).
                int side = Math.min(photo.getWidth(), photo.getHeight());
                cropped = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2,
                        (photo.getHeight() - side) / 2, side, side);
                startActivity(new Intent(this, EditActivity.class));
            } catch (IOException e) {
                // A failed open skips the editor; the finish below still runs.
                e.printStackTrace();
            }
        }
        // Finishing here in every case, cancelled or not, keeps this screen off the back stack.
        finish();
    }
}
