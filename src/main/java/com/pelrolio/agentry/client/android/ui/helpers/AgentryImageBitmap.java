package com.pelrolio.agentry.client.android.ui.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.sap.mobile.platform.core.openui.AgentryImage;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.ui.utils.BitmapHelper;

import java.util.HashMap;

/**
 * This class abstracts a few things including scale and caching of bitmaps
 */
public final class AgentryImageBitmap {
	public static final String TAG = "AgentryImageBitmap";

	public static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
    /**
	 * Keeping track of how many bytes we have allocated
	 */
	private static long _totalBytesAllocated = 0;
	
	/**
	 * Returns the divisor for BitmapFactory sampling, or 1 when the image already fits the target.
	 * Ratios use integer division, e.g. 2000x1000 against 500x500 gives width 4 and height 2, so
	 * 4. Needs outWidth and outHeight from a bounds-only decode, and both target dimensions must
	 * be nonzero.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, Point inSize) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		
		if (height > inSize.y || width > inSize.x) {
			// Calculate ratios of height and width to requested height
			// and width
			int widthRatio = Math.round(width / inSize.x);
			int heightRatio = Math.round(height / inSize.y);
			
			// Use the larger of the two ratios as inSampleSize value
			inSampleSize = (heightRatio > widthRatio) ? heightRatio : widthRatio;
		}
	    return inSampleSize;
	}

    public static AgentryImageBitmap getBitmap(AgentryImage inImage) {
        return AgentryImageBitmap.getBitmap(inImage, null);

    }
    
    /**
     * Cached per image name. A hit increments the reference count and ignores inTargetSize, so the
     * first caller's target size decides the shared bitmap. Each successful call must be balanced
     * by recycle(). Returns null for a null or invalid image or when decoding fails, and nothing
     * is cached then.
     */
    public static AgentryImageBitmap getBitmap(AgentryImage inImage, Point inTargetSize) {
    	AgentryImageBitmap retVal = null;

        if (inImage == null || !inImage.isValid()) {
            return null;
        }

    	String id = inImage.getImageName();
        retVal = _bitmapLookup.get(id);

        if (retVal == null) {
        	Bitmap bmp = AgentryImageBitmap.decodeBitmap(inImage, inTargetSize);
        	
        	if (bmp == null) {
        		// Nothing to do but return null
        		LOGGER.w(TAG, "AgentryImageBitmap.getBitmap: Failed to decode bitmap data for " + id);
        	}
        	else {
        		retVal = new AgentryImageBitmap(id, bmp);
        		_bitmapLookup.put(id, retVal);
        		LOGGER.i(TAG, "AgentryImageBitmap.getBitmap: New reference for " + id);
        	}
        }
        else {
            ++retVal._references;
            LOGGER.i(TAG, "AgentryImageBitmap.getBitmap: Found existing reference for " + id + " ... " + retVal._references);
        }
    	

    	return retVal;
    }  
    
    public static Bitmap decodeBitmap(AgentryImage inImg) {
        return decodeBitmap(inImg, null);
    }

	/**
	 * Returns an android bitmap graphic from a canvas image (or null)
	 */
	public static Bitmap decodeBitmap(AgentryImage inImg, Point inTargetSize) {
		// if the image doesn't exist, bail
		if (inImg == null) {
			return null;
		}
		
		// if it's not a valid image, bail
		if (!inImg.isValid()) {
			return null;
		}
		
		// create the type of bitmap we need
		Bitmap bmp = null;

		// get the raw data once
		byte[] data = inImg.getBitmapData();

		// Without a target size, decode at full size
		if (inTargetSize == null) {
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions without allocating pixels, so the sample
			// size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
	    	BitmapFactory.decodeByteArray(data, 0, data.length, options);
	    	options.inSampleSize = AgentryImageBitmap.calculateInSampleSize(options, inTargetSize);
	    	options.inJustDecodeBounds = false;

	    	if (LOGGER.logs()) {
	    		long bytesThatShouldBeAllocated = (options.outWidth * options.outHeight) * 4 / options.inSampleSize;
	    		LOGGER.i(TAG, "Sub-sampling image of size " + options.outWidth + " x " + options.outHeight + " by " + options.inSampleSize + " to accomodate target of " + inTargetSize.x + " x " + inTargetSize.y + ". Data has " + data.length + " bytes. Estimate # of bytes about to alloc=" + bytesThatShouldBeAllocated );
	    	}

	    	bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
        // Every bitmap counted here must later be subtracted with trackBytesFreed, or the running
        // total drifts upward.
        if (bmp != null) {
            AgentryImageBitmap.trackBytesUsed(bmp);
            LOGGER.i(TAG, "Created bitmap of " + AgentryImageBitmap.getByteCount(bmp) + " bytes from " + data.length + " encoded bytes. Total allocated so far=" + _totalBytesAllocated);
        }

		// if we have a mask color, we should reassign the pixels to be transparent instead of what 
		// was specified in the data
		if (bmp != null && inImg.getMaskColor() != null && inImg.getImageType() == AgentryImage.ImageType.ImageType_Bitmap) {
			// get a writable bitmap
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			
			// Decoded bitmaps are immutable, so the pixels are copied into a new mutable ARGB_8888
			// bitmap before setPixel can change them.
			Bitmap tmpBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			int[] pixels = new int[width * height];
			
			// pull out the pixels
			bmp.getPixels(pixels, 0, width, 0, 0, width, height);
			
			// put them in a place where we can inspect them
			tmpBmp.setPixels(pixels, 0, width, 0, 0, width, height);			

			// Even though we are still allocating extra memory each time, we are
            // at least reclaiming the byte count that is the old, unused bitmap.
			AgentryImageBitmap.trackBytesFreed(bmp);
            // Moves the count from the decoded bitmap to the copy before the original is recycled,
            // while its size can still be read.
            AgentryImageBitmap.trackBytesUsed(tmpBmp);
            LOGGER.i(TAG, "Reassigned with mask color recovered " + AgentryImageBitmap.getByteCount(bmp) +
                    ", newly allocated=" + AgentryImageBitmap.getByteCount(tmpBmp) + ", total bytes=" +
                    _totalBytesAllocated);

            // retire the bmp we have
			bmp.recycle();
			
			// translate the maskcolor of red, green, blue into android format.
			int searchColor = Color.rgb(inImg.getMaskColor().getRed(), inImg.getMaskColor().getGreen(), inImg.getMaskColor().getBlue());
			
			// Color.rgb sets alpha to 0xFF, so only fully opaque pixels of exactly the mask color
			// become transparent.
			int x,y;
			int tmpColor;
			for (x = 0; x < tmpBmp.getWidth(); x ++) {
				for (y = 0; y < tmpBmp.getHeight(); y++) {
					// get the pixel color at (x, y)
					tmpColor = tmpBmp.getPixel(x,  y);
					
					// if it matches the mask color, we set it to transparent
					if (tmpColor == searchColor) {
						// a pixel is transparent when 0x00000000
						tmpBmp.setPixel(x,  y, 0);
					}
				}
			}
			
			// Set the mask
			return tmpBmp;
		}

		// return the bitmap that we have
		return bmp;
		
	}
	
	/**
	 * Before API 12 this assumes four bytes per pixel, e.g. 100x50 gives 20000.
	 */
	public static long getByteCount(Bitmap bmp) {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				? bmp.getByteCount() : (bmp.getWidth() * bmp.getHeight() * 4);
	}
	
	
  	public static long getBytesUsed() {
  		return _totalBytesAllocated;
  	}
  	
  	public static long trackBytesFreed(Bitmap bmp) {
  		_totalBytesAllocated -= AgentryImageBitmap.getByteCount(bmp);
  		return _totalBytesAllocated;
  	}
  	
  	public static long trackBytesUsed(Bitmap bmp) {
  		_totalBytesAllocated += AgentryImageBitmap.getByteCount(bmp);
  		return _totalBytesAllocated;
  	}

  	/**
  	 * The unique id of this bitmap
  	 */
	private final String _id;

    /**
     * Keys are image names for decoded bitmaps and "<id>:WxH" for scaled copies, e.g.
     * "<id>:100x50". An entry stays until its reference count reaches zero in recycle().
     */
    private static HashMap<String, AgentryImageBitmap> _bitmapLookup = new HashMap<String, AgentryImageBitmap>();

	private Bitmap _bitmap;

    /**
     * Starts at 1 on creation. getBitmap hits and ref() add one, and recycle() removes one.
     */
    protected int _references;

	private AgentryImageBitmap(String id, Bitmap bmp) {
		_id = id;
		_bitmap = bmp;
        _references = 1;
	}

	public Drawable createDrawable(Resources resources) {
		// create a drawable from our bitmap
		Drawable retVal = new BitmapDrawable(resources, this.getBitmap());
		// set the drawable bounds
		retVal.setBounds(0, 0, retVal.getMinimumWidth(), retVal.getMinimumHeight());

		return retVal;
	}

    /**
     * The scaled copy is cached under its own key. A cache hit increments its reference count, so
     * each call must be balanced by recycle(), and the copy holds no reference on this source bitmap.
     */
    public AgentryImageBitmap createScaledBitmap(int newWidth, int newHeight) {
        AgentryImageBitmap retVal = null;

        StringBuffer b = new StringBuffer();
        b.append(_id).append(":").append(newWidth).append("x").append(newHeight);
        String id = b.toString();
        retVal = _bitmapLookup.get(id);
        
        if (retVal == null) {
            LOGGER.i(TAG, "CreateScaledBitmap: New reference for " + id);

            Bitmap bmp = _bitmap;
            // Filtering is on, so the scaled pixels are smoothed rather than sampled.
            bmp = BitmapHelper.createScaledCopy(bmp, newWidth, newHeight);
            AgentryImageBitmap.trackBytesUsed(bmp);
            retVal = new AgentryImageBitmap(id, bmp);
            _bitmapLookup.put(id, retVal);
        }
        else {
            ++retVal._references;
            LOGGER.i(TAG, "CreateScaledBitmap: Found existing reference for " + id + " ... " + retVal._references);
        }

        return retVal;
    }

    /**
     * Keeps the aspect ratio, with pixels as the target height, e.g. 200x100 at 50 pixels gives
     * ratio 0.5 and 100x50. Widths are truncated toward zero.
     */
    public AgentryImageBitmap createScaledByPixels(Resources resources, int pixels) {
    	float imgHeight = this.getHeight();

		// So the size we were sent is used as the height of our image
    	float targetHeight = pixels;
    	float targetRatio = (targetHeight / imgHeight);

    	// Scale width by that ratio.
    	float targetWidth = this.getWidth() * targetRatio;

    	// Use this data to scale the bitmap
        AgentryImageBitmap scaledBmp = createScaledBitmap((int) targetWidth, (int) targetHeight);

        return scaledBmp;
    }

    /**
     * The dimension resource is truncated to whole pixels and used as the height.
     */
    public AgentryImageBitmap createScaledByResId(Resources resources, int rid) {
    	// size we've sent through is intended for height
    	int height = (int)resources.getDimension(rid);
        AgentryImageBitmap retVal = this.createScaledByPixels(resources, height);
        return retVal;
    }

	public Bitmap getBitmap() {
		return _bitmap;
	}
	
	public int getHeight() {
		return _bitmap.getHeight();
	}
	
	public int getWidth() {
		return _bitmap.getWidth();
	}
	
	/**
	 * Frees memory only when the last reference is released. The bitmap field is null afterwards,
	 * so getBitmap, getWidth and getHeight must not be used after that.
	 */
	public void recycle() {
        if ((--_references) <= 0) {
            AgentryImageBitmap.trackBytesFreed(_bitmap);
            LOGGER.i(TAG, "AgentryImageBitmap.recycle() key= " + _id +
                    " SAVING BYTES=" + AgentryImageBitmap.getByteCount(_bitmap) + ", total now=" + _totalBytesAllocated);

            // A miss here means the id was no longer in the lookup, but the bitmap is still
            // recycled.
            if (_bitmapLookup.remove(_id) == null) {
                LOGGER.e(TAG, "Did not remove from dictionary; lookup reference failed for " + _id + ".");
            } else {
                LOGGER.i(TAG, "AgentryImageBitmap.recycle() key= " + _id + " Removed from dictionary");
            }

            _bitmap.recycle();
            _bitmap = null;
        }
        else {
            LOGGER.i(TAG, "AgentryImageBitmap.recycle() key= " + _id + " ref=" + _references);
        }
	}
    
    public void ref() {
        ++_references;
    }
}
