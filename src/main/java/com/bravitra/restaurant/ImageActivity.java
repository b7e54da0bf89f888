/*
 * Shows one image from the shared images folder full screen with no title bar, darkened by a gamma
 * curve. onCreate takes the file name from the strBigImageName intent extra and decodes it from
 * PasswordActivity.imagesPath. It passes the bitmap through doGamma with 0.7 for each channel and
 * sets the result on the image view.
 */
package com.bravitra.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class ImageActivity extends Activity {

    String strBigImageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image);
        try
        {
            Intent intent = getIntent();
            strBigImageName = intent.getStringExtra("strBigImageName");

            ImageView image = findViewById(R.id.imageView);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            Bitmap bitmap = BitmapFactory.decodeFile(PasswordActivity.imagesPath + File.separator + strBigImageName);

            // With 0.7 each level i becomes 255 * (i/255)^(1/0.7), so mid-grey 128 maps to 95
            // while 0 and 255 stay fixed.
            bitmap = doGamma(bitmap, 0.7, 0.7, 0.7);
            // Set the Bitmap into the ImageView
            image.setImageBitmap(bitmap);
        }
        catch (Throwable e) {
            // Any Throwable, including a failed decode that leaves bitmap null, ends in a long
            // toast rather than a crash.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // per-channel gamma correction
    public static Bitmap doGamma(Bitmap original, double red, double green, double blue) {

        // The output has the same size and config as the input, and the input is left unchanged.
        Bitmap bmpOut = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());

        int width = original.getWidth();
        int height = original.getHeight();

        int[] gammaR = new int[256];
        int[] gammaG = new int[256];
        int[] gammaB = new int[256];

        // The tables are built once, so each pixel costs three array reads instead of three pow
        // calls; the +0.5 rounds to the nearest level and min clamps the result to 255.
        for (int i = 0; i < 256; ++i) {
            gammaR[i] = Math.min(255, (int)((255.0 * Math.pow(i / 255.0, 1.0 / red)) + 0.5));
            gammaG[i] = Math.min(255, (int)((255.0 * Math.pow(i / 255.0, 1.0 / green)) + 0.5));
            gammaB[i] = Math.min(255, (int)((255.0 * Math.pow(i / 255.0, 1.0 / blue)) + 0.5));
        }

        int pixel, A, R, G, B;
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                pixel = original.getPixel(x, y);
                // Alpha is copied unchanged; only the colour channels go through the tables.
                A = Color.alpha(pixel);
                R = gammaR[Color.red(pixel)];
                G = gammaG[Color.green(pixel)];
                B = gammaB[Color.blue(pixel)];
                bmpOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }

        return bmpOut;

    }
}
