/*
 * Builds a transparent bitmap just large enough for the typed line, drawn with the field's own
 * text size and colour. It publishes the bitmap through the static finalBitmapText before
 * finishing.
 */
package jalmevik.carphotoframe.Text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import jalmevik.carphotoframe.R;

/**
 * Takes a line of text. Done draws it into finalBitmapText and returns RESULT_OK; Done on an
 * empty field, or Back, returns no result.
 */
public class TextActivity extends AppCompatActivity {

    public static Bitmap finalBitmapText;

    private EditText edtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        edtext = (EditText) findViewById(R.id.edtext);
        ImageView done = (ImageView) findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = edtext.getText().toString();
                // An empty line would need a zero-width bitmap, which createBitmap rejects, so
                // nothing is drawn and the result stays cancelled. finalBitmapText then keeps
                // whatever it held before.
                if (text.length() > 0) {
                    finalBitmapText = drawText(text);
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    private Bitmap drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(edtext.getTextSize());
        paint.setColor(edtext.getCurrentTextColor());
        // ascent is negative and descent positive. With ascent -20.3 and descent 5.1 the bitmap is
        // ceil(25.4) = 26 px tall and the baseline sits at 20.3, so the tallest glyph reaches the
        // top edge. The width rounds the measured advance up so no glyph pixel is cut.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
