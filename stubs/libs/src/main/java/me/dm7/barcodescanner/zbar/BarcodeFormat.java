// Stand-in for me.dm7.barcodescanner:zbar's barcode format (see ZBarScannerView).
package me.dm7.barcodescanner.zbar;

public class BarcodeFormat {

    private final int id;
    private final String name;

    public BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
