/*
 * A detail-screen widget that shows a file path and a browse button. The button opens a file
 * picker through the screen-set activity, starting from the shown path if there is one. The picked
 * file comes back through onActivityResult: its path is decoded, its extension is checked against
 * fileType, and it is either passed to the model controller or rejected with a toast. update()
 * keeps the button's visibility and the shown text in step with the model.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobile.platform.core.openui.ResultCallback;
import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.helpers.AGLogger;
import com.pelrolio.agentry.core.mvc.screensets.widgets.ExternalDataWidgetModelController;

import java.io.File;

import org.openintents.filemanager.IntentFilterActivity;

public class ExternalDataWidget extends Widget<ExternalDataWidgetModelController> implements ResultCallback
{
	static final String TAG = "ExternalDataWidget"; //$NON-NLS$

	/* initialize default logging */
	private final static AGLogger LOGGER = AgentryAndroidClient.LOGGER;

	// Request code to launch the file dialog
	final static int BROWSE_FILE = 0;

	TextView _pathDisplay;
	private Button _browseButton;

	public ExternalDataWidget(ExternalDataWidgetModelController _controller)
	{
		super(_controller);
	}

	@Override
	protected View createContentView()
	{
		View result = inflateContentView(R.layout.external_data_widget);
		_pathDisplay = (TextView) result.findViewById(R.id.external_data_path);
		_browseButton = (Button) result.findViewById(R.id.external_data_browse);

		_browseButton.setText(_modelController.browserButtonTitle());
		_browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				ExternalDataWidget.this.forceAgentryFocus();
				Intent promptFile = new Intent(getContext(), IntentFilterActivity.class);
				promptFile.setAction("org.openintents.action.PICK_FILE");
				String currentPath = _pathDisplay.getText().toString();
				// With an empty path, the intent carries no data, so the picker opens at its own
				// default location.
				if (!currentPath.isEmpty())
				{
					promptFile.setData(Uri.fromFile(new File(currentPath)));
				}
				// Passing this widget as the ResultCallback routes the picker's result back to
				// onActivityResult.
				getScreenSetActivity().launchActivity(promptFile, BROWSE_FILE, ExternalDataWidget.this);
			}

		});

		return result;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// The path text and browse button follow the widget's enabled state as well.
		this._pathDisplay.setEnabled(enabled);
		this._browseButton.setEnabled(enabled);
	}

	@Override
	public void update()
	{
		if (_modelController.isReadOnly())
		{
			_browseButton.setVisibility(View.GONE);
		}
		else
		{
			// Read-only may end (a rule): the button shows again.
			_browseButton.setVisibility(View.VISIBLE);
		}
		_pathDisplay.setText(_modelController.valueAsStringForDisplay());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed pick returns without touching the stored value.
		if (resultCode != android.app.Activity.RESULT_OK) return;

		String path = null;
		switch (requestCode)
		{
			case BROWSE_FILE:
				// The encoded path is decoded, so "%20" becomes a space before the path is checked
				// and stored.
				path = Uri.decode(data.getData().getEncodedPath());
			break;
			default:
				// With an unknown request code, path stays null; checkDocumentType(null) returns
				// false, so the toast is shown.
				LOGGER.e(TAG, "Unknown requestCode received: " + requestCode);
		}

		if (checkDocumentType(path) == true)
		{
			_modelController.processInput(path);
			// The text is reread from the model, so it shows the model's display form rather than
			// the raw path.
			_pathDisplay.setText(_modelController.valueAsStringForDisplay());
		}
		else
		{
			Toast.makeText(getContext(), "File type not allowed", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void performClickActions()
	{
		if (_enabled)
		{
			_browseButton.performClick();
		}
	}

	private boolean checkDocumentType(String path)
	{
		boolean fileTypeCheckStatus = false;

		try
		{
			// The extension is the text after the last dot, so "/sdcard/a.PDF" gives "PDF" and
			// matches "pdf" regardless of case; a path with no dot compares the whole path.
			if ((path != null) && (path.length() > 0))
			{
				// get the document extension
				String fileExtension = path
						.substring(path.lastIndexOf(".") + 1, path.length());

				// check the file type
				for (int i = 0; i < fileType.length; i++)
				{
					if (fileType[i].equalsIgnoreCase(fileExtension))
					{
						fileTypeCheckStatus = true;
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception counts as a disallowed type.
			fileTypeCheckStatus = false;
		}
		return fileTypeCheckStatus;
	}

	// The available extension types
	public String[] fileType = new String[] { "pdf", "jpg", "jpeg", "png", "doc", "docx", "csv" };

}
