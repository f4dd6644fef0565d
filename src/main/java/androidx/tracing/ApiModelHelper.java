/*
 * Static helpers that build platform objects (ExifInterface, DelegateLastClassLoader,
 * CompletableFuture) or set single fields on a caller's BitmapFactory.Options, plus three empty
 * methods; no state is shared between calls.
 */
package androidx.tracing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;

import dalvik.system.DelegateLastClassLoader;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public final class ApiModelHelper {
    /**
     * Any IOException from the ExifInterface constructor reaches the caller unchanged.
     */
    public static ExifInterface createExifInterface(FileDescriptor fileDescriptor) throws IOException {
        return new ExifInterface(fileDescriptor);
    }

    public static ExifInterface createExifInterface(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }

    /**
     * The returned loader searches dexPath before delegating to parent.
     */
    public static DelegateLastClassLoader createDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * Raw type; the future starts incomplete and the caller must complete it.
     */
    public static CompletableFuture createCompletableFuture() {
        return new CompletableFuture();
    }

    /**
     * Has no body, so calling it has no effect.
     */
    public static void noOp() {
    }

    /**
     * Writes into the caller's options object in place; nothing is copied or returned.
     */
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }

    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void noOp2() {
    }

    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }

    public static void noOp3() {
    }
}
