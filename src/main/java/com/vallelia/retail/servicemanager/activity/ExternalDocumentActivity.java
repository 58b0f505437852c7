/*
 * Hands a document to another app for viewing, based on the query parameters of the URI that
 * launched this activity. DownLoadData chooses the route: "File" opens a local path (FileData)
 * with the given MIME type (FileMimeType), "URL" opens FileUrlData, and any other value shows a
 * toast. Every failure in this chain, thrown or reported, finishes the activity.
 */
package com.vallelia.retail.servicemanager.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.Toast;

import com.vallelia.retail.servicemanagerv2.R;

import java.io.File;

public class ExternalDocumentActivity extends Activity {
	private String fileName;
	private String type;
	private static final String FILE_DATA_TAG = "FileData";
	private static final String FILE_MIMETYPE_TAG = "FileMimeType";
	private static final String DOWNLOAD_TYPE_DATA_TAG = "DownLoadData";
	private static final String FILE_URL_TAG = "FileUrlData";
	private String downloadType;
	private String fileURL;
	private String fileType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_filler);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		init();
	}

	private void init() {
		try {
			// Any exception in this block finishes the activity, for example a missing
			// DownLoadData (null downloadType) or no app able to handle the view intent.
			String data = getIntent().getDataString();
			Uri uri = Uri.parse(data);
			fileName = uri.getQueryParameter(FILE_DATA_TAG);
			fileURL = uri.getQueryParameter(FILE_URL_TAG);
			downloadType = uri.getQueryParameter(DOWNLOAD_TYPE_DATA_TAG);
			fileType = uri.getQueryParameter(FILE_MIMETYPE_TAG);
			// Matching ignores case, so "file" or "FILE" also take this route.
			if (downloadType.equalsIgnoreCase("File")) {
				// An empty MIME type gets a toast; a missing one is null and throws, which goes to
				// the catch below and finishes without a toast.
				if(fileType.equalsIgnoreCase("")){
					Toast.makeText(ExternalDocumentActivity.this, "Unsupported Document Type",Toast.LENGTH_SHORT).show();
					finishActivity();
				} else
					openDownloadedFile(fileType, fileName);
			} else if (downloadType.equalsIgnoreCase("URL")) {
				// This route reads only FileUrlData; FileData and FileMimeType are not used.
				openFile(fileURL);
			} else {
				Toast.makeText(ExternalDocumentActivity.this, "Unsupported Document",Toast.LENGTH_SHORT).show();
				finishActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finishActivity();
		}

	}

	private String checkFileType(String fileType){
		String mType="";
		if(fileType.equals("pdf")){
			mType="application/pdf";
		}else if(fileType.equals("xlsx")||fileType.equals("xls")){
			mType="application/vnd.ms-excel";
		}else if(fileType.equals("docx")||fileType.equals("doc")){
			mType="application/msword";
		}else if(fileType.equals("pptx")||fileType.equals("ppt")){
			mType="application/vnd.ms-powerpoint";
		} else if(fileType.equals("gif")){
			mType="image/gif";
		}else if(fileType.equals("png")){
			mType="image/png";
		}else if(fileType.equals("bmp")){
			mType="image/bmp";
		} else if(fileType.equals("jpg") || fileType.equals("jpeg")){
			mType="image/jpeg";
		}else if(fileType.equals("mp3")){
			mType="audio/mpeg3";
		}else if(fileType.equals("m4a")){
			mType="audio/m4a";
		}else if(fileType.equals("txt")){
			mType="text/plain";
		}else if(fileType.equals("mp4")){
			mType="video/mp4";
		} return mType;
	}


	@SuppressWarnings("deprecation")
	@SuppressLint("WrongConstant")
	private void openFile(String fileURL){

		// The URL form carries FileUrlData; FileData may be absent.
		if(fileURL!=null){
			Intent mIntent=new Intent (Intent.ACTION_VIEW, Uri.parse(fileURL));
			// setFlags replaces all flags; NO_HISTORY keeps the viewer's activity off the back
			// stack once the user leaves it.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(mIntent);
		}
	}


	private void openDownloadedFile(String type,String fileName) {
		// With a null path no intent is started.
		if(fileName!=null){
			File file = new File(fileName);
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setDataAndType(Uri.fromFile(file), type);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(mIntent);
		}		
	}

	private void finishActivity(){
		finish();
	}
}
