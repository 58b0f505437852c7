package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelrolio.agentry.client.android.ui.AgentryDialogFragment;

import java.util.ArrayList;

/**
 * Modal dialog for choosing the user's language from a list, one choice at a time. It shows the
 * current language as chosen; OK ends modal() with UI_OK, Cancel or Back with UI_CANCEL. The choice
 * is read with getSelectedLanguage(). Its settings travel in the arguments Bundle, like those of
 * AgentryDialogFragment, whose modal loop it uses.
 */
public class LanguageSelectionDialog extends AgentryDialogFragment {
    private static final String SELECTED = "selectedLanguage";

    private String _selectedLanguage;

    public void setupDialog(String title, ArrayList<String> languages, String buttonTextOk,
                            String buttonTextCancel, String selectedLanguage) {
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putStringArrayList("languages", languages);
        arguments.putString("ok", buttonTextOk);
        arguments.putString("cancel", buttonTextCancel);
        arguments.putString(SELECTED, selectedLanguage);
        setArguments(arguments);
        _selectedLanguage = selectedLanguage;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        final ArrayList<String> languages = arguments.getStringArrayList("languages");
        if (savedInstanceState != null) {
            _selectedLanguage = savedInstanceState.getString(SELECTED);
        } else if (_selectedLanguage == null) {
            _selectedLanguage = arguments.getString(SELECTED);
        }
        String[] items = languages.toArray(new String[0]);
        return new AlertDialog.Builder(getActivity())
                .setTitle(arguments.getString("title"))
                .setSingleChoiceItems(items, languages.indexOf(_selectedLanguage), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _selectedLanguage = languages.get(which);
                    }
                })
                .setPositiveButton(arguments.getString("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOkClick();
                    }
                })
                .setNegativeButton(arguments.getString("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancelClick();
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SELECTED, _selectedLanguage);
    }

    /** @return the language chosen, or the one given to setupDialog when none was chosen */
    public String getSelectedLanguage() {
        return _selectedLanguage;
    }
}
