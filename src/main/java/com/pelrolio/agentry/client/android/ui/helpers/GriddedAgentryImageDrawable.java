package com.pelrolio.agentry.client.android.ui.helpers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.sap.mobile.platform.core.openui.ImagePosition;
import com.sap.mobile.platform.core.openui.ImagePresentation;
import com.sap.mobile.platform.core.openui.MaskColor;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.core.HighlightType;

import java.lang.reflect.Array;

/**
 * This renders an agentry image, and allows cells within that grid to be drawn according to configuration here.
 * The way it works is that it context caches the drawn image, and redraws the picture when relevant info is changed.
 *
 */
public class GriddedAgentryImageDrawable extends AgentryImageDrawable {

    static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;

    /**
     * Set by recalculateGrid from wasImageOversizedCropped. It selects how grid cells map to view
     * coordinates.
     */
    private enum DrawMethod {
        CROP_OVERSIZE, //area of the original image area
        RESIZED_OR_CROP_FIT //image was resized to fit in center of view
    }

    // Draw area for the grid.
    // It's possible the drawn rect will not be equal to the bitmap rectangle due to sizing
    private HighlightType _highlightType;
    /**
     * ARGB with an alpha byte of 0x21 over black.
     */
    private int _overlayColor = 0x21000000;

    // convenience to adjust alpha
    private int _adjustedOverlayColor = 0x21000000;
    
    /**
     * Cached overlay, rebuilt inside draw only while _redoPicture is set.
     */
    private Picture _picture;
    private boolean _redoPicture;
    /**
     * Indexed [col][row] and sized cols by rows. It is null whenever either dimension is zero or
     * there is no bitmap.
     */
    private boolean[][] _gridElement;
    private int _cols;
    private int _rows;
    private float _gridElementWidth;
    private float _gridElementHeight;
    private final int _defaultAlpha = 128;
    /**
     * Alpha shifted into the top ARGB byte. 128 << 24 is 0x80000000, which is negative as an int.
     */
    private final int _scaledDefaultAlpha = 128 << 24;

    private DrawMethod _drawMethod;
    private Rect _whichElementsToDraw; //cells to draw when an oversized image was cropped
    private int _drawStartX; //if !_wasImageOversizedCropped, the x location to start drawing
    private int _drawStartY; //if !_wasImageOversizedCropped, the y location to start drawing

    public GriddedAgentryImageDrawable(AgentryImage image) {
        super(image);
        _drawMethod = DrawMethod.RESIZED_OR_CROP_FIT;
        // A zero grid leaves _gridElement null, so draw shows only the image until dimensions are
        // set.
        setGridDimensions(0, 0);
    }

    public GriddedAgentryImageDrawable(AgentryImage image, ImagePosition imagePosition, ImagePresentation imagePresentation) {
    	super(image, imagePosition, imagePresentation);
        _drawMethod = DrawMethod.RESIZED_OR_CROP_FIT;
        setGridDimensions(0, 0);
    }

    public GriddedAgentryImageDrawable(AgentryImage image, ImagePosition imagePosition, ImagePresentation imagePresentation, Point imageSize) {
        super(image, imagePosition, imagePresentation, imageSize);
        _drawMethod = DrawMethod.RESIZED_OR_CROP_FIT;
        setGridDimensions(0, 0);
    }

    /**
     * Sets the count for the rows and columns of the grid. This affects how setGridElement behaves
     * @param cols number of columns in the grid (should be the same as the grid)
     * @param rows number of rows in the grid
     */
    public void setGridDimensions(int cols, int rows) {
        _cols = cols;
        _rows = rows;
        recalculateGrid();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The image is drawn first and the overlay on top.
        if(_rows == 0 || _cols == 0 || _gridElement == null)
            return;
        if(_highlightType == null || _highlightType == HighlightType.HT_None) {
            return;
        }
        if(_redoPicture) {
            updatePicture();
        }
        if(_picture != null) {
            canvas.drawPicture(_picture);
        }
    }

    /**
     * Overlay color for grid elements that are set.
     * This only functions properly if HighlightType.HT_Color is set.
     * @param maskColor color to render at
     */
    public void setGridElementOverlayColor(MaskColor maskColor) {
        _redoPicture = true;
        // The mask's alpha is replaced by _defaultAlpha. For example, red 255,0,0 becomes
        // 0x80FF0000.
        _overlayColor = Color.rgb(maskColor.getRed(), maskColor.getGreen(), maskColor.getBlue());
        //don't set _overlayColorAdjusted here, let setAlpha control the adjustment
        _overlayColor = (_overlayColor & 0x00ffffff) + (_defaultAlpha << 24);
        // Scales the stored alpha by the drawable's current alpha.
        adjustOverlayColor();
    }
    
    /**
     * Unlike the MaskColor overload, the caller's alpha byte is kept.
     */
    public void setGridElementOverlayColor(int overlayColor) {
        _redoPicture = true;
        _overlayColor = overlayColor;
        adjustOverlayColor();
    }
    
    /**
     * Sets whether or not a grid element will be drawn. (Does not control highlighting)
     * This method does not work properly when the image is 'oversized' and gets cropped
     *
     * @param col      column of the grid element
     * @param row      row of the grid element
     * @param isSet a boolean indicated whether this grid element should be set
     */
    public boolean setGridElement(int col, int row, boolean isSet) {
        // Returns false only when no grid exists. Cells past the upper bounds are ignored but
        // still return true. col and row must not be negative.
        if(_gridElement == null) {
            LOGGER.w("Image GriddedAgentryImageDrawable::setGridElement", "(_gridElement == null)");
            return false;
        }

        if(col >= _cols || row >= _rows) {
            return true;
        }
        // Only a real change marks the picture for rebuilding.
        if(_gridElement[col][row] != isSet)
            _redoPicture = true;
        _gridElement[col][row] = isSet;
        return true;
    }

    public boolean wasImageOversizedCropped() {
        // Cropped means the draw area is not the full bitmap. For a 100x80 bitmap, a draw area of
        // (0,0,100,80) is not cropped.
        return _imageDrawArea.left != 0 || _imageDrawArea.top != 0 ||
                _imageDrawArea.right != _bitmap.getWidth() || _imageDrawArea.bottom != _bitmap.getHeight();
    }

    //when the alpha changes, the grid overlay has to be blended with the image again.
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        adjustOverlayColor();
        _redoPicture = true;
    }

    /*
    * Translates a view coordinate into a grid position
    */
    public Point viewCoordinateToGridPosition(float x, float y) {
        // A zero cell size means no grid has been computed, or the view is narrower than the
        // column count.
        if(Float.floatToIntBits(_gridElementWidth) == 0
                || Float.floatToIntBits(_gridElementHeight) == 0) {
            return null;
        }
        // Points outside the viewport map to no cell. The float-to-int cast truncates toward zero.
        if(!_viewPortDrawArea.contains((int)x,(int)y)) {
            return null;
        }
        return wasImageOversizedCropped() ? oversizeCropViewCoordinateToGridPosition(x, y) : standardViewCoordinateToGridPosition(x, y);
    }

    public void setHighlightType(HighlightType type) {
        _highlightType = type;
        _redoPicture = true;
    }

    @Override
    protected void recalculateDrawArea(int width, int height) {
        // The base class recomputes the draw areas first, and the grid depends on them.
        super.recalculateDrawArea(width, height);
        recalculateGrid();
    }

    private void adjustOverlayColor() {
        // The unsigned shift keeps alpha in 0..255. For example, overlay alpha 128 at drawable
        // alpha 128 gives 128*128/255 = 64.
        int newAlpha = (_overlayColor & 0xff000000) >>> 24;
        newAlpha = (newAlpha * getAlpha()) / 255;
        _adjustedOverlayColor = (_overlayColor & 0x00ffffff) + (newAlpha << 24);
    }
    
    private void recalculateGrid() {
        _redoPicture = true;
        if(_rows == 0 || _cols == 0 || _bitmap == null) {
            _gridElement = null;
            return;
        }
        if(_gridElement == null || _gridElement.length != _cols || _gridElement[0].length != _rows) {
            //init the array
            int []dimensions = new int[2];
            dimensions[0] = _cols;
            dimensions[1] = _rows;
            // Creates boolean[_cols][_rows] with every cell false.
            _gridElement = (boolean[][])Array.newInstance(boolean.class, dimensions);
        }
        //three possibilities here.
        // 1. the image was not 'oversized', and was smaller than the presented image
        //    the image was pixel sized independent of the device display
        // 2. the image was not 'oversized', but was scaled to fit
        // 3. the image was oversized and cropped
        //    we treat this like a pan. Only visible items are drawn
        // 2 and 3 are the same location
        if(wasImageOversizedCropped()) {
            _drawMethod = DrawMethod.CROP_OVERSIZE;

            // Integer division happens before widening to float. A 1000 px bitmap with 3 columns
            // gives 333-wide cells.
            _gridElementWidth = _bitmap.getWidth() / _cols;
            _gridElementHeight = _bitmap.getHeight() / _rows;

            //from the left, which is what elements we draw
            int elementX = (int)(_imageDrawArea.left / _gridElementWidth);
            // Converts draw-area edges into cell indices. A left edge of 400 with 333-wide cells
            // gives first visible column 1.
            int elementXMax = (int)(_imageDrawArea.right / _gridElementWidth);
            int elementY = (int)(_imageDrawArea.top / _gridElementHeight);
            int elementYMax = (int)(_imageDrawArea.bottom / _gridElementHeight);

            // Clamped so the last index stays inside the grid.
            if(elementXMax >= _cols)
                elementXMax = _cols - 1;
            if(elementYMax >= _rows)
                elementYMax = _rows - 1;

            //we store which elements we draw.
            _whichElementsToDraw = new Rect(elementX, elementY, elementXMax, elementYMax);
            // Rect width is right minus left. The indices are inclusive, so a visible range of
            // exactly one column or row gives 0 and is still drawn in crop mode.
            if(_whichElementsToDraw.width() < 0 || _whichElementsToDraw.height() < 0) {
                _whichElementsToDraw = null;
            }
        }
        else {
            _drawMethod = DrawMethod.RESIZED_OR_CROP_FIT;
            // Integer division again. A 250 px viewport with 3 columns gives 83 px cells, and the
            // leftover pixels are not covered.
            _gridElementWidth = _viewPortDrawArea.width() / _cols;
            _gridElementHeight = _viewPortDrawArea.height() / _rows;

            // Fit mode lays cells out from the viewport's top-left corner.
            _drawStartX = _viewPortDrawArea.left;
            _drawStartY = _viewPortDrawArea.top;
        }
    }

    /**
     * From the context of an oversized image, finds the grid position of a view coordinate.
     * @param x view x coordinate
     * @param y view y coordinate
     * @return the grid position
     */
    private Point oversizeCropViewCoordinateToGridPosition(float x, float y) {
        // Moves from view space into image space, then divides by cell size to get the cell index.
        float viewXOff = x - _viewPortDrawArea.left;
        float viewYOff = y - _viewPortDrawArea.top;
        viewXOff += _imageDrawArea.left;
        viewYOff += _imageDrawArea.top;
        viewXOff /= _gridElementWidth;
        viewYOff /= _gridElementHeight;
        return new Point((int)viewXOff, (int)viewYOff);
    }

    //TODO get rid of this duplicate code.
     private Point standardViewCoordinateToGridPosition(float x, float y) {
         float viewXOff = x - _viewPortDrawArea.left;
         float viewYOff = y - _viewPortDrawArea.top;
         viewXOff /= _gridElementWidth;
         viewYOff /= _gridElementHeight;
         return new Point((int)viewXOff, (int)viewYOff);
     }

    private void updatePicture() {
        // Cleared first, so each change triggers at most one rebuild per draw.
        _redoPicture = false;
        if(_highlightType == null) {
            _picture = null;
            return;
        }
        if(_highlightType == HighlightType.HT_None) {
            _picture = null;
            return;
        }
        if(_highlightType == HighlightType.HT_3D) {
            // The 3D highlight leaves no picture, so nothing is overlaid.
            make3DOverlay();
            return;
        }

        Paint paint = new Paint();
        paint.setColor(_adjustedOverlayColor);
        _picture = new Picture();
        // Recorded up to the viewport's right and bottom so cells offset by its left and top still
        // fit.
        Canvas canvas = _picture.beginRecording(_viewPortDrawArea.right, _viewPortDrawArea.bottom);
        for(int yPos=0; yPos < _rows; ++yPos) {
            for(int xPos=0; xPos<_cols; ++xPos) {
                //convert a grid coordinate into a rect
                RectF rect = gridPosToDrawPosition(xPos, yPos);
                if(rect != null) {
                    canvas.drawRect(rect, paint);
                }
            }
        }
        _picture.endRecording();
    }

    private RectF gridPosToDrawPosition(int xPos, int yPos) {
        if(!isWithinElementGrid(xPos, yPos))
            return null;
        //if the image was cropped it could be larger than the target area.
        // we scale the grid to fill the view.
        if(_drawMethod == DrawMethod.RESIZED_OR_CROP_FIT) {
            // Fit mode returns a rect for any set cell, whatever the highlight type. Crop mode
            // returns one only for HT_Color.
            if(_gridElement[xPos][yPos]) {
                float left = _drawStartX + (xPos * _gridElementWidth);
                float top = _drawStartY + (yPos * _gridElementHeight);
                float right = left + _gridElementWidth;
                float bottom = top + _gridElementHeight;
                return new RectF(left, top, right, bottom);
            }
        }
        else {
            //since the image is _wasImageOversizedCropped, we have to transform grid coordinates into view coordinates
            if(_whichElementsToDraw == null)
                return null;
            if(_gridElement[xPos][yPos]) {
                //We have to draw this however, this may not seem correct right.
                //it appears that the location of cell is the upper left of the view,
                // we have no screen position for that.
                float drawXPos = xPos * _gridElementWidth;
                float drawYPos = yPos * _gridElementHeight;
                //get the edges of the element
                float left = drawXPos;
                float top = drawYPos;
                float right = drawXPos + _gridElementWidth;
                float bottom = drawYPos + _gridElementHeight;
                //clip the element by the image bounds
                if(left < _imageDrawArea.left)
                    left = _imageDrawArea.left;
                if(top < _imageDrawArea.top)
                    top = _imageDrawArea.top;
                if(right > _imageDrawArea.right)
                    right = _imageDrawArea.right;
                if(bottom > _imageDrawArea.bottom)
                    bottom = _imageDrawArea.bottom;
                //translate from image space into view space
                left -= _imageDrawArea.left;
                right -= _imageDrawArea.left;
                top -= _imageDrawArea.top;
                bottom -= _imageDrawArea.top;
                //we have the area in view space, so we translate to screen, and return
                left += _viewPortDrawArea.left;
                right += _viewPortDrawArea.left;
                top += _viewPortDrawArea.top;
                bottom += _viewPortDrawArea.top;
                if(_highlightType == HighlightType.HT_Color)
                    return new RectF(left, top, right, bottom);
            }
        }
        
        return null;
    }

    private void make3DOverlay() {
        //really, i don't think we should use a picture for this,
        // but we'll see if the user wants this functionality later
        _picture = null;
    }

    private boolean isWithinElementGrid(int xPos, int yPos) {
        if(xPos < 0 || yPos < 0)
            return false;
        if(xPos >= _cols || yPos >= _rows)
            return false;
        return true;
    }

    @Override
    public boolean isValid() {
        // Also needs a grid with at least one row and one column.
        if(!super.isValid())
            return false;
        if(_rows <=0 || _cols <= 0)
            return false;
        return true;
    }
}
