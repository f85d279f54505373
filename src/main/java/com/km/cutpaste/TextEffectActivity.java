package com.km.cutpaste;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.cutpaste.util.R;

import java.io.File;

import app.image.ImageSaveTask;

/**
 * Puts a text on a cut photo (extra "editimagepath"): the text typed in the box shows over the
 * picture and can be dragged into place; save writes the picture with the text and opens the
 * share screen.
 */
public class TextEffectActivity extends AppCompatActivity implements ImageSaveTask.ImageSavedListener {

    private ImageView imageView;
    private TextView textPreview;
    private Bitmap bitmap;
    private float dragDx;
    private float dragDy;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_effect);
        imageView = findViewById(R.id.imageView);
        textPreview = findViewById(R.id.textPreview);
        EditText editText = findViewById(R.id.editText);

        String path = getIntent().getStringExtra("editimagepath");
        if (path != null && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textPreview.setText(s);
            }
        });
        textPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dragDx = v.getX() - event.getRawX();
                        dragDy = v.getY() - event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        v.setX(event.getRawX() + dragDx);
                        v.setY(event.getRawY() + dragDy);
                        return true;
                    default:
                        return true;
                }
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** The picture at full size with the text drawn where it shows on screen. */
    private Bitmap compose() {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        CharSequence text = textPreview.getText();
        if (text == null || text.length() == 0) {
            return out;
        }
        // Screen (image view) coordinates to picture pixels.
        Matrix toPicture = new Matrix();
        imageView.getImageMatrix().invert(toPicture);
        float[] origin = {textPreview.getX() - imageView.getX() - imageView.getPaddingLeft(),
                textPreview.getY() - imageView.getY() - imageView.getPaddingTop()};
        toPicture.mapPoints(origin);
        float scale = toPicture.mapRadius(1f);
        Canvas canvas = new Canvas(out);
        canvas.translate(origin[0], origin[1]);
        canvas.scale(scale, scale);
        Paint paint = new Paint(textPreview.getPaint());
        float baseline = textPreview.getBaseline();
        canvas.drawText(text.toString(), textPreview.getPaddingLeft(), baseline, paint);
        return out;
    }

    private void save() {
        new ImageSaveTask(this, compose(), true, this).execute();
    }

    @Override
    public void onSaved(File file) {
        android.content.Intent intent = new android.content.Intent(this, ShareActivity.class);
        intent.putExtra("imageUrl", file.getPath());
        startActivity(intent);
    }
}
