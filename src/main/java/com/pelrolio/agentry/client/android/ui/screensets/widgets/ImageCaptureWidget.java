/*
 * Shows an image field's value and lets the user set it either with the camera or by picking an
 * image through a system chooser. Both paths launch an external activity through the screen set
 * activity, which hands the result back to onActivityResult. That method turns the result into a
 * file path, passes it to the model controller, and loads the stored value through a
 * LargeImageHelper, whose imageCreated callback puts the bitmap into the image view. Tapping the
 * image opens a dialog holding a bitmap decoded for the display size. The view fields, buttons and
 * display size are only set in createContentView, so that method must run before update,
 * setEnabled, the popup or the result handling. The thumbnail and popup bitmaps are recycled
 * whenever they are replaced, dismissed or destroyed.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.client.android.ui.helpers.AgentryImageDrawable;
import com.pelrolio.agentry.client.android.ui.helpers.LargeImageHelper;
import com.pelrolio.agentry.client.android.ui.screensets.ListTransactionTileDetailScreen;
import com.pelrolio.agentry.client.android.ui.screensets.TabbedScreenSetActivity;
import com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers.ImageCapturePopUpFullSize;
import com.pelrolio.agentry.client.android.ui.utils.BitmapHelper;
import com.pelrolio.agentry.client.android.ui.utils.BitmapHelper.Rotation;
import com.pelrolio.agentry.core.ClientUIManagerInterop;
import com.pelrolio.agentry.core.ImageCaptureType;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ImageCaptureWidgetModelController;

import java.io.File;

/**
 * Implements ResultCallback so the screen set activity can route camera and chooser results to
 * onActivityResult, and the image listener interface so decoded bitmaps arrive in imageCreated.
 */
public class ImageCaptureWidget extends Widget<ImageCaptureWidgetModelController> implements ResultCallback, LargeImageHelper.ImageListener
{
	static final AGLogger LOGGER = AgentryAndroidClient.LOGGER;
	static final String TAG = "ImageCaptureWidget";
	/**
	 * Request codes passed with each launch, so onActivityResult can tell which source produced a
	 * result.
	 */
	private static final int PICK_FROM_GALLERY = 0;
	private static final int TAKE_PICTURE = 1;
	/**
	 * The display size is static, so all instances share it; every createContentView overwrites
	 * it, and popUpImage reads it to size the decoded bitmap and the dialog.
	 */
	private static int _displayHeight;
	private static int _displayWidth;

	/** The _popup image. */
	Bitmap _popupImage;
	
	/**
	 * Holds the most recent full-image dialog, or null when none exists; dialogCleanup resets it
	 * when the dialog is dismissed.
	 */
	Dialog _imagePopupDialog;
	
	/** The _captured image. */
	Bitmap _capturedImage;

	/** The _image. */
	ImageView _image;

	/** The _image capture action sheet. */
	private Button _actionPopUp;

	/** The _image capture file button. */
	private Button _imageCaptureFile;

	/** The _image capture camera button. */
	private Button _imageCaptureCamera;

	/** The _cancel. */
	private Button _cancel;

	/** The _place holder. */
	private TextView _placeHolder;

	/** The _image temporary uri. */
	private Uri _temporaryImageUri;
	
	/**
	 * Holds the loader for the image currently shown; it is cancelled before each new load and
	 * replaced by createImage.
	 */
	LargeImageHelper _imageHelper;
	
	/**
	 * Holds the time of the last camera or chooser launch; onActivityResult compares it with the
	 * idle timeout.
	 */
	private long _timeStamp;
	
	/**
	 * Instantiates a new image capture widget.
	 * 
	 * @param modelController
	 *            the mc
	 */
	public ImageCaptureWidget(ImageCaptureWidgetModelController modelController)
	{
		super(modelController);
	}

	/**
	 * creates the image capture popup.
	 */
	@Override
	protected View createContentView()
	{
		// The selection dialog is built once here, and its buttons are kept in fields that the
		// action button, performClickActions and ImageCapturePopUp all reuse.
		final View view = inflateContentView(R.layout.image_capture_widget);
		_image = ((ImageView) view.findViewById(R.id.image_capture_image_view));
		_actionPopUp = (Button) view.findViewById(R.id.image_capture_action_sheet);
		_placeHolder = (TextView) view.findViewById(R.id.image_capture_place_holder_text);
		// Inflated with no parent because the view becomes the dialog's content rather than part
		// of the widget layout.
		final View selectionView = LayoutInflater.from(getContext()).inflate(R.layout.image_capture_popup_selection, null);
		final Dialog popUp = new Dialog(this.getContext(), R.style.PopUpWindowDialog);
		popUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popUp.setContentView(selectionView);
		
		_imageCaptureFile = ((Button) popUp.findViewById(R.id.image_capture_selection_file));
		_imageCaptureCamera = ((Button) popUp.findViewById(R.id.image_capture_selection_camera));
		_cancel = ((Button) popUp.findViewById(R.id.image_capture_selection_cancel));
		_imageCaptureFile.setText(_modelController.browserButtonTitle());
		_imageCaptureCamera.setText(_modelController.cameraButtonTitle());
		_cancel.setText(_modelController.cancelButtonTitle());	
		// Must run after the button lookups above, because it sets their enabled state; the action
		// button's click handler later reads that state to decide whether to skip the dialog.
		getCaptureType();
		getCameraButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchCamera();
				popUp.dismiss();
			}
		});
		getFileButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				launchGallery();
				popUp.dismiss();
			}
		});
		getCancelButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popUp.dismiss();
			}
		});
		final TextView title = (TextView) popUp.findViewById(R.id.image_capture_selection_title);
		title.setText(_modelController.actionSheetTitle());

		_actionPopUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A disabled widget ignores clicks entirely, including ones forwarded from
				// performClickActions.
				if(_enabled)
				{
					forceAgentryFocus();
					// When exactly one source is enabled, it launches directly; for example, with
					// allowCamera the camera opens with no dialog. When both or neither are
					// enabled, the dialog is shown, so allowNeither still shows it with both
					// buttons disabled.
					if ((getCameraButton().isEnabled()) && (!getFileButton().isEnabled()))
						launchCamera();
					else if ((!getCameraButton().isEnabled()) && (getFileButton().isEnabled()))
						launchGallery();
					else
						popUp.show();
				}
			}
		});

		_image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String imagePath = _modelController.valueAsStringForDisplay();
				// An empty display value means no image is stored, so there is nothing to enlarge.
				if(!imagePath.equalsIgnoreCase(""))
				{
					popUpImage(imagePath);
				}
			}
		});

		// Get actual display height and width
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Records the screen size at creation time in the shared static fields; both the popup
		// bitmap size and the dialog size are based on it.
		ImageCaptureWidget.setDisplayHeight(dm.heightPixels);
		ImageCaptureWidget.setDisplayWidth(dm.widthPixels);

		// Runs after getCaptureType, so it overrides allowCamera or allowBoth. Inside a tabbed
		// screen set, the camera stays disabled unless the detail screen is a list transaction
		// tile; with allowCamera this leaves both buttons disabled, so the action button shows the
		// dialog.
		if (_detailScreen.getScreenSetActivity() instanceof TabbedScreenSetActivity
				&& !(_detailScreen instanceof ListTransactionTileDetailScreen))
		{
			getCameraButton().setEnabled(false);
		}
		_detailScreen.getScreenSetActivity().registerWidgetListener(this);
		return view;
	}

	/**
	 * Recycles the popup image if necessary.
	 */
	void dialogCleanup()
	{
		// Called from the dismiss listener and before a new popup is built, so each popup bitmap
		// is recycled once its dialog is gone and the next popUpImage starts fresh.
		if(_popupImage != null)
		{
			_popupImage.recycle();
			_popupImage = null;
		}
		_imagePopupDialog = null;
	}
	
	/**
	 * popup to select the image from camera or file browser.
	 */
	public class ImageCapturePopUp extends Dialog
	{

		/**
		 * Instantiates a new image capture pop up.
		 * 
		 * @param context
		 *            the context
		 */
		public ImageCapturePopUp(Context context)
		{
			// Requires createContentView to have run, since it uses the shared button fields. It
			// replaces the click listeners set there, so the buttons then dismiss this dialog
			// rather than the one built in createContentView.
			super(context);
			getCameraButton().setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					launchCamera();
					dismiss();
				}
			});
			getFileButton().setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					launchGallery();
					dismiss();
				}
			});

			getCancelButton().setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}

	}

	/**
	 * Gets the camera button.
	 * 
	 * @return the camera button
	 */
	public Button getCameraButton()
	{
		return _imageCaptureCamera;
	}

	/**
	 * Gets the cancel button.
	 * 
	 * @return the cancel button
	 */
	public Button getCancelButton()
	{
		return _cancel;
	}

	/**
	 * enables or disables the browser and camera buttons on the action
	 * popup.
	 */
	private void getCaptureType()
	{
		// Translates the model's capture type into button enabled states; allowNeither and any
		// other value disable both buttons.
		switch (_modelController.captureType())
		{
			case allowNeither:
				_imageCaptureCamera.setEnabled(false);
				_imageCaptureFile.setEnabled(false);
				break;
			case allowFileBrowser:
				_imageCaptureCamera.setEnabled(false);
				_imageCaptureFile.setEnabled(true);
				break;
			case allowCamera:
				_imageCaptureCamera.setEnabled(true);
				_imageCaptureFile.setEnabled(false);
				break;
			case allowBoth:
				_imageCaptureCamera.setEnabled(true);
				_imageCaptureFile.setEnabled(true);
				break;
			default:
				_imageCaptureCamera.setEnabled(false);
				_imageCaptureFile.setEnabled(false);
				break;
		}
	}

	/**
	 * Gets the file button.
	 * 
	 * @return the file button
	 */
	public Button getFileButton()
	{
		return _imageCaptureFile;
	}

	/**
	 * Gets the image capture image view.
	 * 
	 * @return the image capture image view
	 */
	public ImageView getImageCaptureImageView()
	{
		return _image;
	}

	/**
	 * Gets the image capture M c.
	 * 
	 * @return the image capture M c
	 */
	public ImageCaptureWidgetModelController getImageCaptureMC()
	{
		return _modelController;
	}

	/**
	 * Gets the image capture place holder text view.
	 * 
	 * @return the image capture place holder text view
	 */
	public TextView getImageCapturePlaceHolderTextView()
	{
		return _placeHolder;
	}

	/**
	 * launches the camera app for image capture.
	 */
	void launchCamera()
	{
		try
		{
			// Inserts an empty MediaStore image row to obtain a content URI and passes it as the
			// camera's output target. onActivityResult later reads the file path behind that URI.
			// A missing permission surfaces as a SecurityException, which is reported to the user
			// instead of launching.
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
			_temporaryImageUri = getScreenSetActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, _temporaryImageUri);
			getScreenSetActivity().launchActivity(intent, TAKE_PICTURE, this);

			// The idle timeout waiter is stopped while the user is in another app, and the launch
			// time is recorded so the return can be checked against the timeout.
			AgentryAndroidClient.getInstance().stopIdleTimeoutWaiter(); 
			_timeStamp = System.currentTimeMillis();
			
		}
		catch (SecurityException e)
		{
			AgentryAndroidClient.getInstance().permissionError(e.getLocalizedMessage());
			LOGGER.w(TAG, "Camera Permission Issue", e);
		}
	}

	/**
	 * launches the gallery or device specific file manager.
	 */
	void launchGallery()
	{
		// Requests any image type through a chooser; the content URI that comes back is turned
		// into a file path by getFilePath.
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		getScreenSetActivity().launchActivity(Intent.createChooser(intent, "Select Picture"), PICK_FROM_GALLERY, this);
		AgentryAndroidClient.getInstance().stopIdleTimeoutWaiter();
		_timeStamp = System.currentTimeMillis(); 		
	}

	/**
	 * Processes the result from camera or file selection.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The timeout value is in seconds. For example, with a value of 300 and a return after 6
		// minutes, 360000 ms exceeds 300000 ms and the idle timeout UI is shown. A value of 0 or
		// less turns the check off. Result handling continues either way.
		long currentTime = System.currentTimeMillis();
		long elapsedTime = currentTime - _timeStamp;
		int waitTime = AgentryAndroidClient.getInstance().getIdleTimeoutValue();
		if (waitTime > 0  && (elapsedTime > (waitTime * 1000)))
		{
			// The user has been doing something else for longer than the timeout
			// value, so we need to log them out.
			ClientUIManagerInterop.getInstance().displayIdleTimeoutUI();
		}
		// A cancelled or failed launch leaves the current value and image untouched.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		Uri selectedImageUri = null;
		String selectedImagePath = null;

		switch (requestCode)
		{
			case PICK_FROM_GALLERY:
				// getFilePath returns null for URIs it cannot resolve; that null is what
				// processInput receives.
				selectedImageUri = data.getData();
				selectedImagePath = getFilePath(getScreenSetActivity(), selectedImageUri);
				break;

			case TAKE_PICTURE:
				String[] columns =
				{ MediaStore.Images.Media.DATA };

				// Looks up the file path the camera wrote to through the temporary MediaStore row
				// created in launchCamera.
				Cursor cursor = getScreenSetActivity().getContentResolver().query(_temporaryImageUri, columns, null, null, null);
				int fileColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				selectedImagePath = cursor.getString(fileColumn);
				cursor.close();

				String oldFileName = _modelController.imageNamePrefix();

				// With a nonempty prefix, the photo is renamed within its folder to prefix.jpg. If
				// that name is taken, a counter is appended: for prefix "site", it tries site.jpg,
				// then site1.jpg, site2.jpg and so on until a free name is found.
				if (!"".equals(oldFileName))
				{
					String newFileName = oldFileName + ".jpg";

					File oldFile = new File(selectedImagePath);
					File parentFolder = oldFile.getParentFile();
					File newFile = new File(parentFolder, newFileName);

					int count = 1;
					while (newFile.exists())
					{
						newFileName = oldFileName + count + ".jpg";
						newFile = new File(parentFolder, newFileName);
						count++;
					}

					// After a successful rename, the new path is sent to the media scanner and the
					// temporary row is deleted. If the rename fails, selectedImagePath still
					// points to the original camera file.
					boolean result = oldFile.renameTo(newFile);
					if (result)
					{
						selectedImagePath = newFile.getPath();

						MediaScannerConnection.scanFile(getScreenSetActivity().getApplicationContext(), new String[]
						{ selectedImagePath }, null, new MediaScannerConnection.OnScanCompletedListener()
						{

							@Override
							public void onScanCompleted(String path, Uri uri)
							{
								LOGGER.e(TAG, "file " + path + " was scanned successfully: " + uri);

							}
						});
						getScreenSetActivity().getContentResolver().delete(_temporaryImageUri, null, null);
					}
					else
					{
						newFile.delete();
						LOGGER.e(TAG, "Renaming of temporary image file unsuccessful.");
					}
				}
				break;

			default:
				// An unknown request code leaves selectedImagePath null.
				LOGGER.e(TAG, "Unknown requestCode received: " + requestCode);
		}

		// The model stores the path, and the widget then works from the model's display value
		// rather than the raw path. An empty display value is treated as a load failure.
		_modelController.processInput(selectedImagePath);
		String imageData = _modelController.valueAsStringForDisplay();
		Rotation rotation = BitmapHelper.getOrientationRotated(_modelController.valueAsStringForDisplay());

		// Clean up some memory:
		if(_imageHelper != null)
		{
			_imageHelper.cancel();
		}

		if (imageData.isEmpty())
		{
			AgentryAndroidClient.getInstance().getToastManager().show(_modelController.imageLoadFailedMessage());
		}
		else
		{
			createImage(imageData, rotation);
		}

		// The placeholder is hidden after any successful activity result, even when the image
		// failed to load.
		getImageCapturePlaceHolderTextView().setVisibility(View.GONE);
	}
	
	
	/**
	 * Cancels the previous loader and recycles its drawable before replacing it. The listener is
	 * set before create, so imageCreated can deliver the bitmap. If create throws, the view is
	 * cleared, the model value is reset to an empty string, and the failure message is shown.
	 */
	private void createImage(String imageData, Rotation rotation)
	{
		if(_imageHelper != null)
		{
			_imageHelper.cancel();
			_imageHelper.recycleAgentryImageDrawable();
		}

		_imageHelper = new LargeImageHelper(_image, imageData, rotation);
		_imageHelper.setListener(this);	
	
		try
		{
			_imageHelper.create();	
		}
		catch (Exception e)
		{
			_imageHelper.recycleAgentryImageDrawable();
			_imageHelper = null;
			_image.setImageDrawable(null);
			_modelController.processInput("");
			AgentryAndroidClient.getInstance().getToastManager().show(_modelController.imageLoadFailedMessage());
			LOGGER.e(TAG, e.getMessage(), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#
	 * onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// The image view's drawable is cleared before the bitmaps are recycled, so the view is not
		// left holding a recycled bitmap.
		super.onDestroy();
		_image.setImageDrawable(null);

		if(_popupImage != null)
		{
			_popupImage.recycle();
			_popupImage = null;
		}
		
		if(_capturedImage != null)
		{
			_capturedImage.recycle();
			_capturedImage = null;
		}
		
		if(_imageHelper != null)
		{
			_imageHelper.recycleAgentryImageDrawable();
			_imageHelper.cancel();
		}
		

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#performClickActions
	 * ()
	 */
	@Override
	public void performClickActions()
	{
		// Goes through the action button's own click handler, so the same enabled and
		// single-source rules apply.
		if(_enabled)
		{
			_actionPopUp.performClick();
		}
	}

	/**
	 * Popup image.
	 * 
	 * @param imagePath
	 *            the image path
	 */
	public void popUpImage(String imagePath)
	{
		// Only one popup exists at a time: a dialog that is still showing causes the request to be
		// ignored, and a hidden one is dismissed and cleaned up first.
		if (_imagePopupDialog != null)
		{
			if(_imagePopupDialog.isShowing())
			{
				LOGGER.i(TAG, "Image popup dialog already being shown");
				return;
			}
			_imagePopupDialog.dismiss();
			dialogCleanup();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) _detailScreen.getView().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Create the image and replace it if necessary
		if(_popupImage != null)
		{
			_popupImage.recycle();
			_popupImage = null;
		}
		// Decodes the file using the display size as the target dimensions and the rotation read
		// from the image's orientation. A null result aborts the popup without showing anything.
		_popupImage = LargeImageHelper.setBitmapFromFile(new Point(getDisplayWidth(), getDisplayHeight()), imagePath, BitmapHelper.getOrientationRotated(imagePath), this.getContext());
		
		// Sanity check, abort there is no image
		if(_popupImage == null)
		{
			LOGGER.e(TAG, "_popupImage is null");
			return;
		}
		else
		{
			// The model chooses between a custom full-size view and the standard layout with an
			// ImageView. Both use a software layer, and the NoSuchMethodError catch keeps
			// platforms without setLayerType working.
			if(this.getImageCaptureMC().displayPopupActualSize())
			{
				ImageCapturePopUpFullSize fullSizePopUpImage = new ImageCapturePopUpFullSize(this.getContext(), _popupImage, getDisplayWidth(), getDisplayHeight());
				try
				{
					fullSizePopUpImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				catch (NoSuchMethodError ex)
				{
					LOGGER.e(TAG, "setLayerType was added in API 11, but not found", ex);
				}
				builder.setView(fullSizePopUpImage);
			}
			else
			{
				// Make the custom layout
				View view = inflater.inflate(R.layout.image_capture_popup, (ViewGroup) findViewById(R.id.image_capture_popup_root));
				try
				{
					view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				catch (NoSuchMethodError ex)
				{
					LOGGER.e(TAG, "setLayerType was added in API 11, but not found", ex);
				}
				((ImageView) view.findViewById(R.id.image_capture_popup_image_view)).setImageBitmap(_popupImage);
				builder.setView(view);
			}
		}
		
		// Add close button
		builder.setPositiveButton(_modelController.cancelButtonTitle(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		
		// Add a listener to be called when the screen is dismissed so that the bitmap will be recycled
		_imagePopupDialog = builder.create();
		// Dismissing by any route, whether the close button or leaving the dialog, runs
		// dialogCleanup, which recycles the popup bitmap.
		_imagePopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				dialogCleanup();
			}
		});
		// The window size is applied after show().
		_imagePopupDialog.show();
		
		// Fix the size of the dialog
		int suggestedWidth = getDisplayWidth();
		int suggestedHeight = getDisplayHeight();
		
		int popupWidth = suggestedWidth;
		int popupHeight = suggestedHeight;
		
		// Each dimension is capped at the display size. For example, on a 1080x1920 display an
		// 800x2400 bitmap gives an 800x1920 dialog.
		if(_popupImage.getWidth() < suggestedWidth)
		{
			popupWidth = _popupImage.getWidth();
		}
		if(_popupImage.getHeight() < suggestedHeight)
		{
			popupHeight = _popupImage.getHeight();
		}
		
		_imagePopupDialog.getWindow().setLayout(popupWidth, popupHeight);
	}

	/**
	 * Also disables the image view, so a disabled widget cannot open the popup either.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		_image.setEnabled(enabled);
		_actionPopUp.setEnabled(enabled);
	}
	
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelrolio.agentry.client.android.ui.screensets.widgets.Widget#update()
	 */
	@Override
	public void update()
	{
		// Read-only mode hides the action button and reloads the image on every update, hiding the
		// view when the value is empty. allowNeither hides the action button in any mode.
		String strPlaceHolder = _modelController.getPlaceholderText();
		String imageData = _modelController.valueAsStringForDisplay();
		if (_modelController.isReadOnly())
		{
			_actionPopUp.setVisibility(View.GONE);
			Rotation rotation;
			if (_imageHelper != null)
			{
				_imageHelper.cancel();
			}
			if (imageData.isEmpty())
			{
				_image.setVisibility(View.GONE);
			}
			else
			{
				rotation = BitmapHelper.getOrientationRotated(imageData);
				createImage(imageData, rotation);

				_image.setVisibility(View.VISIBLE);
			}
		}

		if (_modelController.captureType() == ImageCaptureType.allowNeither)
		{
			_actionPopUp.setVisibility(View.GONE);
		}
		// we don't want to hide the field if there is data even though we are
		// hiding the image view
		if (strPlaceHolder != null && strPlaceHolder.length() > 0 && imageData.length() <= 0)
		{
			// The placeholder appears only when its text is nonempty and no value is stored.
			getImageCapturePlaceHolderTextView().setVisibility(View.VISIBLE);
			getImageCapturePlaceHolderTextView().setText(strPlaceHolder);

		}
		else
		{
			getImageCapturePlaceHolderTextView().setVisibility(View.GONE);
		}
	}

	/**
	 * Checks if is downloads document.
	 * 
	 * @param uri
	 *            the uri
	 * @return true, if is downloads document
	 */
	private boolean isDownloadsDocument(Uri uri)
	{
		// Matches the authority of the Android Downloads document provider.
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * Checks if is media document.
	 * 
	 * @param uri
	 *            the uri
	 * @return true, if is media document
	 */
	private boolean isMediaDocument(Uri uri)
	{
		// Matches the authority of the Android media document provider.
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * Gets the data column.
	 * 
	 * @param context
	 *            the context
	 * @param uri
	 *            the uri
	 * @param selection
	 *            the selection
	 * @param selectionArgs
	 *            the selection args
	 * @return the data column
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
	{

		// Returns the _data column of the first matching row. It returns null when the cursor is
		// null, no row matches, or the query throws; a SecurityException is also reported as a
		// permission error. The finally block closes the cursor on every path, including the early
		// return.
		Cursor cursor = null;
		final String column = "_data";
		final String[] projection =
		{ column };

		try
		{
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst())
			{
				final int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		}
		catch (SecurityException ex)
		{
			AgentryAndroidClient.getInstance().permissionError(ex.getLocalizedMessage());
			LOGGER.w(TAG, "File Permission Issue", ex);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Gets the file path.
	 * 
	 * @param context
	 *            the context
	 * @param uri
	 *            the uri
	 * @return the file path
	 */
	private String getFilePath(Context context, Uri uri)
	{

		// DocumentProvider
		if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 26 && DocumentsContract.isDocumentUri(context, uri))
		{
			// DownloadsProvider
			if (isDownloadsDocument(uri))
			{
				// On API 19 to 25, a Downloads document's id is tried against three downloads
				// content bases in turn, and the first non-null path found is returned.
				final String id = DocumentsContract.getDocumentId(uri);
				final Uri contentUri[] =
				{ Uri.parse("content://downloads/public_downloads"), Uri.parse("content://downloads/my_downloads"), Uri.parse("content://downloads/all_downloads") };

				for (Uri u : contentUri)
				{
					final Uri downloadUri = ContentUris.withAppendedId(u, Long.valueOf(id));
					try
					{
						final String path = getDataColumn(context, downloadUri, null, null);
						if (path != null)
							return path;
					}
					catch (Exception e)
					{
					}
				}
			}
			if (isMediaDocument(uri))
			{
				// A media document id has the form "kind:number", for example "image:42". The part
				// after the colon is used as the _id in the images table, which is external
				// storage when it is mounted and internal storage otherwise.
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[1];

				Uri contentUri;

				if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
				{
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				else
				{
					contentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
				}

				final String selection = "_id=?";
				final String[] selectionArgs =
				{ type };
				return getDataColumn(context, contentUri, selection, selectionArgs);
			}
		}
		else if ("content".equalsIgnoreCase(uri.getScheme()))
		{
			// Any other content URI, and document URIs on API 26 and later, are queried directly.
			// Non-content schemes, and document URIs outside the two providers, return null.
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	/**
	 * Returns the actual height of the display.
	 * @return height
	 */
	private static int getDisplayHeight() 
	{
		return _displayHeight;
	}

	/**
	 * Returns the actual width of the display.
	 * @return width
	 */
	private static int getDisplayWidth() {
		return _displayWidth;
	}

	/**
	 * sets the height of the display.
	 * @param displayHeight
	 */
	private synchronized static void setDisplayHeight(int displayHeight) {
		// Written only from createContentView.
		ImageCaptureWidget._displayHeight = displayHeight;
	}

	/**
	 * sets the width of the display.
	 * @param displayWidth
	 */
	private synchronized static void setDisplayWidth(int displayWidth) {
		ImageCaptureWidget._displayWidth = displayWidth;
	}

	@Override
	public void imageCreated(AgentryImageDrawable agentryImageDrawable, Bitmap bitmap)
	{
		// Recycles the previous thumbnail before holding the new one. The parent layout is shrunk
		// to the bitmap in each dimension where it is larger; for example, a 600-pixel-tall layout
		// with a 400-pixel-tall bitmap gets a height of 400, while a smaller layout keeps its
		// size.
		if(_capturedImage != null)
		{
			_capturedImage.recycle();
		}
		_capturedImage = bitmap;
	
		RelativeLayout layout = (RelativeLayout) _image.getParent();
		
		if(layout.getHeight() > _capturedImage.getHeight())
		{
			layout.getLayoutParams().height = _capturedImage.getHeight();
		}
		if(layout.getWidth() > _capturedImage.getWidth())
		{
			layout.getLayoutParams().width = _capturedImage.getWidth();
		}

		_image.setImageBitmap(_capturedImage);

	}
}
