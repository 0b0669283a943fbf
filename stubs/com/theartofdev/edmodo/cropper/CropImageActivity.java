/*
 * Stand-in for the Android-Image-Cropper library, which no registry serves: CropImageActivity
 * crops the picture in the middle to the asked aspect ratio, scales it to the asked size and
 * writes it to the output Uri, with no cropping screen of its own.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
            Bitmap cropped = crop(read(getIntent().getData()),
                    getIntent().getIntArrayExtra(CropImage.EXTRA_ASPECT),
                    getIntent().getIntArrayExtra(CropImage.EXTRA_SIZE));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                // Always PNG here, whatever the output Uri's name; the library writes JPEG at
                // quality 90 unless told otherwise.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            result.setData(output);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, String.valueOf(e.getMessage()));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Bitmap read(Uri source) throws Exception {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException("not a picture: " + source);
            }
            return bitmap;
        }
    }

    /** The largest centred part with the given aspect ratio, scaled to the given size (0 = keep). */
    static Bitmap crop(Bitmap source, int[] aspect, int[] size) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspect != null && aspect[0] > 0 && aspect[1] > 0) {
            if ((long) width * aspect[1] > (long) height * aspect[0]) {
                width = height * aspect[0] / aspect[1];
            } else {
                height = width * aspect[1] / aspect[0];
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        if (size != null && size[0] > 0 && size[1] > 0) {
            // Stretches to exactly this size, whereas the library's setRequestedSize by default
            // keeps the crop's shape and fits it inside the size.
            cropped = Bitmap.createScaledBitmap(cropped, size[0], size[1], true);
        }
        return cropped;
    }
}
