/*
 * Connects the device camera to ZXing decoding: startCamera opens the default camera and registers
 * this view for preview frames, onPreviewFrame turns each frame into a binarized bitmap and asks
 * one shared MultiFormatReader for a code, and stopCamera unregisters and releases the camera. The
 * allowed formats persist across frames until setUpIsQr is called again. A repeated startCamera or
 * stopCamera returns at once, so neither opens or releases the camera twice.
 */
package kr.co.belrolor.bookmonster.barcode;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Camera preview that decodes each frame with ZXing: QR codes after setUpIsQr(true), else the 1D
 * codes printed on books. Frames arrive on the thread that started the camera (the main thread),
 * and a decoded code goes to the ResultHandler there.
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    /**
     * One reader serves the view's whole lifetime, so the hints set by setUpIsQr apply to every
     * decodeWithState call.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private ResultHandler mResultHandler;
    private Camera mCamera;

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpIsQr(false);
    }

    public void setUpIsQr(boolean isQr) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With isQr true only QR_CODE is tried; otherwise only the four EAN/UPC formats are tried,
        // so a frame cannot match any other symbology.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, isQr ? Arrays.asList(BarcodeFormat.QR_CODE)
                : Arrays.asList(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        mReader.setHints(hints);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        if (mCamera != null) return;
        mCamera = Camera.open();
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    public void stopCamera() {
        if (mCamera == null) return;
        // The callback is cleared before the camera is released, so no later frame reaches
        // onPreviewFrame for a released camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame, so for a 640×480 preview the first 307200 bytes are
        // read as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return; // nothing readable in this frame
        } finally {
            // This runs on both the decoded and the no-code path, clearing the reader's state
            // before the next frame.
            mReader.reset();
        }
        if (mResultHandler != null) {
            mResultHandler.handleResult(result);
        }
    }
}
