/*
 * Shows the bitmap in EditActivity.bmpFinalSave. A tap on the share button sends the file named by
 * Glob.savedPath as a JPEG through a system chooser titled "Share".
 */
package jalmevik.carphotoframe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import jalmevik.carphotoframe.Model.Glob;

/**
 * Shows the saved photo and shares the saved JPEG through a chooser.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ImageView imgshow = (ImageView) findViewById(R.id.imgshow);
        imgshow.setImageBitmap(EditActivity.bmpFinalSave);

        ImageView share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                // Glob.savedPath must already name the file when the button is tapped, since a
                // null path makes the File constructor throw; the file goes out as a file Uri.
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Glob.savedPath)));
                startActivity(Intent.createChooser(send, "Share"));
            }
        });
    }
}
