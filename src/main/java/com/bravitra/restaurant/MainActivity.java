/*
 * Builds a gallery of thumbnails, one for each file in PasswordActivity.imagesPath, and shows a
 * tapped one full size in an ImageSwitcher. onCreate sizes the thumbnail cells from the screen
 * height, then insertPhoto decodes a downsampled bitmap and pairs an ImageButton with a TextView
 * that holds the file path. Ids link the two views: the button gets the gallery's child count at
 * insertion and the label that number plus 1000. onClick uses that link to find the path and load
 * it into the switcher, whose child views come from makeView once setFactory is called.
 */
package com.bravitra.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener,
        ViewSwitcher.ViewFactory {
    private LinearLayout mainGallery;
    private ImageSwitcher mainSwitcher;
    int width;
    int height;
    String userID;
    String hall;
    String table;

    private static final int REQUEST_WRITE_PERMISSION = 786;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        userID = intent.getStringExtra("userID");

        mainGallery = (LinearLayout) this.findViewById(R.id.mainGallery);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Each cell is a square one sixth of the screen height; for example, a screen 1920 pixels
        // tall gives 320 by 320 cells with a 240-pixel-high button.
        height = metrics.heightPixels / 6;

        width = metrics.widthPixels;
        try {
            File dcimFile = new File(PasswordActivity.imagesPath);
            File[] files = dcimFile.listFiles();
            if (files.length == 0) {
                return;
            }
            for (File file : files) {
                mainGallery.addView(insertPhoto(file.getAbsolutePath()));
            }
        } catch (Exception e) {
            // Any exception while listing or decoding shows the folder path in a toast, and setup
            // then carries on with the switcher.
            Toast.makeText(getApplicationContext(), "Exception in Folder :" + PasswordActivity.imagesPath, Toast.LENGTH_LONG).show();
        }


        mainSwitcher = (ImageSwitcher) this.findViewById(R.id.mainImageSwitcher);
        mainSwitcher.setFactory(this);
        mainSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        mainSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));
    }

    View insertPhoto(String path) {
        // Thumbnails are decoded downsampled towards 150 by 150 rather than at full size, and
        // FIT_XY then stretches them to fill the button.
        Bitmap bm = decodeSampledBitmapFromUri(path, 150, 150);

        LinearLayout layout = new LinearLayout(mainGallery.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(height, height));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageButton imageView = new ImageButton(layout.getContext());
        // The child count before this layout is added equals this photo's index, so buttons get
        // ids 0, 1, 2 and so on, and their labels 1000, 1001, 1002.
        imageView.setId(mainGallery.getChildCount());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height * 3 / 4));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bm);
        imageView.setOnClickListener(this);

        TextView textView = new TextView(layout.getContext());
        textView.setId(mainGallery.getChildCount() + 1000);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The label holds the full absolute path, which onClick reads back as the file to open.
        textView.setText("" + path);

        layout.addView(imageView);
        layout.addView(textView);

        return layout;

    }

    @Override
    public void onClick(View v) {
        // The clicked button's id plus 1000 finds its label, whose text is then decoded again at
        // full size for the switcher.
        TextView textView = (TextView) this.findViewById(v.getId() + 1000);
        mainSwitcher.setImageDrawable(Drawable.createFromPath((String) textView.getText()));
    }

    public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

        Bitmap bm = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The same options object carries the inSampleSize just computed into this second, real
        // decode.
        bm = BitmapFactory.decodeFile(path, options);

        return bm;
    }

    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // No scaling happens unless a side exceeds the target. For a 600 by 400 image with a 150
        // target, width is larger, so the ratio uses height: round(400/150) = 3.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * The ImageSwitcher calls this after setFactory to build its views; each one is a black,
     * full-size ImageView that stretches its image.
     */
    @Override
    public View makeView() {

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
