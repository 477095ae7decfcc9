/*
 * Builds a photo composition on one full-screen screen. The cropped photo from
 * CropImgActivity.cropped goes into llimage, where effects are applied. A frame bitmap decoded
 * from the "carframe" asset folder is shown in img. Stickers and text bitmaps are added to
 * mainframe as StickerImageView children. Their ids are kept in stickerviewId so removeBorder can
 * hide every sticker's controls before another tool runs or the layout is saved. Saving renders
 * mainframe to a JPEG on external storage and opens ShareActivity. Facebook and AdMob
 * interstitials are loaded alongside this flow.
 */
package jalmevik.carphotoframe;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import jalmevik.carphotoframe.Adapter.DemoStickerView;
import jalmevik.carphotoframe.Adapter.FrameAdapter;
import jalmevik.carphotoframe.Adapter.StickerAdapter;
import jalmevik.carphotoframe.Adapter.StickerImageView;
import jalmevik.carphotoframe.Model.Effects;
import jalmevik.carphotoframe.Model.Glob;
import jalmevik.carphotoframe.MyTouch.HorizontalListView;
import jalmevik.carphotoframe.MyTouch.MultiTouchListener;
import jalmevik.carphotoframe.Text.TextActivity;

public class EditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the frame bitmap chosen from the frame list.
     */
    private ImageView img;
    private ImageView imgsave, imgfont, imgsticker, imgframe, imgfilter;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private InterstitialAd interstitialAdFB;

    private HorizontalScrollView hsl;
    private ImageView effect1, effect2, effect3, effect4, effect5, effect6, effect7, effect8,
            effect9, effect10, effect11, effect12;

    /**
     * Static, so these bitmaps outlive this instance: frame is the last decoded asset frame, and
     * bmpFinalSave is the last rendered composition, set just before ShareActivity is started.
     */
    public static Bitmap frame, bmpFinalSave;

    /**
     * Holds the cropped photo and is the target of every effect button in onClick.
     */
    private ImageView llimage;

    FrameLayout mainframe;

    HorizontalListView hlvframe, hlstick;

    /**
     * Request code for TextActivity, matched in onActivityResult.
     */
    private static final int REQ_TEXT = 2;

    private StickerImageView sticker;

    /**
     * Only the most recently added sticker's id and drawable are kept here; earlier ids live in
     * stickerviewId.
     */
    private int view_id, stickerid;

    /**
     * Frames holds asset-relative paths usable with AssetManager.open, stickers holds drawable
     * ids, and stickerviewId gets one entry per sticker or text view added.
     */
    ArrayList<String> Frames = new ArrayList<>();
    ArrayList<Integer> stickers = new ArrayList<>();
    ArrayList<Integer> stickerviewId = new ArrayList<>();

    /**
     * Becomes true after the first Facebook interstitial is closed, which stops onResume from
     * scheduling further show attempts.
     */
    private boolean fbAdDismissed = false;

    Handler handler = new Handler();

    /**
     * Posted from onResume and removed in onPause and on ad dismissal, so it fires only while the
     * screen stays resumed for the full delay.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            showFBInterstitial();

        }
    };

    /**
     * Creates a fresh Facebook interstitial on every call (every resume) and starts loading it;
     * the listener only reacts to dismissal.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this,
                getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads so a later show has an ad, cancels any still-pending show, then marks
                // the first dismissal.
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
                fbAdDismissed = true;
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        // If the ad is still loading when the 4000 ms delay ends, this attempt does nothing, and
        // no retry happens until the next resume.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadFBInterstitialAd();
        // Until the first Facebook interstitial is dismissed, every resume schedules one delayed
        // attempt to show it, 4000 ms later.
        if (!fbAdDismissed) {
            handler.postDelayed(runnable, 4000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a pending show from firing while the screen is not in the foreground.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // The AdMob ad is created and loaded once here; later loads come from its close listener.
        mInterstitialAdMob = createAdmobAd();
        loadAdmobAd();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // bind must run first because it looks up hlvframe and hlstick; setsticker and listFrames
        // then fill the lists the adapters receive.
        bind();
        setsticker();
        listFrames("carframe");

        // listFrames replaces Frames with a new list, so the adapter has to be built after that
        // call to see the paths.
        FrameAdapter adapter = new FrameAdapter(this, Frames);
        hlvframe.setAdapter(adapter);

        hlvframe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AssetManager assetManager = getAssets();
                // The position indexes Frames, so item i opens the asset path at that index; on
                // IOException frame keeps its previous value and img shows that one.
                try (InputStream in = assetManager.open(Frames.get(i))) {
                    frame = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                img.setImageBitmap(frame);
                // Picking a frame closes the frame panel.
                hlvframe.setVisibility(View.GONE);
            }
        });

        StickerAdapter SAdapter = new StickerAdapter(this, stickers);
        hlstick.setAdapter(SAdapter);
        hlstick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Each tap creates a new sticker view, so tapping the same item twice adds two
                // stickers.
                sticker = new StickerImageView(EditActivity.this, onTouchSticker);
                stickerid = stickers.get(pos);
                sticker.setImageResource(stickerid);

                // Negative ids are flipped, for example -5 becomes 5, so setId receives a
                // non-negative value.
                view_id = new Random().nextInt();
                if (view_id < 0) {
                    // Integer.MIN_VALUE stays negative: its negation overflows to itself.
                    view_id = -view_id;
                }
                sticker.setId(view_id);
                // Recording the id lets removeBorder find this sticker later through mainframe.
                stickerviewId.add(view_id);
                // Tapping a sticker shows its controls again after removeBorder has hidden them.
                sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StickerImageView) view).setControlItemsHidden(false);
                    }
                });
                // Each new sticker is added after the existing children of mainframe, so it draws
                // above them.
                mainframe.addView(sticker);
            }
        });
    }

    /**
     * Appends 32 drawable ids in list order, which is also the order the sticker adapter shows
     * them in; magic_9 appears at both index 19 and index 31.
     */
    private void setsticker() {
        stickers.add(R.drawable.romantic_3);
        stickers.add(R.drawable.emoji_fannt72);
        stickers.add(R.drawable.emoji_fannt73);
        stickers.add(R.drawable.emoji_fannt75);
        stickers.add(R.drawable.emoji_fannt77);
        stickers.add(R.drawable.emoji_fannt79);
        stickers.add(R.drawable.emoji_fannt52);
        stickers.add(R.drawable.emoji_fannt53);
        stickers.add(R.drawable.emoji_fannt55);
        stickers.add(R.drawable.emoji_fannt59);
        stickers.add(R.drawable.emoji_fannt60);
        stickers.add(R.drawable.emoji_fannt61);
        stickers.add(R.drawable.emoji_fannt62);
        stickers.add(R.drawable.emoji_fannt63);
        stickers.add(R.drawable.emoji_fannt64);
        stickers.add(R.drawable.emoji_fannt65);
        stickers.add(R.drawable.emoji_fannt66);
        stickers.add(R.drawable.emoji_fannt68);
        stickers.add(R.drawable.emoji_fannt67);
        stickers.add(R.drawable.magic_9);
        stickers.add(R.drawable.magic_10);
        stickers.add(R.drawable.magic_11);
        stickers.add(R.drawable.magic_12);
        stickers.add(R.drawable.magic_13);
        stickers.add(R.drawable.magic_14);
        stickers.add(R.drawable.magic_15);
        stickers.add(R.drawable.magic_16);
        stickers.add(R.drawable.magic_17);
        stickers.add(R.drawable.magic_18);
        stickers.add(R.drawable.magic_19);
        stickers.add(R.drawable.magic_20);
        stickers.add(R.drawable.magic_9);

    }

    /**
     * For a folder "carframe" holding a.png and b.png, this produces "carframe/a.png" and
     * "carframe/b.png". If listing fails, Frames stays the new empty list.
     */
    private void listFrames(String dir_frame) {
        Frames = new ArrayList<String>();
        AssetManager am = getResources().getAssets();
        String fileList[] = new String[0];
        try {
            fileList = am.list(dir_frame);
            if (fileList != null) {
                for (int i = 0; i < fileList.length; ++i) {
                    Frames.add(dir_frame + "/" + fileList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view, registers this activity as the click listener, and previews each effect
     * on its own thumbnail.
     */
    private void bind() {
        imgsave = (ImageView) findViewById(R.id.imgsave);
        imgsave.setOnClickListener(this);

        mainframe = (FrameLayout) findViewById(R.id.mainframe);
        mainframe.setOnClickListener(this);

        imgfont = (ImageView) findViewById(R.id.imgfont);
        imgfont.setOnClickListener(this);

        hlstick = (HorizontalListView) findViewById(R.id.hlstick);

        imgsticker = (ImageView) findViewById(R.id.imgsticker);
        imgsticker.setOnClickListener(this);

        llimage = (ImageView) findViewById(R.id.llimage);
        // Reads the static bitmap set by CropImgActivity, so that screen has to fill it before
        // this one is created.
        llimage.setImageBitmap(CropImgActivity.cropped);
        llimage.setOnTouchListener(new MultiTouchListener());

        img = (ImageView) findViewById(R.id.img);

        hlvframe = (HorizontalListView) findViewById(R.id.hlvframe);

        imgframe = (ImageView) findViewById(R.id.imgframe);
        imgframe.setOnClickListener(this);

        imgfilter = (ImageView) findViewById(R.id.imgfilter);
        imgfilter.setOnClickListener(this);
        hsl = (HorizontalScrollView) findViewById(R.id.hsl);
        hsl.setOnClickListener(this);

        effect1 = (ImageView) findViewById(R.id.effect1);
        effect1.setOnClickListener(this);
        effect2 = (ImageView) findViewById(R.id.effect2);
        effect2.setOnClickListener(this);
        effect3 = (ImageView) findViewById(R.id.effect3);
        effect3.setOnClickListener(this);
        effect4 = (ImageView) findViewById(R.id.effect4);
        effect4.setOnClickListener(this);
        effect5 = (ImageView) findViewById(R.id.effect5);
        effect5.setOnClickListener(this);
        effect6 = (ImageView) findViewById(R.id.effect6);
        effect6.setOnClickListener(this);
        effect7 = (ImageView) findViewById(R.id.effect7);
        effect7.setOnClickListener(this);
        effect8 = (ImageView) findViewById(R.id.effect8);
        effect8.setOnClickListener(this);
        effect9 = (ImageView) findViewById(R.id.effect9);
        effect9.setOnClickListener(this);
        effect10 = (ImageView) findViewById(R.id.effect10);
        effect10.setOnClickListener(this);
        effect11 = (ImageView) findViewById(R.id.effect11);
        effect11.setOnClickListener(this);
        effect12 = (ImageView) findViewById(R.id.effect12);
        effect12.setOnClickListener(this);

        // Each thumbnail previews the same effect that onClick applies to llimage for its id. The
        // numbering skips some effects (effect5 uses applyEffect6), so both mappings must change
        // together.
        Effects.applyEffectNone(effect1);
        Effects.applyEffect1(effect2);
        Effects.applyEffect2(effect3);
        Effects.applyEffect3(effect4);
        Effects.applyEffect6(effect5);
        Effects.applyEffect7(effect6);
        Effects.applyEffect8(effect7);
        Effects.applyEffect9(effect8);
        Effects.applyEffect10(effect9);
        Effects.applyEffect11(effect10);
        Effects.applyEffect14(effect11);
        Effects.applyEffect15(effect12);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQ_TEXT is handled, and only a RESULT_OK result adds a text sticker.
        switch (requestCode) {
            case REQ_TEXT:
                if (resultCode == RESULT_OK) {
                    addtext();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any touch on a sticker first clears the controls of all stickers.
     */
    private DemoStickerView.OnTouchSticker onTouchSticker = new DemoStickerView.OnTouchSticker() {
        @Override
        public void onTouchedSticker() {
            removeBorder();
        }
    };

    /**
     * Follows the same steps as adding a picture sticker, but uses the static bitmap left by
     * TextActivity.finalBitmapText.
     */
    private void addtext() {
        sticker = new StickerImageView(EditActivity.this, onTouchSticker);
        sticker.setImageBitmap(TextActivity.finalBitmapText);

        view_id = new Random().nextInt();
        if (view_id < 0) {
            view_id = -view_id;
        }
        sticker.setId(view_id);
        stickerviewId.add(view_id);
        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StickerImageView) view).setControlItemsHidden(false);
            }
        });
        mainframe.addView(sticker);

    }

    /**
     * Looks up each recorded id inside mainframe; an id whose view is no longer there yields null,
     * fails the instanceof check and is skipped.
     */
    private void removeBorder() {
        for (int i = 0; i < stickerviewId.size(); i++) {
            View stickerview = mainframe.findViewById(stickerviewId.get(i));
            if (stickerview instanceof StickerImageView) {
                ((StickerImageView) stickerview).setControlItemsHidden(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Effect buttons only change llimage, the tool buttons show at most one of the three
        // panels, and save and background taps clear sticker controls.
        switch (v.getId()) {

            case R.id.effect1:
                Effects.applyEffectNone(llimage);
                break;
            case R.id.effect2:
                Effects.applyEffect1(llimage);
                break;
            case R.id.effect3:
                Effects.applyEffect2(llimage);
                break;
            case R.id.effect4:
                Effects.applyEffect3(llimage);
                break;
            case R.id.effect5:
                Effects.applyEffect6(llimage);
                break;
            case R.id.effect6:
                Effects.applyEffect7(llimage);
                break;
            case R.id.effect7:
                Effects.applyEffect8(llimage);
                break;
            case R.id.effect8:
                Effects.applyEffect9(llimage);
                break;
            case R.id.effect9:
                Effects.applyEffect10(llimage);
                break;
            case R.id.effect10:
                Effects.applyEffect11(llimage);
                break;
            case R.id.effect11:
                Effects.applyEffect14(llimage);
                break;
            case R.id.effect12:
                Effects.applyEffect15(llimage);
                break;

            // Hides the panels and sticker controls before opening TextActivity; the new text
            // arrives later through onActivityResult.
            case R.id.imgfont:
                hlstick.setVisibility(View.GONE);
                hsl.setVisibility(View.GONE);
                hlvframe.setVisibility(View.GONE);
                removeBorder();
                Intent txt = new Intent(this, TextActivity.class);
                startActivityForResult(txt, REQ_TEXT);
                break;
            // Shows only the sticker list.
            case R.id.imgsticker:
                removeBorder();
                hlstick.setVisibility(View.VISIBLE);
                hsl.setVisibility(View.GONE);
                hlvframe.setVisibility(View.GONE);
                break;
            // Shows only the frame list.
            case R.id.imgframe:
                hlvframe.setVisibility(View.VISIBLE);
                hsl.setVisibility(View.GONE);
                hlstick.setVisibility(View.GONE);
                break;
            // Shows only the effect strip.
            case R.id.imgfilter:
                hsl.setVisibility(View.VISIBLE);
                hlvframe.setVisibility(View.GONE);
                hlstick.setVisibility(View.GONE);
                break;
            // Controls and panels are hidden before rendering so they are not captured in the
            // saved image.
            case R.id.imgsave:
                removeBorder();
                hlstick.setVisibility(View.GONE);
                hsl.setVisibility(View.GONE);
                hlvframe.setVisibility(View.GONE);
                bmpFinalSave = getbitmap(mainframe);
                // ShareActivity opens only when the file was written; the AdMob show attempt runs
                // either way.
                if (saveImage(bmpFinalSave)) {
                    startActivity(new Intent(EditActivity.this, ShareActivity.class));
                }
                showAdmobInterstitial();
                break;
            // Tapping the empty background deselects every sticker.
            case R.id.mainframe:
                removeBorder();
                break;
        }

    }

    /**
     * Draws the view and its children into a bitmap of the view's current size. For example, 1080
     * by 1440 at 4 bytes per ARGB_8888 pixel takes 6,220,800 bytes. A zero width or height makes
     * createBitmap throw IllegalArgumentException.
     */
    private Bitmap getbitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    private boolean saveImage(Bitmap bmp) {
        Log.v("TAG", "saveImageInCache is called");
        // The folder sits under the external storage root; mkdirs does nothing if it already
        // exists.
        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        dir.mkdirs();
        // The name has one-second resolution, so two saves in the same second share a file name
        // and the later one overwrites the earlier.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String FileName = ts + ".jpeg";
        final File file = new File(dir, FileName);
        // Only used for the log line below.
        String _uri = "file://" + filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + FileName;
        // This holds the plain file path until the asynchronous scan callback replaces it with the
        // scanned path and fills Glob.savedUri.
        Glob.savedPath = filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + FileName;
        Log.d("cache uri=", _uri);
        try {
            OutputStream out = new FileOutputStream(file);
            // Full-quality JPEG; any exception from writing or closing is caught below and makes
            // the method return false.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Asks the media scanner to index the new file so it shows up in gallery apps.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            // The scan finishes asynchronously, so Glob.savedUri may still be unset when
            // ShareActivity starts.
            MediaScannerConnection.scanFile(EditActivity.this, new String[]{
                            Glob.savedPath},
                    null, new MediaScannerConnection.MediaScannerConnectionClient() {

                        public void onMediaScannerConnected() {

                        }

                        public void onScanCompleted(String path, Uri uri) {
                            Glob.savedPath = path;
                            Glob.savedUri = uri;
                        }

                    });
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Builds the AdMob interstitial; the close listener reloads it so the next save can show a
     * fresh ad.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobAd() {
        com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });

        return interstitial;

    }

    /**
     * Each call sends a new default ad request.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        // Shows the ad only if it has finished loading; otherwise the save continues without an
        // ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

}
