// Stand-in for the camera scanner view of me.dm7.barcodescanner:zbar. The served library decodes
// camera frames with zbar's native Android libraries, which cannot load on this host's JVM, and
// there is no camera here: this view shows no preview and decodes nothing.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraOn;
    private boolean flash;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        flash = false;
    }

    public void setFlash(boolean flag) {
        flash = cameraOn && flag;
    }
}
