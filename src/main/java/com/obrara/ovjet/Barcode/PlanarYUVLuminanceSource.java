package com.obrara.ovjet.Barcode;

import com.google.zxing.LuminanceSource;

/**
 * The luminance (Y plane) of a camera preview frame, cropped to the framing rectangle. zxing core's
 * class of the same name does the work; this one keeps the 7-argument form CameraUtil calls.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

    private final com.google.zxing.PlanarYUVLuminanceSource mSource;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight,
            int left, int top, int width, int height) {
        this(new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight,
                left, top, width, height, false));
    }

    private PlanarYUVLuminanceSource(com.google.zxing.PlanarYUVLuminanceSource source) {
        super(source.getWidth(), source.getHeight());
        mSource = source;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return mSource.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return mSource.getMatrix();
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }

    @Override
    public LuminanceSource crop(int left, int top, int width, int height) {
        return new PlanarYUVLuminanceSource((com.google.zxing.PlanarYUVLuminanceSource) mSource.crop(left, top, width, height));
    }

    /** A small grey picture of the cropped frame, for the decode result. */
    public int[] renderThumbnail() {
        return mSource.renderThumbnail();
    }

    public int getThumbnailWidth() {
        return mSource.getThumbnailWidth();
    }

    public int getThumbnailHeight() {
        return mSource.getThumbnailHeight();
    }
}
