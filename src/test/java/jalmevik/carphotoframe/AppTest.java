/*
 * Drives the app under Robolectric: each test starts the editor on a plain cyan 100 by 100 crop.
 * It then works the editor's buttons, lists and stickers with clicks, item clicks or synthetic
 * touch events, and checks the views, bitmaps, intents and files that result. Helpers build
 * multi-pointer events, drag in a single move step, and fetch the newest child of mainframe after
 * letting the main looper run. Other screens are built from the intents the editor records, and
 * their results are handed back by hand.
 */
package jalmevik.carphotoframe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import jalmevik.carphotoframe.Adapter.StickerImageView;
import jalmevik.carphotoframe.Model.Glob;
import jalmevik.carphotoframe.Text.TextActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private ActivityController<EditActivity> controller;
    private EditActivity activity;

    @Before
    public void setUp() {
        // Seeded before the editor is built, so it opens on a known photo and the save test can
        // tell photo pixels by colour.
        CropImgActivity.cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        CropImgActivity.cropped.eraseColor(Color.CYAN);
        controller = Robolectric.buildActivity(EditActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static Bitmap bitmapOf(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    // A touch event with one pointer for each x, y pair
    private static void touch(View view, int action, float... xy) {
        // The varargs hold x, y pairs, so n pairs give n pointers with ids 0 to n - 1. An action
        // such as a second pointer going down must carry its pointer index in its upper bits.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Dispatching rather than calling onTouchEvent sends the event through the view's touch
        // listeners and, for a ViewGroup, on to the child under the point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, coords.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * There is only one move, so the whole distance arrives as a single step.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private StickerImageView lastSticker() {
        // Runs queued main-looper work first, so views just added or resized are laid out before
        // the last child is read.
        shadowOf(getMainLooper()).idle();
        return (StickerImageView) activity.mainframe.getChildAt(activity.mainframe.getChildCount() - 1);
    }

    private StickerImageView addSticker(int position) {
        click(R.id.imgsticker);
        // Clicks the item straight on the list, with the position as its id, bypassing touch.
        activity.hlstick.performItemClick(null, position, position);
        return lastSticker();
    }

    private static int controls(StickerImageView sticker) {
        // Child 0 is the body, 1 the resize handle and 2 the remove handle; the resize handle's
        // visibility stands for both.
        return sticker.getChildAt(1).getVisibility();
    }

    @Test
    public void aPickedPhotoIsCroppedToItsCentredSquareAndEditedButACancelledPickStartsNothing() throws Exception {
        CropImgActivity launcher = Robolectric.buildActivity(CropImgActivity.class).setup().get();
        // The first started intent is the picker; answering it as cancelled must start nothing
        // more.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The marker at the photo's centre must still be at the centre of the 200 px crop.
        photo.setPixel(150, 100, Color.BLUE);
        File file = File.createTempFile("photo", ".png");
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        launcher = Robolectric.buildActivity(CropImgActivity.class).setup().get();
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(200, CropImgActivity.cropped.getWidth());
        assertEquals(200, CropImgActivity.cropped.getHeight());
        assertEquals(Color.BLUE, CropImgActivity.cropped.getPixel(100, 100));
        assertEquals(EditActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theFrameButtonListsFramesAndATapLaysOneOverThePhoto() {
        click(R.id.imgframe);
        activity.hlvframe.performItemClick(null, 1, 1);
        Bitmap frame = bitmapOf(activity.findViewById(R.id.img));
        assertEquals(0xFFFFD600, frame.getPixel(5, 5));
        // The frame list must close once a frame is chosen.
        assertEquals(View.GONE, activity.hlvframe.getVisibility());
    }

    private static ColorMatrix matrixOf(View view) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) view).getColorFilter()).getColorMatrix(matrix);
        return matrix;
    }

    @Test
    public void eachThumbnailGivesThePhotoItsOwnFilter() {
        click(R.id.imgfilter);
        View photo = activity.findViewById(R.id.llimage);
        HashSet<String> filters = new HashSet<>();
        // The ids effect2 to effect12 are eleven thumbnails. Each must carry the same matrix it
        // gives the photo, and eleven distinct arrays in the set means no two share one.
        for (int i = 2; i <= 12; i++) {
            View thumbnail = activity.findViewById(activity.getResources().getIdentifier("effect" + i, "id", activity.getPackageName()));
            thumbnail.performClick();
            assertEquals(matrixOf(thumbnail), matrixOf(photo));
            filters.add(Arrays.toString(matrixOf(photo).getArray()));
        }
        assertEquals(11, filters.size());
        // effect1 must remove the filter altogether, not set an identity matrix.
        click(R.id.effect1);
        assertNull(((ImageView) photo).getColorFilter());
    }

    @Test
    public void aDragMovesThePhotoAndAPinchScalesIt() {
        View photo = activity.findViewById(R.id.llimage);
        // The touches land on mainframe yet move the photo view llimage; one move step of 30, 20
        // gives a translation of 30, 20.
        drag(activity.mainframe, 100, 100, 130, 120);
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(20, photo.getTranslationY(), 0.01);

        touch(activity.mainframe, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger joins 50 px from the first, and the two moves spread them to 100 and
        // then 150 px. Each step multiplies the scale by the span ratio: 100 / 50 gives 2, then
        // 150 / 100 gives 3.
        touch(activity.mainframe, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 150, 100);
        touch(activity.mainframe, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        touch(activity.mainframe, MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        assertEquals(3, photo.getScaleX(), 0.01);
    }

    @Test
    public void aTapAfterAScrollAddsTheStickerUnderTheFingerWithoutFillingTheFrame() {
        click(R.id.imgsticker);
        shadowOf(getMainLooper()).idle();
        // The 150 px move becomes the scroll as long as the row overhangs by that much, so the tap
        // at x 10 picks item (10 + 150) / height.
        drag(activity.hlstick, 200, 10, 50, 10);
        touch(activity.hlstick, MotionEvent.ACTION_DOWN, 10, 10);
        touch(activity.hlstick, MotionEvent.ACTION_UP, 10, 10);

        StickerImageView sticker = lastSticker();
        ImageView image = (ImageView) sticker.getChildAt(0);
        int position = (10 + 150) / activity.hlstick.getHeight();
        assertEquals((int) activity.stickers.get(position), shadowOf(image.getDrawable()).getCreatedFromResId());
        // The new sticker keeps its fixed starting size instead of stretching to the frame.
        assertTrue(sticker.getWidth() < activity.mainframe.getWidth());
    }

    @Test
    public void touchingAStickerHidesAllControlsAndATapShowsItsOwn() {
        StickerImageView first = addSticker(0);
        StickerImageView second = addSticker(1);
        // A down, move, up on the first sticker moves it 20 px right. Afterwards neither sticker
        // may show controls: the touch-down hides them and a drag clicks nothing.
        drag(first, 60, 60, 80, 70);
        assertEquals(20, first.getTranslationX(), 0.01);
        assertEquals(View.INVISIBLE, controls(first));
        assertEquals(View.INVISIBLE, controls(second));

        // Down and up at one spot make no move, so the release clicks the sticker, which must then
        // show only its own controls.
        touch(first, MotionEvent.ACTION_DOWN, 60, 60);
        touch(first, MotionEvent.ACTION_UP, 60, 60);
        assertEquals(View.VISIBLE, controls(first));
        assertEquals(View.INVISIBLE, controls(second));

        // A click on the frame itself must hide them again.
        activity.mainframe.performClick();
        assertEquals(View.INVISIBLE, controls(first));
    }

    @Test
    public void theControlsResizeAndRemoveASticker() {
        StickerImageView sticker = addSticker(0);
        int width = sticker.getWidth();
        // A down on the resize handle, then one move of 20, 10: the width grows by 20 and the
        // height by 10.
        drag(sticker.getChildAt(1), 5, 5, 25, 15);
        // Read through lastSticker so the changed layout parameters have been laid out first.
        assertEquals(width + 20, lastSticker().getWidth());
        assertEquals(width + 10, sticker.getHeight());

        // After a click on the remove handle the sticker must no longer be a child of mainframe.
        sticker.getChildAt(2).performClick();
        assertEquals(-1, activity.mainframe.indexOfChild(sticker));
    }

    // Types into TextActivity, presses Done and hands the result back
    private void addText(String typed) {
        click(R.id.imgfont);
        // The editor only records the started intent. The text screen is built from it, and its
        // result code goes back with no data, since the drawn bitmap is read from
        // TextActivity.finalBitmapText.
        Intent request = shadowOf(activity).getNextStartedActivity();
        TextActivity text = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        ((EditText) text.findViewById(R.id.edtext)).setText(typed);
        text.findViewById(R.id.done).performClick();
        shadowOf(activity).receiveResult(request, shadowOf(text).getResultCode(), null);
    }

    @Test
    public void doneDrawsTheTextAndTheEditScreenAddsItAsAStickerButNoEmptyText() {
        addText("");
        // The empty entry adds nothing, so mainframe keeps the two children it started with.
        assertEquals(2, activity.mainframe.getChildCount());
        addText("Hi");
        Bitmap drawn = TextActivity.finalBitmapText;
        // A blank bitmap of the same size and config would compare equal, so this proves that text
        // was drawn.
        assertFalse(drawn.sameAs(Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), drawn.getConfig())));
        StickerImageView text = lastSticker();
        // The sticker must show the very bitmap TextActivity drew.
        assertSame(drawn, bitmapOf(text.getChildAt(0)));
        addSticker(0);
        // Another sticker is added and everything deselected first, so the tap on the text sticker
        // must still bring back its own controls.
        activity.mainframe.performClick();
        text.performClick();
        assertEquals(View.VISIBLE, controls(text));
    }

    @Test
    public void saveWritesAJpegOfTheFrameAndOpensShareButAFailedWriteOpensNothing() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name);
        // A plain file where the folder should be makes the save fail, and then no screen may
        // open.
        folder.createNewFile();
        click(R.id.imgsave);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Deleting it lets the second save create the folder.
        folder.delete();
        addSticker(0);
        click(R.id.imgsave);
        File file = new File(Glob.savedPath);
        assertEquals(folder, file.getParentFile());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
        int width = activity.mainframe.getWidth();
        int height = activity.mainframe.getHeight();
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
        // the cyan photo, where the centred sticker's hidden control was
        int pixel = saved.getPixel(width / 2 - 44, height / 2 - 44);
        // At density 1 the sticker is a 120 px square centred in the frame, and its top-left
        // handle spans 60 to 28 px up and left of centre, so 44 falls inside it. JPEG does not
        // keep exact colours, hence the thresholds around cyan.
        assertTrue(Color.red(pixel) < 30 && Color.green(pixel) > 225);
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareShowsTheSavedPhotoAndSendsItsJpeg() {
        click(R.id.imgsave);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The share screen must show the same bitmap instance the save produced.
        assertSame(EditActivity.bmpFinalSave, bitmapOf(share.findViewById(R.id.imgshow)));

        share.findViewById(R.id.share).performClick();
        // The started intent is the chooser, with the send intent carried inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(Glob.savedPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theFacebookAdIsTriedAfterEachResumeUntilOneIsDismissed() {
        // After setup the editor has a task posted on its handler. Four seconds of looper time let
        // it run, and a pause and resume afterwards must leave nothing posted.
        assertTrue(activity.handler.hasCallbacks(activity.runnable));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        controller.pause().resume();
        assertFalse(activity.handler.hasCallbacks(activity.runnable));
    }
}
