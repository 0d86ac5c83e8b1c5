/*
 * Loads, resizes, recompresses, rotates and writes images, either from an in-memory Bitmap or from
 * an image reached through a URI string resolved by FileHelper. The URI-based scale overloads
 * decode the file first, with a sample size or a bounds-only pass, and then hand the decoded
 * Bitmap to the in-memory overloads for the exact resize. The compressToBitmap methods round-trip
 * through compress so the caller sees the image as it looks after lossy encoding. Rotation reads
 * the EXIF orientation tag and re-decodes the image to apply the matching angle with a Matrix.
 * Where arguments are checked, non-positive sizes or scales and a quality outside 1–100 return
 * null rather than throwing.
 */
package com.bradetro.app.econtract2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.google.common.io.Closeables;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.camera.FileHelper;

public abstract class ImageHelper {

    private static final String TAG = "ImageHelper";

    /**
     * Both sizes positive gives an exact resize that may change the aspect ratio. With only one
     * positive, the factor comes from that side alone so the ratio is kept: an 800x600 source with
     * desWidth 400 and desHeight 0 gives scale 0.5 and a 400x300 result.
     */
    public static Bitmap scale(Bitmap src, int desWidth, int desHeight){
        Bitmap resized = null;
        if(desWidth <= 0 && desHeight <=0){
            return resized;
        }

        if(desWidth >0 && desHeight > 0){
            resized = Bitmap.createScaledBitmap(src, desWidth, desHeight, true);
        }else{
            float scale = .0f;
            if(desWidth >0){
                // The float cast comes before the division; integer division would give 400/800 =
                // 0.
                scale = (float)desWidth / src.getWidth();
            }else{
                scale = (float)desHeight / src.getHeight();
            }
            resized = scale(src, scale);

        }
        return resized;
    }

    public static Bitmap scale(Bitmap src, float scale){
        if(scale <= 0)
            return null;

        // The int casts truncate toward zero, so 801 * 0.5 = 400.5 becomes 400.
        int width = (int) (src.getWidth() * scale);
        int height = (int)(src.getHeight() * scale);
        Log.i(TAG, String.format("Try to scale to '%f', origin (%d,%d), result (%d,%d).", scale, src.getWidth(), src.getHeight(),width,height));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * For shrinking, the decoder's inSampleSize cuts memory before the final resize. With scale
     * 0.3, inSampleSize is (int)(3.33) = 3 and the remaining factor is 0.3 * 3 = 0.9. A scale of 1
     * or more decodes at full size and scales up.
     */
    public static Bitmap scale(String fileUri, float scale, CordovaInterface cordova) throws IOException {
        if(scale <= 0) return null;
        Bitmap cachedImage = null;
        InputStream fileInStream = null;
        try{
            fileInStream = FileHelper.getInputStreamFromUriString(fileUri, cordova);
            if (scale >= 1.0f){
                cachedImage = BitmapFactory.decodeStream(fileInStream);
            }else{
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = (int)(1.0f / scale);
                cachedImage = BitmapFactory.decodeStream(fileInStream, null, options);
                // The decoder has already shrunk the image by the sample size; only the rest of
                // the factor is left to apply.
                scale *= options.inSampleSize;
            }
            // A file that cannot be decoded gives null.
            cachedImage = cachedImage != null ? scale(cachedImage, scale) : null;
        }finally{
            // closeQuietly swallows close failures, so they cannot hide the decoded result or an
            // earlier exception.
            Closeables.closeQuietly(fileInStream);
        }
        return cachedImage;
    }

    /**
     * With both sizes positive, the image is decoded at full size and resized exactly. With one
     * size positive, the URI is opened twice: once to read only the dimensions, and again through
     * the float overload, which can use sampling.
     */
    public static Bitmap scale(String fileUri, int desWidth, int desHeight, CordovaInterface cordova) throws IOException {
        if(desWidth <= 0 && desHeight <=0){
            return null;
        }
        Bitmap cachedImage = null;
        if (desWidth > 0 && desHeight > 0){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            InputStream fileInStream = null;
            try {
                fileInStream = FileHelper.getInputStreamFromUriString(fileUri, cordova);
                cachedImage = BitmapFactory.decodeStream(fileInStream, null, options);
                cachedImage = cachedImage != null ? Bitmap.createScaledBitmap(cachedImage, desWidth, desHeight, true) : null;
            } finally {
                Closeables.closeQuietly(fileInStream);
            }
        }else{
            // Only read the image bounds to work out the scale factor
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In this mode decodeStream allocates no pixels and returns null; it only fills
            // outWidth and outHeight.
            options.inJustDecodeBounds = true;
            InputStream fileInStream = null;
            int width;
            int height;
            try {
                fileInStream = FileHelper.getInputStreamFromUriString(fileUri, cordova);
                BitmapFactory.decodeStream(fileInStream, null, options);
                width = options.outWidth;
                height = options.outHeight;
            } finally {
                Closeables.closeQuietly(fileInStream);
            }

            float scale = .0f;
            if(desWidth > 0){
                // A 4000-pixel-wide image with desWidth 1000 gives 0.25, which later becomes
                // inSampleSize 4 with a remaining factor of 1.0.
                scale = (float) desWidth / width;
            }else{
                scale = (float) desHeight / height;
            }

            cachedImage = scale(fileUri, scale, cordova);
        }

        return cachedImage;
    }

    /**
     * Returns the encoded bytes and leaves src unchanged; quality must be 1–100.
     */
    public static byte[] compress(Bitmap src, int quality, Bitmap.CompressFormat format) throws IOException {
        if( quality > 100 || quality <= 0){
            return null;
        }
        Log.i(TAG, String.format("Image size is '%d' before compress.", src.getByteCount()));
        byte [] imageData = null;
        ByteArrayOutputStream outputStream = null;
        try{
            outputStream = new ByteArrayOutputStream();
            src.compress(format, quality, outputStream);
            imageData = outputStream.toByteArray();
            Log.i(TAG, String.format("Image size is '%d' after compress.", imageData.length));
        }finally{
            // Passing true logs and swallows an IOException from close instead of throwing it.
            Closeables.close(outputStream, true);
        }
        return imageData;
    }

    /**
     * Returns a new Bitmap decoded from the compressed bytes, so lossy artifacts at this quality
     * become visible; src is not modified.
     */
    public static Bitmap compressToBitmap(Bitmap src, int quality, Bitmap.CompressFormat format) throws IOException {
        if( quality > 100 || quality <= 0){
            return null;
        }
        Bitmap bitmap = null;
        byte[] data = compress(src, quality, format);
        if(data != null && data.length > 0){
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    /**
     * Decodes the whole image at full resolution before encoding it, so memory use follows the
     * source size.
     */
    public static byte[] compress(String fileUri, int quality, Bitmap.CompressFormat format, CordovaInterface cordova) throws IOException {
        if( quality > 100 || quality <= 0){
            return null;
        }
        byte [] imageData = null;
        InputStream fileInStream = null;
        try {
           fileInStream = FileHelper.getInputStreamFromUriString(fileUri, cordova);
           Bitmap cachedImage = BitmapFactory.decodeStream(fileInStream);
           // A file that cannot be decoded gives null.
           imageData = cachedImage != null ? compress(cachedImage, quality, format) : null;
        } finally {
            Closeables.closeQuietly(fileInStream);
        }

        return imageData;
    }

    /**
     * Same round trip as the Bitmap overload, starting from a URI; null comes back if the file
     * cannot be decoded or the quality is out of range.
     */
    public static Bitmap compressToBitmap(String fileUri, int quality, Bitmap.CompressFormat format, CordovaInterface cordova) throws IOException {
        if( quality > 100 || quality <= 0){
            return null;
        }
        Bitmap bitmap = null;
        byte[] data = compress(fileUri, quality, format, cordova);
        if(data != null && data.length > 0){
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    /**
     * Always encodes at quality 100. FileOutputStream takes fileUri as a plain filesystem path and
     * does not resolve it through FileHelper; an existing file is overwritten.
     */
    public static void save(Bitmap src, String fileUri, Bitmap.CompressFormat format) throws IOException {
        OutputStream outputStream = null;
        try{
            outputStream = new FileOutputStream(fileUri);
            src.compress(format, 100, outputStream);
        }finally{
            Closeables.close(outputStream, true);
        }
    }

    /**
     * Writes the bytes as given, replacing any existing file at that path.
     */
    public static void save(byte[] data, String fileUri) throws IOException {
        OutputStream outputStream = null;
        try{
            outputStream = new FileOutputStream(fileUri);
            outputStream.write(data);
        }finally{
            Closeables.close(outputStream, true);
        }
    }

    /**
     * Only the 90, 180 and 270 orientations map to an angle; normal, undefined and mirrored values
     * leave angle at -1, so null is returned. Callers must treat null as meaning either no
     * rotation applies or the image could not be decoded.
     */
    public static Bitmap rotate(String imageUri, CordovaInterface cordova) throws IOException {
        ExifInterface exif = new ExifInterface(FileHelper.getRealPath(imageUri, cordova));
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Log.i(TAG, String.format("Orientation is -----------------> %d", orientation));
        float angle = -1.0f;
        switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                angle = 90;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                angle = 180;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                angle = 270;
                break;
            }
            default: {
                break;
            }
        }
        Log.i(TAG, String.format("Angle to rotate --------------> %f", angle));
        return angle > 0.0f ? rotate(imageUri, angle, cordova) : null;
    }

    /**
     * Full-size decode; the finally block closes the stream after the return value is computed.
     */
    public static Bitmap getBitmap(String imageUri, CordovaInterface cordova) throws IOException {
        InputStream fileInStream = null;
        try{
            fileInStream = FileHelper.getInputStreamFromUriString(imageUri, cordova);
            return BitmapFactory.decodeStream(fileInStream);
        }finally{
            Closeables.closeQuietly(fileInStream);
        }
    }

    private static Bitmap rotate(String imageUri, float angle, CordovaInterface cordova) throws IOException {
        Bitmap src = getBitmap(imageUri, cordova);
        return src != null ? rotate(src, angle) : null;
    }

    /**
     * On Android's y-down canvas, a positive angle turns the image clockwise. createBitmap sizes
     * the result to the rotated bounds, so 90 and 270 swap width and height; filtering smooths the
     * resampled pixels.
     */
    private static Bitmap rotate(Bitmap src, float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
}
