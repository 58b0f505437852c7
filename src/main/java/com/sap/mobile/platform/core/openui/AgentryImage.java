package com.sap.mobile.platform.core.openui;

/**
 * An image handed over by the core: the encoded bitmap bytes, the image's name, its type, and
 * how it is placed (position, presentation) and masked (the colour shown as transparent).
 */
public class AgentryImage {

    public enum ImageType {
        ImageType_Bitmap
    }

    private final String _imageName;
    private final ImageType _imageType;
    private final byte[] _bitmapData;
    private final ImagePosition _imagePosition;
    private final ImagePresentation _imagePresentation;
    private final MaskColor _maskColor;

    /**
     * @param maskColor the colour to make transparent, or null for none
     */
    public AgentryImage(String imageName, ImageType imageType, byte[] bitmapData, ImagePosition imagePosition,
            ImagePresentation imagePresentation, MaskColor maskColor) {
        _imageName = imageName;
        _imageType = imageType;
        _bitmapData = bitmapData;
        _imagePosition = imagePosition;
        _imagePresentation = imagePresentation;
        _maskColor = maskColor;
    }

    /**
     * @return true when there are image bytes to decode
     */
    public boolean isValid() {
        return _bitmapData != null && _bitmapData.length > 0;
    }

    public String getImageName() {
        return _imageName;
    }

    public ImageType getImageType() {
        return _imageType;
    }

    public byte[] getBitmapData() {
        return _bitmapData;
    }

    public ImagePosition getImagePosition() {
        return _imagePosition;
    }

    public ImagePresentation getImagePresentation() {
        return _imagePresentation;
    }

    public MaskColor getMaskColor() {
        return _maskColor;
    }
}
