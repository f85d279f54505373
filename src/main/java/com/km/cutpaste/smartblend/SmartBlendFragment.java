/*
 * Runs a blend editor in which a background picture fills a StickerView and one semi-transparent
 * pasted picture, a BlendItem, sits over it. The background path comes from the activity intent
 * and is decoded off the main thread. That decode also sets canvasRect, the on-screen box that
 * every later sticker is scaled and placed against, and an optional cut-out from the same intent
 * becomes the first sticker. Later pictures arrive through onActivityResult or loadPastedImage and
 * replace the current sticker, whose alpha follows the opacity seek bar. Touch callbacks from the
 * StickerView drive selection and blend effects, and saveCollage renders the view to a bitmap,
 * saves it and opens the share screen.
 */
package com.km.cutpaste.smartblend;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.CompositeGalleryScreen;
import com.km.cutpaste.ShareActivity;
import com.km.cutpaste.stickerview.TouchHandler;
import com.km.cutpaste.util.R;

import app.image.ImageUtils;
import app.ui.ProcessDialog;
import app.image.ImageSaveTask;
import app.image.loader.BitmapDecoder;
import app.image.loader.ImageLoader;
import effect.BlendEffects;
import effect.Direction;
import sticker.ImageScaler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as listener for both the StickerView's touches and the save task's result; the host
 * activity must implement EditorListener.
 */
public class SmartBlendFragment extends Fragment implements ImageSaveTask.ImageSavedListener, StickerView.StickerListener {
    private View mainView;
    /**
     * The host activity, cast in onCreateView; the paste button and its label call it to ask for a
     * new picture.
     */
    private EditorListener listener;
    /**
     * When true, a gallery pick (request code 100) is first sent through the cut-out screen; when
     * false, the pick is not loaded at all.
     */
    boolean autoCut = true;
    /**
     * The one sticker the opacity seek bar acts on; each newly loaded picture removes the previous
     * one and takes its place.
     */
    private BlendItem currentSticker = null;
    /**
     * Created in CollageLoadTask.onPreExecute and dismissed in its onPostExecute; loadBackground
     * uses a separate dialog of its own.
     */
    public ProcessDialog progressHelper;
    public ImageLoader imageLoader;
    /**
     * The three tasks are kept so that onDetach can cancel them.
     */
    private AsyncTask<String, Integer, Bitmap> loadTask;
    private CollageLoadTask collageTask;
    private ImageSaveTask saveTask;
    /**
     * stickerRect is the last decoded sticker bitmap's own rectangle from (0,0); stickerBounds is
     * that rectangle fitted into canvasRect and is handed to StickerView.loadImages as the
     * placement.
     */
    private RectF stickerRect = new RectF(), stickerBounds;
    private RectF canvasRect = new RectF(); // bounds of the background image on screen
    private StickerView stickerView;
    private LinearLayout seekBarLayout, bottomLayout;
    /**
     * Optional cut-out image path from the launching intent, loaded as the first sticker once the
     * background is ready.
     */
    private String cutPath = null;
    /**
     * Its progress, 0 to 255, is the alpha given to the current sticker.
     */
    private VerticalSeekBar opacitySeekBar;
    /**
     * Display size in pixels, read once in onCreateView; it bounds the decode size in
     * loadPastedImage.
     */
    private Point screenSize = new Point();
    /**
     * The object last touched on the StickerView, or null; clearStickerSelection re-marks it as
     * the only selected item.
     */
    private Object selectedSticker;

    /**
     * Paths for CollageLoadTask, set by onActivityResult just before the task starts; a null list
     * makes the task skip decoding.
     */
    ArrayList<String> imagePaths;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smartblend, container, false);

        mainView = view.findViewById(R.id.layout_main);

        // Throws ClassCastException if the host activity does not implement EditorListener.
        this.listener = (EditorListener) getActivity();
        WindowManager w = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        screenSize.x = d.getWidth();
        screenSize.y = d.getHeight();

        return view;
    }

    /**
     * Replaces the current sticker with the picture at path. Relies on canvasRect from
     * loadBackground: the bitmap is shrunk if it is wider or taller than that box, and its
     * placement is the largest rectangle of its own shape centred inside it. An empty path or a
     * failed decode leaves the view unchanged.
     */
    public void loadPastedImage(String path) {
        Bitmap bmp = null;
        // Decoder bounded by the screen size read in onCreateView.
        BitmapDecoder decoder = new BitmapDecoder(getActivity(), screenSize.x, screenSize.y);

        if (!TextUtils.isEmpty(path)) {
            bmp = decoder.load(path, true);

            if (bmp != null) {

                if (currentSticker != null)
                    stickerView.removeImage(currentSticker);

                // Example: with canvasRect 1080x810 and a 1200x900 bitmap, the FIT target is
                // 864x648, which is 80% of each side, with the width truncated to int before
                // multiplying.
                if (bmp.getWidth() > canvasRect.width() || bmp.getHeight() > canvasRect.height()) {
                    bmp = ImageScaler.scaleBitmap(
                            bmp,
                            (int) ((int) canvasRect.width() * 0.8f),
                            (int) ((int) canvasRect.height() * 0.8f),
                            ImageScaler.ScaleMode.FIT
                    );
                }

                stickerView.reset();

                currentSticker = new BlendItem(bmp, getResources());
                currentSticker.setBorderColor(Color.parseColor("#ffffff"));
                currentSticker.setSelected(true);
                // Icons drawn on the sticker's left and right handles.
                currentSticker.setLeftHandleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip_vertical));
                currentSticker.setRightHandleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_flip_horizontal));
                // Starts at the slider's current value, so the new sticker matches what the user
                // last chose.
                currentSticker.setAlpha(opacitySeekBar.getProgress());
                stickerView.addImage(currentSticker);

                // setup bounds
                stickerRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                Matrix mapMatrix = new Matrix(); // bounds mapping matrix
                // ScaleToFit.CENTER scales uniformly by the smaller of the two ratios and centres
                // the result. Example: a 400x200 bitmap into canvasRect (0,555)-(1080,1365) scales
                // by min(2.7, 4.05)=2.7 to 1080x540 and lands at (0,690)-(1080,1230).
                mapMatrix.setRectToRect(stickerRect, canvasRect, Matrix.ScaleToFit.CENTER);
                stickerBounds = new RectF(stickerRect);
                mapMatrix.mapRect(stickerBounds);

                // The computed bounds tell the StickerView where to place the sticker.
                stickerView.loadImages(getActivity(), false, stickerBounds);
                stickerView.invalidate();
            }
        }
    }

    // Deselects all stickers, then selects the touched one if there is one.
    public void clearStickerSelection() {
        // selectedSticker is set by onStickerTouch and nulled by saveCollage before a capture.
        if (selectedSticker != null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof BlendItem) {
                    ((BlendItem) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }
            if (selectedSticker instanceof BlendItem) {
                ((BlendItem) selectedSticker).setSelected(true);
                stickerView.invalidate();
            }
        } else {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof BlendItem) {
                    ((BlendItem) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because it finds stickerView, which the background task's
        // result writes to.
        initViews();

        View v = getView();

        String path = null;

        // The launching intent supplies both the background path ("url") and an optional cut-out
        // path ("cutPath").
        Intent intent = getActivity().getIntent();

        if (intent != null) {
            try {
                path = intent.getStringExtra("url");
                cutPath = intent.getStringExtra("cutPath");
                // Only starts the decode. Its result is delivered later on the main thread, after
                // this method has finished, so the seek bar set up below is ready when
                // onPostExecute reads its progress.
                loadBackground(path);
            } catch (Exception e) {
                // Any failure while reading the intent or starting the load closes the whole
                // activity.
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(getActivity(), getString(R.string.unable_to_load), Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
        }
        seekBarLayout = v.findViewById(R.id.layout_seekbar);
        opacitySeekBar = v.findViewById(R.id.seekBarOpacity);
        // Range 0 to 255 with a starting value of 100; the progress is passed unchanged to
        // BlendItem.setAlpha.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignored until a sticker exists; otherwise it marks the work as unsaved and
                // redraws with the new alpha.
                if (currentSticker != null) {
                    stickerView.setSaved(false);
                    currentSticker.setAlpha(progress);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void initViews() {
        // Reads its views through getView(), so it can only run once onCreateView has returned.
        View mainView = getView();

        // Thumbnail loader at 150x150, released in onDestroy.
        imageLoader = new ImageLoader(getActivity(), 150, 150);
        stickerView = mainView.findViewById(R.id.sticker);
        stickerView.setOnActionListener(this);
        bottomLayout = mainView.findViewById(R.id.layoutBottom);
        FloatingActionButton imageButtonIcPaste = mainView.findViewById(R.id.imageButtonIcPaste);
        FloatingActionButton imageButtonLayerBlend = mainView.findViewById(R.id.layoutBlend);
        TextView txt_paste = mainView.findViewById(R.id.txt_paste);
        TextView txt_blend = mainView.findViewById(R.id.txt_blend);
        // The paste button and its label do the same thing: hide the bottom bar and ask the host
        // for a picture. showBottomLayout brings the bar back.
        imageButtonIcPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomLayout.setVisibility(View.GONE);
                listener.onBlendRequested();
            }
        });

        // The blend button and its label both toggle the opacity panel. INVISIBLE keeps its space
        // in the layout, and isShown is also false while any parent is hidden.
        imageButtonLayerBlend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.INVISIBLE);
                } else
                    seekBarLayout.setVisibility(View.VISIBLE);
            }
        });
        txt_blend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.INVISIBLE);
                } else
                    seekBarLayout.setVisibility(View.VISIBLE);
            }
        });
        txt_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomLayout.setVisibility(View.GONE);
                listener.onBlendRequested();
            }
        });
    }

    /**
     * Decodes a file at a power-of-two sample size near the smaller screen side and turns it
     * upright by its EXIF orientation. Throws FileNotFoundException if the file cannot be opened,
     * while an unreadable EXIF block only means no rotation. Called both on the main thread and
     * from background tasks.
     */
    private Bitmap decodeScaledBitmap(String path) throws FileNotFoundException {
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = defaultDisplay.getWidth();
        int screenHeight = defaultDisplay.getHeight();

        File file = new File(path);

        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight without allocating pixels. A second
        // stream is opened for the real decode because this one is consumed.
        o.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(file);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            ImageUtils.closeQuietly(boundsStream);
        }
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; any other tag leaves orientation at 0.
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                orientation = 90;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                orientation = 180;
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                orientation = 270;
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Find the sample size
        int scale = 1;
        // The target is the smaller of the two screen sides.
        int requiredSize = (screenWidth < screenHeight) ? screenWidth : screenHeight;

        int widthTmp = o.outWidth, heightTmp = o.outHeight;
        // Halves while both halves would still reach requiredSize. Example: a 4000x3000 file on a
        // 1080x1920 screen passes at 2000x1500 but not at 1000x750, so scale is 2. A failed bounds
        // pass leaves outWidth at -1, and the loop stops at once with scale 1.
        while (true) {
            if (widthTmp / 2 < requiredSize || heightTmp / 2 < requiredSize) {
                break;
            }
            widthTmp /= 2;
            heightTmp /= 2;
            scale *= 2;
        }

        // Decode bitmap with inSampleSize set
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // A sample size of 2 yields about half of each side, a quarter of the pixels.
        o2.inSampleSize = scale;

        FileInputStream decodeStream = new FileInputStream(file);
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(decodeStream, null, o2);
        } finally {
            ImageUtils.closeQuietly(decodeStream);
        }
        // The rotated copy replaces the decoded bitmap, which is recycled to free its pixels at
        // once. Sampling used the unrotated size, and the loop checks both sides, so rotation does
        // not change the chosen scale.
        if (orientation != 0) {
            Matrix mat = new Matrix();
            mat.postRotate(orientation);
            Bitmap bmp1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
            bmp.recycle();
            bmp = bmp1;
        }
        return bmp;
    }

    /**
     * Decodes the background off the main thread, then on the main thread sets it on the view,
     * computes canvasRect and loads the optional cut-out as the first sticker.
     */
    private void loadBackground(String url) {

        loadTask = new AsyncTask<String, Integer, Bitmap>() {
            // A dialog local to this task, separate from the fragment field of the same name.
            ProcessDialog progressHelper;

            @Override
            protected void onPreExecute() {
                progressHelper = new ProcessDialog(getActivity());
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bitmap = null;

                // Any decode error is recorded and becomes a null result.
                try {
                    // decode at scale
                    bitmap = decodeScaledBitmap(params[0]);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (progressHelper != null) {
                    progressHelper.dismiss();
                }

                if (result != null) {
                    stickerView.setBackgroundBitmap(result);
                    stickerView.invalidate();
                    float actualCanvasRatio = (float) result.getWidth() / (float) result.getHeight(); // eg. 800 X 600; ratio = 1.33
                    float canvasWidth, canvasHeight;
                    // Fits the image to the view width first; here canvasWidth carries the fitted
                    // height and canvasHeight the fitted width. Example: an 800x600 image in a
                    // 1080x1920 view gives 810 and 1080, centred vertically with top
                    // (1920-810)/2=555.
                    canvasWidth = (float) stickerView.getWidth() / actualCanvasRatio;
                    canvasHeight = stickerView.getWidth();

                    RectF canvasRect = new RectF();
                    canvasRect.top = (stickerView.getHeight() - canvasWidth) / 2f;
                    canvasRect.bottom = (stickerView.getHeight() - canvasWidth) / 2f;
                    // If the width fit is taller than the view, it fits to the height instead and
                    // centres horizontally. Example: 600x1200 in 1080x1920 gives 2160 > 1920, so
                    // the box becomes 960 wide with left (1080-960)/2=60 and top 0.
                    if (canvasWidth > stickerView.getHeight() * 1f) {
                        canvasWidth = (float) stickerView.getHeight();
                        canvasHeight = (float) stickerView.getHeight() * 1f * actualCanvasRatio;
                        canvasRect.left = (stickerView.getWidth() - canvasHeight) / 2f;
                        canvasRect.right = (stickerView.getWidth() - canvasHeight) / 2f;
                        canvasRect.top = 0;
                        canvasRect.bottom = 0;
                    }
                    // Only left and top of the local rect are used, and the right and bottom edges
                    // come from adding the fitted sizes: (0,555)-(1080,1365) and
                    // (60,0)-(1020,1920) for the examples above. The view must already be
                    // measured, since a zero width gives an empty box.
                    SmartBlendFragment.this.canvasRect.set(canvasRect.left, canvasRect.top, canvasRect.left + canvasHeight, canvasRect.top + canvasWidth);


                    Bitmap bmp = null;

                    // The cut-out is decoded here on the main thread; a missing file only means
                    // there is no first sticker.
                    if (cutPath != null && !TextUtils.isEmpty(cutPath)) {
                        try {
                            bmp = decodeScaledBitmap(cutPath);
                        } catch (FileNotFoundException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    if (bmp != null) {


                        // The same 80% shrink as in loadPastedImage.
                        if (bmp.getWidth() > SmartBlendFragment.this.canvasRect.width() || bmp.getHeight() > SmartBlendFragment.this.canvasRect.height()) {
                            bmp = ImageScaler.scaleBitmap(
                                    bmp,
                                    (int) ((int) SmartBlendFragment.this.canvasRect.width() * 0.8f),
                                    (int) ((int) SmartBlendFragment.this.canvasRect.height() * 0.8f),
                                    ImageScaler.ScaleMode.FIT
                            );
                        }
                        BlendItem sticker = new BlendItem(bmp, getResources());

                        // setup bounds
                        stickerRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());

                        Matrix mapMatrix = new Matrix(); // bounds mapping matrix
                        mapMatrix.setRectToRect(stickerRect, SmartBlendFragment.this.canvasRect, Matrix.ScaleToFit.CENTER);
                        stickerBounds = new RectF(stickerRect);
                        mapMatrix.mapRect(stickerBounds);

                        // Reset, add, then loadImages with the fitted bounds, the same order
                        // CollageLoadTask uses.
                        stickerView.reset();

                        stickerView.addImage(sticker);
                        stickerView.loadImages(getActivity(), false, stickerBounds);
                        stickerView.removeImage(currentSticker);
                        currentSticker = sticker;
                        // Takes the slider's value, which onActivityCreated has already set up by
                        // the time this runs.
                        currentSticker.setAlpha(opacitySeekBar.getProgress());
                        stickerView.invalidate();
                    }
                } else {
                    // Without a background there is nothing to edit, so the activity closes.
                    Toast.makeText(getActivity(), getString(R.string.unable_to_load), Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            }
        }.execute(url);
    }

    /**
     * Asks for storage write access under request code 0, which onRequestPermissionsResult
     * matches. Only the request is made: saveCollage is not run again when the answer arrives, so
     * the user has to save again.
     */
    private void requestWritePermission() {
        Log.i("CreateCollageScreen", "Write permission has NOT been granted. Requesting permission.");

        // This is true after an earlier refusal without "don't ask again"; in that case the
        // request waits for the snackbar action.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Log.i("CreateCollageScreen", "Displaying permission rationale to provide additional context.");

            Snackbar.make(mainView, R.string.permission_rationale_write,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.done, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        }
                    })
                    .show();
        } else {
            // Write permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }

    /**
     * Handles request code 100 from openGallery, 20 from the cut-out screen, and 30. For 20 and
     * 30, a single "path" extra or an "image_list" extra becomes imagePaths and starts
     * CollageLoadTask. Any exception is recorded and swallowed, and the base class is always
     * called afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Activity activity = getActivity();

            if (resultCode == Activity.RESULT_OK) {


                // For a single path, "open advance selector_btn_edit" false loads it and true
                // loads nothing here; onPasteRequested is called in both cases.
                if (requestCode == 20) {
                    imagePaths = new ArrayList<>();

                    String path = data.getStringExtra("path");
                    boolean advance = data.getBooleanExtra("open advance selector_btn_edit", false);
                    if (path != null) {
                        if (!advance) {
                            imagePaths.add(path);
                            if (imagePaths != null) {
                                collageTask = new CollageLoadTask();
                                collageTask.execute();
                            }
                        }
                        listener.onPasteRequested();
                    } else {
                        imagePaths = data.getStringArrayListExtra("image_list");
                        if (imagePaths != null) {
                            collageTask = new CollageLoadTask();
                            collageTask.execute();
                        }
                    }

                } else if (requestCode == 30) {
                    imagePaths = new ArrayList<>();
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        imagePaths.add(path);
                        if (imagePaths != null) {
                            collageTask = new CollageLoadTask();
                            collageTask.execute();
                        }
                    } else {
                        imagePaths = data.getStringArrayListExtra("image_list");


                        if (imagePaths != null) {
                            collageTask = new CollageLoadTask();
                            collageTask.execute();
                        }
                    }


                } else if (requestCode == 100) {
                    // A fresh empty list; this branch does not load anything itself.
                    imagePaths = new ArrayList<>();
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        // A picked image is sent to AICutActivityInPaint only while autoCut is set. Its
                        // result comes back under code 20, and a "licence" extra is passed on if
                        // present.
                        if (autoCut) {
                            Intent intent = new Intent(getActivity(), AICutActivityInPaint.class);
                            intent.putExtra("result_return", true);
                            intent.putExtra("isCutForPaste", true);
                            intent.putExtra("url", path);
                            if (data.getStringExtra("licence") != null)
                                intent.putExtra("licence", data.getStringExtra("licence"));

                            startActivityForResult(intent, 20);
                        }
                    }
                }
            } else {
                // Any non-OK result marks the host activity as cancelled, whatever the request
                // code.
                activity.setResult(Activity.RESULT_CANCELED);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Decodes every path in imagePaths in the background but keeps only the last one's sticker and
     * bounds, because each pass overwrites them. onPostExecute then makes that sticker the current
     * one. Returns 0 after any exception, otherwise 1.
     */
    private class CollageLoadTask extends AsyncTask<Void, Void, Integer> {
        int opacity;
        BlendItem sticker;


        @Override
        protected void onPreExecute() {
            // Uses the fragment's progressHelper field. The seek bar is read here because views
            // may only be touched on the main thread.
            progressHelper = new ProcessDialog(getActivity());
            progressHelper.setMessage(getString(R.string.progress_title));
            opacity = opacitySeekBar.getProgress();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // A null list skips decoding and reports success.
            if (imagePaths == null)
                return 1;

            try {
                Bitmap bmp = null;

                // decode each selected image and compute its bounds
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (i < imagePaths.size()) {
                        bmp = decodeScaledBitmap(imagePaths.get(i));
                    } else {
                        bmp = null;
                    }


                    // Uses the alpha read before the task started; onPostExecute sets it again
                    // from the current slider.
                    sticker = new BlendItem(bmp, getResources());
                    sticker.setAlpha(opacity);


                    // setup bounds
                    stickerRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());

                    // The same CENTER fit into canvasRect as in loadPastedImage.
                    Matrix mapMatrix = new Matrix(); // bounds mapping matrix
                    mapMatrix.setRectToRect(stickerRect, canvasRect, Matrix.ScaleToFit.CENTER);
                    stickerBounds = new RectF(stickerRect);
                    mapMatrix.mapRect(stickerBounds);

                }
            } catch (Exception e) {
                // A single failure, such as a missing file, fails the whole batch.
                FirebaseCrashlytics.getInstance().recordException(e);
                return 0;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressHelper != null) {
                progressHelper.dismiss();
            }
            // A failed load closes the activity.
            if (result == 0) {
                Toast.makeText(getActivity(), getString(R.string.msg_unable_to_create_collage), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                stickerView.reset();

                stickerView.addImage(sticker);
                stickerView.loadImages(getActivity(), false, stickerBounds);
                stickerView.removeImage(currentSticker);
                currentSticker = sticker;
                // The slider may have moved during decoding, so its current value wins.
                currentSticker.setAlpha(opacitySeekBar.getProgress());
                stickerView.invalidate();
            }
        }
    }

    /**
     * Runs on the main thread from ApplyEffectTask.onPostExecute and redraws with the new pixels.
     */
    public void applyEffectResult(BlendItem sticker, Bitmap bitmap) {
        sticker.setBitmap(bitmap);
        stickerView.invalidate();
    }

    /**
     * Runs one BlendEffects filter on a sticker's bitmap in the background behind a dialog the
     * user cannot dismiss. Each of the four directions selects one filter. Any other value returns
     * null, which leaves the sticker unchanged, though the dialog is still closed.
     */
    public class ApplyEffectTask extends AsyncTask<Void, Void, Bitmap> {
        private ProgressDialog progressDialog;
        private Direction direction;
        private BlendItem sticker;

        public ApplyEffectTask(BlendItem sticker, Direction direction) {
            this.direction = direction;
            this.sticker = sticker;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            if (direction.equals(Direction.LEFT)) {
                bitmap = BlendEffects.blendLeft(sticker.getBitmap());
            } else if (direction.equals(Direction.RIGHT)) {
                bitmap = BlendEffects.blendRight(sticker.getBitmap());
            } else if (direction.equals(Direction.TOP)) {
                bitmap = BlendEffects.blendTop(sticker.getBitmap());
            } else if (direction.equals(Direction.BOTTOM)) {
                bitmap = BlendEffects.blendBottom(sticker.getBitmap());
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.dismiss();
            if (bitmap != null) {
                applyEffectResult(sticker, bitmap);
            }
        }

        /**
         * The dialog is created here, before doInBackground starts, so it exists when
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.applying_effect));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }


    /**
     * Delegates to openGallery.
     */
    public void pickImage() {
        openGallery();
    }

    public void openGallery() {
        // Request code 100 routes the pick to the autoCut branch of onActivityResult.
        Intent i = new Intent(getActivity(), CompositeGalleryScreen.class);
        i.putExtra("title", getString(R.string.paste_title));
        i.putExtra("extra_call_type", CompositeGalleryScreen.CallType.BACKGROUND.toString());
        startActivityForResult(i, 100);
    }

    /**
     * Delegates to the StickerView.
     */
    public boolean hasStickers() {
        return stickerView.hasStickers();
    }

    @Override
    public void onDestroy() {
        // Releases the thumbnail loader made in initViews.
        if (imageLoader != null) {
            imageLoader.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // cancel(true) also stops each task's onPostExecute from running, so none of them touches
        // getActivity() after detach.
        if (saveTask != null && !saveTask.isCancelled()) {
            saveTask.cancel(true);
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        if (collageTask != null && !collageTask.isCancelled()) {
            collageTask.cancel(true);
        }

        super.onDetach();
    }

    /**
     * Saves only if the view holds images. From Android 10 (Q) onward the save goes ahead without
     * storage permission; below that, a missing WRITE_EXTERNAL_STORAGE grant only triggers the
     * request.
     */
    public void saveCollage() {
        // The capture holds the pictures alone, with no selection frame or handles.
        selectedSticker = null;
        clearStickerSelection();
        if (stickerView.hasImages()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The bitmap is captured on the main thread before the task starts, so edits made
                // during the save do not change the output.
                saveTask = new ImageSaveTask(getActivity(), captureStickerBitmap(), true, this);
                saveTask.execute();
            } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestWritePermission();
            } else {
                saveTask = new ImageSaveTask(getActivity(), captureStickerBitmap(), true, this);
                saveTask.execute();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.msg_pls_add_sticker), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by ImageSaveTask with the written file; it marks the view as saved and opens the
     * share screen with that file's path.
     */
    @Override
    public void onSaved(File savedFile) {
        stickerView.setSaved(true);

        Intent shareIntent = new Intent(getContext(), ShareActivity.class);
        shareIntent.putExtra("imageUrl", savedFile.getPath());
        startActivity(shareIntent);

    }

    /**
     * Draws the whole StickerView, background and stickers, into a bitmap of the view's size, so
     * areas outside canvasRect are included. Needs a laid-out view, because a zero width or height
     * makes createBitmap throw.
     */
    private Bitmap captureStickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stickerView.draw(canvas);
        return bitmap;
    }

    @Override
    public void onStickerTouch(Object s, TouchHandler.TouchState touchPoint) {
        Log.e("test", "onStickerTouch");
        // A touch on empty space deselects every sticker and forgets the selection. A touched
        // object that is not a BlendItem leaves the selection as it is.
        if (s == null) {
            for (int i = 0; i < stickerView.getImages().size(); i++) {
                if (stickerView.getImages().get(i) instanceof BlendItem) {
                    ((BlendItem) stickerView.getImages().get(i)).setSelected(false);
                    stickerView.invalidate();
                }
            }
            selectedSticker = null;
        } else {
            if (s instanceof BlendItem) {
                selectedSticker = s;
                // clearStickerSelection then unselects every BlendItem and selects s alone.
                clearStickerSelection();
            }
        }
    }

    /**
     * Required by StickerListener; the area data is not used here.
     */
    @Override
    public void onStickerArea(RectF area, Path rect, List<Point> borders) {

    }

    @Override
    public void onStickerLongPress(Object s, TouchHandler.TouchState touchPoint, boolean isDoubleTapped) {
        // Only a double-tapped long press on a BlendItem applies an effect, and the direction
        // is always RIGHT.
        if (isDoubleTapped) {
            if (s != null) {
                if (s instanceof BlendItem) {
                    new ApplyEffectTask((BlendItem) s, Direction.RIGHT).execute();
                }
            }
        }
    }

    @Override
    public void onStickerDoubleTap(Object s, TouchHandler.TouchState touchPoint, boolean isDoubleTapped) {
        // A double tap on a BlendItem always applies the TOP blend.
        if (isDoubleTapped) {
            if (s != null) {
                if (s instanceof BlendItem) {
                    new ApplyEffectTask((BlendItem) s, Direction.TOP).execute();
                }
            }
        }
    }

    @Override
    public void onStickerDeselected(Object s, TouchHandler.TouchState touchPoint) {

    }

    /**
     * Restores the bottom bar that the paste button and its label hide.
     */
    public void showBottomLayout() {
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Code 0 is the write request from requestWritePermission. A grant only shows a message, and a
     * denial offers a shortcut to the app's settings page. Other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // Request for write permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                Snackbar.make(mainView, R.string.permision_available_write,
                        Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                // Permission request was denied.
                Snackbar.make(mainView, R.string.write_permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImageUtils.openAppSettings(getActivity());
                            }
                        })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    /**
     * Implemented by the host activity. onBlendRequested comes from the paste button and its
     * label, and onPasteRequested follows a single picture returned under code 20.
     */
    public interface EditorListener {
        void onPasteRequested();

        void onBlendRequested();
    }

}
