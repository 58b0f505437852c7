/*
 * Static helpers for styling list widget views; the row helper gives a row view the shared list
 * item selector drawable as its background.
 */
package com.pelrolio.agentry.client.android.ui.screensets.widgets.helpers;

import android.view.View;
import android.widget.ListView;

import com.pelrolio.agentry.client.android.R;

public final class ViewHelpersForWidgets
{

    public static void configureListViewChildCommonStuff(View view)
    {
    	view.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.list_item_selector));
    }
    
    public static void configureListViewCommonStuff(ListView listView)
    {
    }

}
