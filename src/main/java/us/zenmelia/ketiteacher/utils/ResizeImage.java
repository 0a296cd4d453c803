package us.zenmelia.ketiteacher.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import us.zenmelia.ketiteacher.constant.FinalConstant;

/**
 * Scaled previews of local pictures, and compressed copies of them for upload.
 */
public class ResizeImage {

    /** Longest side of an uploaded copy. */
    private static final int UPLOAD_SIZE = 1280;

    /**
     * Returns the picture at path cropped and scaled to w x h.
     */
    public static Drawable createBitmap(String path, int w, int h) {
        // Decoding near the target size first keeps the full-size picture out of memory before the
        // crop.
        Bitmap bitmap = decode(path, w, h);
        return new BitmapDrawable(Resources.getSystem(), ThumbnailUtils.extractThumbnail(bitmap, w, h));
    }

    /**
     * Writes a JPEG copy of the picture at path, at most UPLOAD_SIZE on its longest side, into
     * FinalConstant.DIR_IMG and returns its path; a file that is not a picture is returned as is.
     */
    public static String convertBitmap(String path) {
        Bitmap bitmap = decode(path, UPLOAD_SIZE, UPLOAD_SIZE);
        if (bitmap == null) {
            return path;
        }
        // Only ever shrinks: 4000x3000 gets scale 0.32 and becomes 1280x960; a smaller picture
        // keeps scale 1.
        float scale = Math.min(1f, (float) UPLOAD_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        try {
            // createTempFile adds a unique number to the name, so copies of different pictures
            // never overwrite each other.
            File out = File.createTempFile("upload", ".jpg", new File(FinalConstant.DIR_IMG));
            FileOutputStream fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }

    /**
     * Decodes path with the largest power-of-two reduction that keeps it at least w x h.
     */
    private static Bitmap decode(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds-only decoding reads the size without allocating pixels.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // For 4000x3000 into 1280x1280: sample 2 gives 2000x1500 and is taken, 4 would give
        // 1000x750, so sample stays 2.
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
