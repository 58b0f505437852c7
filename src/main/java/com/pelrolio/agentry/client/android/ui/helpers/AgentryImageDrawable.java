package com.pelrolio.agentry.client.android.ui.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.sap.mobile.platform.core.openui.ImagePosition;
import com.sap.mobile.platform.core.openui.ImagePresentation;
import com.pelrolio.agentry.client.android.R;

/**
 * Draws one Agentry image bitmap into its bounds. An ImagePosition and an ImagePresentation decide
 * which part of the bitmap shows and where it lands. The two rects that recalculateDrawArea
 * computes are the source and destination of a single drawBitmap call.
 */
public class AgentryImageDrawable extends Drawable
{

       /**
        * This has the same value as LayoutParams.WRAP_CONTENT (-2), so a WRAP_CONTENT width or
        * height given to this class means "use the image's own size".
        */
       public static final int USE_IMAGE_DIMENSION = -2;

       private int _alpha = 255;

       private int _intrinsicWidth; // used to store a suggested width. not used
                                   // for drawing

       private int _intrinsicHeight; // used to store a suggested height. NOT
                                       // USED FOR DRAWING

       private int _oldWidth;

       /**
        * These hold the right and bottom edges of the bounds the draw areas were last computed
        * for. Setting them to zero makes draw() recalculate on its next call.
        */
       private int _oldHeight;

       protected AgentryImageBitmap _bitmap;

       protected AgentryImage _agentryImage;

       protected ColorFilter _colorFilter;

       /**
        * Source rect in bitmap pixels. _viewPortDrawArea is the destination rect in canvas pixels,
        * and any size difference between the two scales the bitmap.
        */
       protected Rect _imageDrawArea = new Rect();

       protected Rect _viewPortDrawArea = new Rect(); // (0,0) represents the
                                                       // current top left

       // corner of the viewport

       private ImagePosition _imagePosition = ImagePosition.ImagePosition_UpperLeft;

       private ImagePresentation _imagePresentation = ImagePresentation.ImagePresentation_CropToFit;

       /**
        * Receives the viewport size after every recalculation.
        */
       private OnDrawAreaChangedListener _onDrawAreaChangedListener;

       // ---------------------------------------------------------------------------
      public AgentryImageDrawable (AgentryImage aImage)
       {
               // A null position or presentation falls back to the image's own setting.
               this(aImage, null, null, null);
       }

       // ---------------------------------------------------------------------------
      public AgentryImageDrawable (AgentryImage aImage, ImagePosition imageposition, ImagePresentation imagepresentation)
       {
               this(aImage, imageposition, imagepresentation, null);
       }

       /***
        * This constructor is used to create a AgentryImageDrawable and set the position and presentation of the AgentryImage. If a null value is passed then the default position or presentation for this image will be used.
        * The suggested size is not used; the intrinsic width and height are taken from the image dimensions.
        */
      public AgentryImageDrawable (AgentryImage aImage, ImagePosition imageposition, ImagePresentation imagepresentation, Point suggestedSize)
       {

               // Construction stops early on a null or invalid image, or when the bitmap does not
               // load. In that case _bitmap stays null, draw() does nothing and isValid() is
               // false. Position and presentation keep their field defaults (upper left, crop to
               // fit), and the intrinsic size stays 0.
               this._agentryImage = aImage;

               // Image Validation
               if (this._agentryImage == null)
               {
                       return;
               }

               if (this._agentryImage.isValid() == false)
               {
                       return;
               }

               this._bitmap = AgentryImageBitmap.getBitmap(_agentryImage);

               if (this._bitmap == null)
               {
                       return;
               }

               /* set the Suggested Width & Height */
               overrideSuggestedImageWidth(AgentryImageDrawable.USE_IMAGE_DIMENSION);
               overrideSuggestedImageHeight(AgentryImageDrawable.USE_IMAGE_DIMENSION);

               // This is reached only with a non-null image, and a null argument here reads the
               // setting from _agentryImage.
               setImagePosition(imageposition);
               setImagePresentation(imagepresentation);
       }

       // ---------------------------------------------------------------------------
      public interface OnDrawAreaChangedListener
       {
              /**
               * Called with the bounds' right and bottom edges each time the draw areas are
               * recalculated.
               */
              public void onDrawAreaChanged (int width, int height);
       }

       // ---------------------------------------------------------------------------
      public void setImagePosition (ImagePosition pos)
       {
               // Null takes the image's own position, so _agentryImage must not be null here.
               if (pos == null)
               {
                       this._imagePosition = this._agentryImage.getImagePosition();
               }
               else
               {
                       this._imagePosition = pos;
               }

               // Zeroing the cached size makes the next draw() recalculate for the new position.
               // Without it, the old placement would stay until the bounds change.
               this._oldWidth = 0;
               this._oldHeight = 0;

               this.invalidateSelf();
       }

       // ---------------------------------------------------------------------------
      public void setImagePresentation (ImagePresentation pres)
       {
               // Null takes the image's own presentation, so _agentryImage must not be null here.
               if (pres == null)
               {
                       this._imagePresentation = this._agentryImage.getImagePresentation();
               }
               else
               {
                       this._imagePresentation = pres;
               }

               // Forces recalculation on the next draw, as in setImagePosition.
               this._oldWidth = 0;
               this._oldHeight = 0;

               this.invalidateSelf();
       }

       // ---------------------------------------------------------------------------
      public void overrideSuggestedImageWidth (int specWidth)
       {

               // USE_IMAGE_DIMENSION reads the bitmap, so it needs a loaded bitmap; any other
               // value is stored as is. The value only feeds getIntrinsicWidth and never the
               // drawing.
               if (specWidth == USE_IMAGE_DIMENSION)
               {
                       this._intrinsicWidth = this._bitmap.getWidth();
               }
               else
               {
                       this._intrinsicWidth = specWidth;
               }
       }

       // ---------------------------------------------------------------------------
      public void overrideSuggestedImageHeight (int specHeight)
       {

               // As with the width, the stored height only feeds getIntrinsicHeight.
               if (specHeight == USE_IMAGE_DIMENSION)
               {
                       this._intrinsicHeight = this._bitmap.getHeight();
               }
               else
               {
                       this._intrinsicHeight = specHeight;
               }
       }

       // ---------------------------------------------------------------------------
       // Draw the Drawable to the given Canvas c. This will write into the view.
       // ---------------------------------------------------------------------------
       @Override
       public void draw (Canvas c)
       {
               // There is nothing to draw before a bitmap is loaded or after recycle().
               if (this._bitmap == null)
               {
                       return;
               }

               Rect bounds = getBounds();

                 /* set the drawing properties */
               Paint paint = new Paint();

               // Filtering smooths the bitmap when the source and destination rects differ in
               // size, as they do when fitting to ratio.
               paint.setColorFilter(this._colorFilter);
               paint.setAlpha(this._alpha);
               paint.setFilterBitmap(true);
               paint.setAntiAlias(true);
               /* calculate the placement if the bounds have been changed */
               if (this._oldWidth != bounds.right || this._oldHeight != bounds.bottom)
               {
                       // The bounds' right and bottom edges are compared, so the areas are
                       // computed as if the bounds start at (0,0). Recalculating only on a change
                       // keeps the arithmetic and the listener call out of repeated draws at the
                       // same size.
                       recalculateDrawArea(bounds.right, bounds.bottom);
               }

               /* do the drawing */
               /*
                * src is the sample position on the source image that you draw on the canvas for the bitmap.
                * dst is the position on the canvas you want to draw the image to.
                */
               c.drawBitmap(this._bitmap.getBitmap(), this._imageDrawArea, this._viewPortDrawArea, paint);
       }

       // ---------------------------------------------------------------------------
      @Override
       public void setAlpha (int alpha)
       {
               // Kept as 0-255 and applied to a fresh Paint, so it takes effect on the next draw.
               this._alpha = alpha;
       }

       // ---------------------------------------------------------------------------
      @Override
       public int getAlpha ()
       {
               return this._alpha;
       }

       // ---------------------------------------------------------------------------
      @Override
       public int getOpacity ()
       {
               return PixelFormat.TRANSLUCENT;
       }

       // ---------------------------------------------------------------------------
      @Override
       public void setColorFilter (ColorFilter cf)
       {
               this._colorFilter = cf;
       }

       // ---------------------------------------------------------------------------
      public Rect getImageBoundsRect ()
       {
               // Returns the live rect, not a copy. Changing it changes what the next draw samples
               // until the areas are recalculated.
               return this._imageDrawArea;
       }

       // ---------------------------------------------------------------------------
      public Rect getViewPortRect ()
       {
               // Returns the live destination rect, not a copy.
               return this._viewPortDrawArea;
       }

       // ---------------------------------------------------------------------------
      @Override
       public int getIntrinsicWidth ()
       {
               // The layout measures with this value; draw() never reads it.
               return this._intrinsicWidth;
       }

       // ---------------------------------------------------------------------------
      @Override
       public int getIntrinsicHeight ()
       {
               return this._intrinsicHeight;
       }

       // ---------------------------------------------------------------------------
      public boolean isValid ()
       {
               // Valid only with both an image and a loaded bitmap, and then only while the image
               // itself reports valid.
               Boolean valid = false;
               if (this._agentryImage != null && this._bitmap != null)
               {
                       valid = this._agentryImage.isValid();
               }
               return valid;
       }

       // ---------------------------------------------------------------------------
      public static Bitmap getBitmapForAgentryImage (AgentryImage parAgentryImage)
       {
               // A static loader; no drawable is created.
               return AgentryImageBitmap.decodeBitmap(parAgentryImage);
       }

       // ---------------------------------------------------------------------------
      public void setOnDrawAreaChangedListener (OnDrawAreaChangedListener listener)
       {
               this._onDrawAreaChangedListener = listener;
       }

       // ---------------------------------------------------------------------------
      /**
        * This method is used to update an ImageView with an Agentry image through a LargeImageHelper.
        */
       public static void setImageViewWithAgentryImage (ImageView imageView, AgentryImage image, ImagePosition imagePosition, ImagePresentation imagePresentation, int width, int height)
       {
               if (image == null)
               {
                       return;
               }

               if (!image.isValid())
               {
                       return;
               }

               if (imageView == null)
               {
                       return;
               }

               // Clears any earlier drawable from the view before the helper loads the new one.
               imageView.setImageDrawable(null);


               /* get the setting for the image from the image */
               ImagePresentation imagePresentationOfImage = image.getImagePresentation();
               ImagePosition imagePositionOfImage = image.getImagePosition();

               // Explicit arguments override the image's own presentation and position.
               if (imagePresentation != null)
               {
                       imagePresentationOfImage = imagePresentation;
               }

               if (imagePosition != null)
               {
                       imagePositionOfImage = imagePosition;
               }

               /* get the artboard dimensions */
               Point imageDimentions = LargeImageHelper.getSize(image);

               /* determine the height & width for the image view */
               // This sets the image view width and height from the given
               // values unless use image dimension is set, which will then
               // set the image view size to the image artboard dimension
               LayoutParams layoutParams = imageView.getLayoutParams();

               // Each axis has three cases. USE_IMAGE_DIMENSION wraps the content and caps the
               // view at the artboard size. FILL_PARENT fills the parent with no cap. Any other
               // value is used as both the layout size and the cap. The layout params are changed
               // in place, so the view must already have them.
               if (width == AgentryImageDrawable.USE_IMAGE_DIMENSION)
               {
                       width = imageDimentions.x;
                       layoutParams.width = LayoutParams.WRAP_CONTENT;
               }
               else if (width != LayoutParams.FILL_PARENT)
               {
                       layoutParams.width = width;
               }
               else
               {
                       layoutParams.width = LayoutParams.FILL_PARENT;
               }

               // The height follows the same rules as the width.
               if (height == AgentryImageDrawable.USE_IMAGE_DIMENSION)
               {
                       height = imageDimentions.y;
                       layoutParams.height = LayoutParams.WRAP_CONTENT;
               }
               else if (height != LayoutParams.FILL_PARENT)
               {
                       layoutParams.height = height;
               }
               else
               {
                       layoutParams.height = LayoutParams.FILL_PARENT;
               }

               // In the USE_IMAGE_DIMENSION case width now holds the artboard size, so that
               // becomes the cap. For example, a 640-wide artboard gives WRAP_CONTENT with
               // setMaxWidth(640).
               if (width != LayoutParams.FILL_PARENT)
               {
                       imageView.setMaxWidth(width);
               }

               if (height != LayoutParams.FILL_PARENT)
               {
                       imageView.setMaxHeight(height);
               }

               /* set the image view scale type */
               imageView.setScaleType(ScaleType.FIT_XY);

               /* let the helper load the image into the view */
               LargeImageHelper liHelper = new LargeImageHelper(imageView, image, imagePositionOfImage, imagePresentationOfImage);
               liHelper.create();
       }

       // ---------------------------------------------------------------------------
       /**
        * This returns a suggested height for a static image, as a percentage of the screen height.
        */
      public static int getSuggestedStaticImageHeight (Resources res)
       {
               // Example: a resource value of 40 gives 0.4, and a 1920-pixel-high display then
               // gives 768. Dividing by 100.0 keeps the fraction, where integer division would
               // give 0 for any value under 100.
               double scale = res.getInteger(R.integer.max_static_image_screen_height_percent) / 100.0D;
               DisplayMetrics dm = res.getDisplayMetrics();
               return (int) ((dm.heightPixels) * scale);
       }

       // ---------------------------------------------------------------------------
      protected void recalculateDrawArea (int newWidth, int newHeight)
       {
               // Without a bitmap nothing is computed and the cached size is not updated.
               if (this._bitmap == null)
               {
                       return;
               }

               /* reset the draw areas for an empty canvas */
               if (newWidth <= 0 || newHeight <= 0)
               {
                       // Zeroes both rects for a zero or negative size. The presentation switch
                       // below then runs with the same size.
                       this._imageDrawArea.left = 0;
                       this._imageDrawArea.top = 0;
                       this._imageDrawArea.right = 0;
                       this._imageDrawArea.bottom = 0;

                       this._viewPortDrawArea.left = 0;
                       this._viewPortDrawArea.top = 0;
                       this._viewPortDrawArea.right = 0;
                       this._viewPortDrawArea.bottom = 0;
               }

               // Each presentation sets both rects in full before the cached size is updated.
               switch (this._imagePresentation)
               {
               // The whole bitmap is stretched over the whole viewport, ignoring aspect ratio and
               // position.
               case ImagePresentation_NoPresentation:
                       this._imageDrawArea.left = 0;
                       this._imageDrawArea.top = 0;
                       this._imageDrawArea.right = this._bitmap.getWidth();
                       this._imageDrawArea.bottom = this._bitmap.getHeight();

                       this._viewPortDrawArea.left = 0; // the left side of
                                                               // the viewport
                                                               // is 0
                       this._viewPortDrawArea.top = 0; // the top side of the
                                                               // viewport is 0
                       this._viewPortDrawArea.right = newWidth;
                       this._viewPortDrawArea.bottom = newHeight;
                       break;

               case ImagePresentation_FitToRatio:
                       recalculateDrawAreaFitToAspectRatio(newWidth, newHeight);
                       break;

               case ImagePresentation_FitToView:
                       // A bitmap larger than the viewport in both directions is drawn unscaled
                       // from the top left, and whatever lies past the bounds is clipped. If it is
                       // no larger in either direction, it is placed as in crop to fit.
                       if (this._bitmap.getWidth() > newWidth && this._bitmap.getHeight() > newHeight)
                       {
                               // the whole bitmap is drawn at its own size
                               this._imageDrawArea.left = 0;
                               this._imageDrawArea.top = 0;
                               this._imageDrawArea.right = this._bitmap.getWidth(); // right edge of the source bitmap
                               this._imageDrawArea.bottom = this._bitmap.getHeight();

                               this._viewPortDrawArea.left = 0; // left edge of the canvas
                               this._viewPortDrawArea.top = 0; // top edge of the canvas
                               this._viewPortDrawArea.right = this._bitmap.getWidth(); // cropped to the source bitmap width
                               this._viewPortDrawArea.bottom = this._bitmap.getHeight(); // cropped to the source bitmap height
                       }
                       else
                       {
                               recalculateDrawAreaCropToFit(newWidth, newHeight);
                       }
                       break;
               case ImagePresentation_CropToFit:
               default:
                       recalculateDrawAreaCropToFit(newWidth, newHeight);
                       break;
               }

               /* maintain the oldWidth */
               this._oldWidth = newWidth;
               // Recorded after the switch so that draw() skips recalculation until the bounds
               // change or a setter zeroes these.
               this._oldHeight = newHeight;

               // Notified with the viewport size, not the bitmap size.
               if (this._onDrawAreaChangedListener != null)
               {
                       this._onDrawAreaChangedListener.onDrawAreaChanged(newWidth, newHeight);
               }

       } // recalculateDrawArea

       // ===========================================================================
       // -----------------------------------------------------------------------------------------------------//
       // CALCULATIONS -- Below are the helper methods that AgentryImageDrawable
       // uses. //
       // -----------------------------------------------------------------------------------------------------//
      private void recalculateDrawAreaCropToFit (int widthOfViewPort, int heightOfViewPort)
       {
               // the viewport will either be the same size or smaller than the image.
               // the viewport will also either be the same size or greater than the image.
               // we might have either a vertical or horizontal scroll area. but not both.

               /* viewport is at least as wide as the picture */
               if (this._bitmap.getWidth() <= widthOfViewPort)
               {
                       // There is no scaling here; width and height are handled separately. On
                       // each axis a larger bitmap is cropped to the viewport, and the position
                       // picks which part shows. A smaller bitmap is drawn whole, and the position
                       // picks where it sits.
                       recalculateDrawAreaCropToFitViewPortIsWider(widthOfViewPort);
               }
               else
               {
                       recalculateDrawAreaCropToFitImageIsWider(widthOfViewPort);
               }
               this._imageDrawArea.top = 0;
               this._imageDrawArea.bottom = heightOfViewPort;
               this._viewPortDrawArea.top = 0;
               this._viewPortDrawArea.bottom = heightOfViewPort;

               /* viewport is at least as tall as the picture */
               if (this._bitmap.getHeight() <= heightOfViewPort)
               {
                       recalculateDrawAreaCropToFitCanvasIsTaller(heightOfViewPort);
               }
               else
               {
                       recalculateDrawAreaCropToFitImageIsTaller(heightOfViewPort);
               }
       }

       // ~~~~
      private void recalculateDrawAreaCropToFitImageIsTaller (int heightOfViewPort)
       {
               // The whole viewport height is filled with a viewport-high band of the bitmap.
               this._viewPortDrawArea.top = 0;
               this._viewPortDrawArea.bottom = heightOfViewPort;

               // Lower positions show the bottom band, middle positions the centre band and upper
               // positions the top band. Example: a bitmap 800 high in a viewport of 300 gives
               // rows 500-800, 250-550 or 0-300.
               switch (this._imagePosition)
               {
               case ImagePosition_LowerRight:
               case ImagePosition_LowerLeft:
               case ImagePosition_LowerMiddle:
                       /* show lowest portion of the image */
                       this._imageDrawArea.top = this._bitmap.getHeight() - heightOfViewPort;
                       this._imageDrawArea.bottom = this._bitmap.getHeight();
                       break;
               case ImagePosition_MiddleLeft:
               case ImagePosition_Center:
               case ImagePosition_MiddleRight:
                       /* show the middle portion of the image */
                       this._imageDrawArea.top = (this._bitmap.getHeight() / 2) - (heightOfViewPort / 2);
                       // Derived from top so the band is exactly the viewport height even when
                       // halving rounds down. For example, 801 and 300 give 250 to 550.
                       this._imageDrawArea.bottom = this._imageDrawArea.top + heightOfViewPort;
                       break;

               default:
                       /* show the top portion of the image */
                       this._imageDrawArea.top = 0;
                       this._imageDrawArea.bottom = heightOfViewPort;
                       break;
               }
       }

       // ~~~
      private void recalculateDrawAreaCropToFitCanvasIsTaller (int heightOfViewPort)
       {
               // this will take the image || bitmap, and draw the entire image
               // onto the canvas
               this._imageDrawArea.top = 0;
               this._imageDrawArea.bottom = this._bitmap.getHeight(); // how tall the image is

               // The whole bitmap height is drawn unscaled, and the position sets where it sits.
               // Example: a 100-high bitmap in a viewport of 300 is placed at 200-300 for lower,
               // 100-200 for middle and 0-100 for upper.
               switch (this._imagePosition)
               {
               case ImagePosition_LowerRight:
               case ImagePosition_LowerLeft:
               case ImagePosition_LowerMiddle:
                       /* place the image at the bottom of the viewport */

                       this._viewPortDrawArea.top = heightOfViewPort - this._bitmap.getHeight();
                       this._viewPortDrawArea.bottom = heightOfViewPort;
                       break;
               case ImagePosition_MiddleLeft:
               case ImagePosition_Center:
               case ImagePosition_MiddleRight:
                       /* place the image in the middle of the viewport */
                       this._viewPortDrawArea.top = (heightOfViewPort / 2) - (this._bitmap.getHeight() / 2);
                       this._viewPortDrawArea.bottom = this._viewPortDrawArea.top + this._bitmap.getHeight();
                       break;
               default:
                       this._viewPortDrawArea.top = 0;
                       this._viewPortDrawArea.bottom = this._bitmap.getHeight();
                       break;
               }
       }

       // ~~~~
      private void recalculateDrawAreaCropToFitImageIsWider (int widthOfViewPort)
       {
               this._viewPortDrawArea.left = 0;
               this._viewPortDrawArea.right = widthOfViewPort;

               // Example: a bitmap 1000 wide in a viewport of 300 shows columns 700-1000 for
               // right, 350-650 for middle and 0-300 for left.
               switch (this._imagePosition)
               {
               case ImagePosition_UpperRight:
               case ImagePosition_LowerRight:
               case ImagePosition_MiddleRight:
                       /* show right portion of the image */
                       this._imageDrawArea.left = this._bitmap.getWidth() - widthOfViewPort;
                       this._imageDrawArea.right = this._bitmap.getWidth();
                       break;
               case ImagePosition_UpperMiddle:
               case ImagePosition_LowerMiddle:
               case ImagePosition_Center:
                       /* show the middle portion of the image */
                       this._imageDrawArea.left = (this._bitmap.getWidth() / 2) - (widthOfViewPort / 2);
                       this._imageDrawArea.right = this._imageDrawArea.left + widthOfViewPort;
                       break;
               default:
                       /* show the left portion of the image */
                       this._imageDrawArea.left = 0;
                       this._imageDrawArea.right = widthOfViewPort;
                       break;
               }
       }

       // ~~~
      private void recalculateDrawAreaCropToFitViewPortIsWider (int widthOfViewPort)
       {
               // this will take the image || bitmap, and draw the entire image
               // onto the canvas
               this._imageDrawArea.left = 0;
               this._imageDrawArea.right = this._bitmap.getWidth(); // how wide the image is

               // Example: a 100-wide bitmap in a viewport of 300 is placed at 200-300 for right,
               // 100-200 for middle and 0-100 for left.
               switch (this._imagePosition)
               {
               case ImagePosition_UpperRight:
               case ImagePosition_LowerRight:
               case ImagePosition_MiddleRight:
                       this._viewPortDrawArea.left = widthOfViewPort - this._bitmap.getWidth();
                       this._viewPortDrawArea.right = widthOfViewPort;
                       break;
               case ImagePosition_UpperMiddle:
               case ImagePosition_LowerMiddle:
               case ImagePosition_Center:
                       this._viewPortDrawArea.left = (widthOfViewPort / 2) - (this._bitmap.getWidth() / 2);
                       this._viewPortDrawArea.right = this._viewPortDrawArea.left + this._bitmap.getWidth();
                       break;
               default:
                       this._viewPortDrawArea.left = 0;
                       this._viewPortDrawArea.right = this._bitmap.getWidth();
                       break;
               }
       }

       // ---------------------------------------------------------------------------
      /**
        * This shows a scaled image according to the aspect ratio such that the image is always 'centered' to the image position. Scaling is done to both the height and width
        *
        * @param widthOfViewPort
        *            the width of the viewport
        * @param heightOfViewPort
        *            the height of the viewport
        */
      private void recalculateDrawAreaFitToAspectRatio (int widthOfViewPort, int heightOfViewPort)
       {
               double xRatio, yRatio, scaleRatio;
               int newWidth;
               int newHeight;

               // The whole bitmap is always the source; only the destination rect is scaled.
               this._imageDrawArea.left = 0;
               this._imageDrawArea.top = 0;
               this._imageDrawArea.right = this._bitmap.getWidth(); // how wide the image is
               this._imageDrawArea.bottom = this._bitmap.getHeight(); // how tall the image is

               if (this._bitmap.getWidth() == widthOfViewPort && this._bitmap.getHeight() == heightOfViewPort)
               {
                       // image and view port are the same exact size, simply
                       // draw it and return
                       this._viewPortDrawArea.left = 0;
                       this._viewPortDrawArea.top = 0;
                       this._viewPortDrawArea.right = this._bitmap.getWidth();
                       this._viewPortDrawArea.bottom = this._bitmap.getHeight();
                       return; // there is nothing left to do
               }

               // possible combinations:
               // ( image.width >= viewPort.width && image.height <= viewPort.height )
               // ( image.height >= viewPort.height && image.width <= viewPort.width )
               // ( image.width > viewPort.width && image.height > viewPort.height )
               // ( image.width < viewPort.width && image.height < viewPort.height )
               if (this._bitmap.getWidth() >= widthOfViewPort && this._bitmap.getHeight() <= heightOfViewPort)
               {
                       /* cropping for the x-image dimension */
                       scaleRatio = (double) widthOfViewPort / this._bitmap.getWidth();// always <= 1
                       // Width decides the scale. A 400x200 bitmap in a 200x300 viewport gives
                       // scale 0.5 and a 200x100 destination.
                       newWidth = widthOfViewPort; // this will stay the same
                       newHeight = (int) Math.ceil(this._bitmap.getHeight() * scaleRatio); // the new height will be a reduction in size
               }
               else if (this._bitmap.getWidth() <= widthOfViewPort && this._bitmap.getHeight() >= heightOfViewPort)
               {
                       /* cropping for the y-image dimension */
                       scaleRatio = (double) heightOfViewPort / this._bitmap.getHeight();// always <= 1
                       // Height decides the scale. A 100x600 bitmap in a 300x300 viewport gives
                       // scale 0.5 and a 50x300 destination.
                       newWidth = (int) Math.ceil(this._bitmap.getWidth() * scaleRatio);
                       newHeight = heightOfViewPort; // should stay the same.

               }
               else if (this._bitmap.getWidth() > widthOfViewPort && this._bitmap.getHeight() > heightOfViewPort)
               {
                       /* image is larger than the viewport (on both sides) */
                       xRatio = (double) this._bitmap.getWidth() / widthOfViewPort;
                       // The larger ratio shrinks more, so both sides end up inside the viewport.
                       // 1000x500 in 200x200 gives ratios 5 and 2.5, so it divides by 5 to get
                       // 200x100.
                       yRatio = (double) this._bitmap.getHeight() / heightOfViewPort;

                       if (xRatio > yRatio)
                       {
                               // Math.ceil can make a side one pixel larger than the exact
                               // quotient.
                               newWidth = (int) Math.ceil(this._bitmap.getWidth() / xRatio);
                               newHeight = (int) Math.ceil(this._bitmap.getHeight() / xRatio);
                       }
                       else
                       {
                               newWidth = (int) Math.ceil(this._bitmap.getWidth() / yRatio);
                               newHeight = (int) Math.ceil(this._bitmap.getHeight() / yRatio);
                       }
               }
               else if (this._bitmap.getWidth() < widthOfViewPort && this._bitmap.getHeight() < heightOfViewPort)
               {
                       /* image is smaller than the viewport (on both sides) */
                       xRatio = (double) widthOfViewPort / this._bitmap.getWidth();
                       // The smaller ratio grows less, so neither side goes past the viewport.
                       // 50x100 in 200x200 gives ratios 4 and 2, so it multiplies by 2 to get
                       // 100x200.
                       yRatio = (double) heightOfViewPort / this._bitmap.getHeight();

                       if (xRatio < yRatio)
                       {
                               newWidth = (int) Math.ceil(this._bitmap.getWidth() * xRatio);
                               newHeight = (int) Math.ceil(this._bitmap.getHeight() * xRatio);
                       }
                       else
                       {
                               newWidth = (int) Math.ceil(this._bitmap.getWidth() * yRatio);
                               newHeight = (int) Math.ceil(this._bitmap.getHeight() * yRatio);
                       }
               }
               else
               {
                       // Leaves _viewPortDrawArea as it was, while _imageDrawArea already covers
                       // the whole bitmap.
                       return;
               }

               // now set the draw viewport
               switch (this._imagePosition)
               {
               // Vertical placement: lower positions align the scaled image to the bottom, middle
               // ones centre it, and all others align it to the top. For example, 100 high in 300,
               // centred, gives 100-200.
               case ImagePosition_LowerRight:
               case ImagePosition_LowerLeft:
               case ImagePosition_LowerMiddle:
                       /* place the image at the bottom of the viewport */
                       this._viewPortDrawArea.top = heightOfViewPort - newHeight;
                       this._viewPortDrawArea.bottom = heightOfViewPort;
                       break;
               case ImagePosition_MiddleLeft:
               case ImagePosition_Center:
               case ImagePosition_MiddleRight:
                       /* place the image in the middle of the viewport */
                       this._viewPortDrawArea.top = (heightOfViewPort / 2) - (newHeight / 2);
                       this._viewPortDrawArea.bottom = this._viewPortDrawArea.top + newHeight;
                       break;
               default: // TOP
                       this._viewPortDrawArea.top = 0;
                       this._viewPortDrawArea.bottom = newHeight;
                       break;
               }

               switch (this._imagePosition)
               {
               // Horizontal placement: right positions align right, middle ones centre, and all
               // others align left.
               case ImagePosition_UpperRight:
               case ImagePosition_LowerRight:
               case ImagePosition_MiddleRight:
                       this._viewPortDrawArea.left = widthOfViewPort - newWidth;
                       this._viewPortDrawArea.right = widthOfViewPort;
                       break;
               case ImagePosition_UpperMiddle:
               case ImagePosition_LowerMiddle:
               case ImagePosition_Center:
                       this._viewPortDrawArea.left = (widthOfViewPort / 2) - (newWidth / 2);
                       this._viewPortDrawArea.right = this._viewPortDrawArea.left + newWidth;
                       break;
               default:
                       this._viewPortDrawArea.left = 0;
                       this._viewPortDrawArea.right = newWidth;
                       break;
               }

       }

       // ---------------------------------------------------------------------------
      public void recycle ()
       {
               // Afterwards _bitmap is null, so draw() does nothing, isValid() is false and the
               // size getters return 0. A second call is harmless.
               AgentryImageBitmap.LOGGER.d("AgentryImageBitmap", "AgentryImageDrawable.recycle()");
               if (this._bitmap != null)
               {
                       /* recycle the bitmap */
                       this._bitmap.recycle();
                       this._bitmap = null;
               }
       }

       // ---------------------------------------------------------------------------
       /**
        * Gets the width of the loaded Agentry image bitmap, or 0 if there is none.
        */
      public int getAgentryImageWidth ()
       {
               if (this._bitmap != null)
                       return this._bitmap.getWidth();
               else
                       return 0;
       }

       // ---------------------------------------------------------------------------
       /**
        * Gets the height of the loaded Agentry image bitmap, or 0 if there is none.
        */
      public int getAgentryImageHeight ()
       {
               if (this._bitmap != null)
                       return this._bitmap.getHeight();
               else
                       return 0;
       }

       // ---------------------------------------------------------------------------
      public final Rect getViewportArea ()
       {
               return this._viewPortDrawArea;
       }

       // ---------------------------------------------------------------------------
}
