/*
 * Checks ImageHelper's scaling, compression, saving and EXIF rotation on an 800x600 image, given
 * either as a Bitmap or as a file URI read through a CordovaInterface. makeImage writes that image
 * to the cache folder before each test, so every URI call reads the same file. Zero sizes,
 * non-positive factors and qualities of 0 or 101 give null rather than an exception.
 */
package com.bradetro.app.econtract2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {
    private static final Bitmap.CompressFormat JPEG = Bitmap.CompressFormat.JPEG;
    private CordovaInterface cordova;
    private Bitmap src;
    private File file;

    @Before
    public void makeImage() throws IOException {
        // A created activity is enough to back the CordovaInterface that the URI methods take.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        cordova = new CordovaInterfaceImpl(activity);
        src = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        file = new File(activity.getCacheDir(), "image.jpg");
        ImageHelper.save(src, file.getPath(), JPEG);
    }

    private String uri() {
        return "file://" + file.getPath();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void scaleBySizeAndFactor() throws IOException {
        // With both sides given, the image is scaled to exactly that size. With one side zero the
        // 4:3 ratio is kept, so 200 wide gives 150 high and 150 high gives 200 wide; both zero
        // gives null.
        assertSize(200, 100, ImageHelper.scale(src, 200, 100));
        assertSize(200, 150, ImageHelper.scale(src, 200, 0));
        assertSize(200, 150, ImageHelper.scale(src, 0, 150));
        assertNull(ImageHelper.scale(src, 0, 0));
        // A factor scales each side: 801 x 0.3 = 240.3 and 601 x 0.3 = 180.3 end up as 240 and
        // 180.
        assertSize(240, 180, ImageHelper.scale(Bitmap.createBitmap(801, 601, Bitmap.Config.ARGB_8888), 0.3f));
        assertNull(ImageHelper.scale(src, 0f));
    }

    @Test
    public void scaleFromFileUri() throws IOException {
        assertSize(200, 100, ImageHelper.scale(uri(), 200, 100, cordova));
        assertSize(200, 150, ImageHelper.scale(uri(), 200, 0, cordova));
        // From the file, 300 high with width 0 gives 400 wide, and factor 2 doubles 800x600 to
        // 1600x1200.
        assertSize(400, 300, ImageHelper.scale(uri(), 0, 300, cordova));
        assertSize(1600, 1200, ImageHelper.scale(uri(), 2f, cordova));
        assertNull(ImageHelper.scale(uri(), 0, 0, cordova));
        assertNull(ImageHelper.scale(uri(), -1f, cordova));
    }

    @Test
    public void compressAndSave() throws IOException {
        // Compressing keeps the pixel size. Qualities 1 and 100 are accepted here, while 0 and 101
        // give null.
        byte[] data = ImageHelper.compress(src, 50, JPEG);
        assertSize(800, 600, BitmapFactory.decodeByteArray(data, 0, data.length));
        assertSize(800, 600, ImageHelper.compressToBitmap(src, 100, JPEG));
        assertSize(800, 600, ImageHelper.compressToBitmap(uri(), 1, JPEG, cordova));
        byte[] fromUri = ImageHelper.compress(uri(), 80, JPEG, cordova);
        File saved = new File(file.getParent(), "saved.jpg");
        // The byte form of save writes the compressed bytes, and getBitmap reads them back at full
        // size.
        ImageHelper.save(fromUri, saved.getPath());
        assertSize(800, 600, ImageHelper.getBitmap("file://" + saved.getPath(), cordova));
        assertNull(ImageHelper.compress(src, 0, JPEG));
        assertNull(ImageHelper.compress(uri(), 101, JPEG, cordova));
        assertNull(ImageHelper.compressToBitmap(src, 101, JPEG));
        assertNull(ImageHelper.compressToBitmap(uri(), 0, JPEG, cordova));
    }

    private Bitmap rotated(int orientation) throws IOException {
        // Writes the orientation into the file's EXIF data, where rotate reads it through the URI.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return ImageHelper.rotate(uri(), cordova);
    }

    @Test
    public void rotateByExifOrientation() throws IOException {
        // The file as first saved needs no turn, so rotate gives null, as it also does for
        // ORIENTATION_NORMAL.
        assertNull(ImageHelper.rotate(uri(), cordova));
        // 90 and 270 swap the sides to 600x800, while 180 keeps 800x600.
        assertSize(600, 800, rotated(ExifInterface.ORIENTATION_ROTATE_90));
        assertSize(800, 600, rotated(ExifInterface.ORIENTATION_ROTATE_180));
        assertSize(600, 800, rotated(ExifInterface.ORIENTATION_ROTATE_270));
        assertNull(rotated(ExifInterface.ORIENTATION_NORMAL));
    }
}
