/*
 * Stands in for the OpenIntents File Manager's picker activity (not served by any registry). It
 * answers org.openintents.action.PICK_FILE: a plain list of the files of the start folder (the
 * folder of the file given as data, that folder itself, or FileManagerApplication's default);
 * tapping one returns RESULT_OK with the file's Uri as data, back returns RESULT_CANCELED.
 */
package org.openintents.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntentFilterActivity extends Activity {
    public static final String ACTION_PICK_FILE = "org.openintents.action.PICK_FILE";

    private final List<File> _files = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = startFolder(getIntent().getData());
        setTitle(folder.getAbsolutePath());
        File[] entries = folder.listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            for (File f : entries) {
                if (f.isFile()) {
                    _files.add(f);
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (File f : _files) {
            names.add(f.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(_files.get(position))));
                finish();
            }
        });
        setContentView(list);
    }

    static File startFolder(Uri data) {
        if (data != null && data.getPath() != null) {
            File f = new File(data.getPath());
            if (f.isDirectory()) {
                return f;
            }
            if (f.getParentFile() != null && f.getParentFile().isDirectory()) {
                return f.getParentFile();
            }
        }
        return FileManagerApplication.getDefaultFolder();
    }
}
