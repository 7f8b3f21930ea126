/*
 * Shows four fixed menu titles as a list and hands the tapped row's position to the
 * MenuEventCallback given through setCallBack. setCallBack must be called before the first tap,
 * because the click listener calls mCallBack directly.
 */
package com.braranix.android.maps.stuff;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MenuView extends ListView {

    private MenuEventCallback mCallBack;

    /**
     * This array is static, so each new MenuView overwrites it with titles read from its own
     * Context.
     */
    static String[] MENU_ITEMS;

    public MenuView(Context context, AttributeSet attrs) {
	
	super(context, attrs);

	// Menu item titles
	MENU_ITEMS = new String[] {
	    context.getString(R.string.menu_item_view_relative),
	    context.getString(R.string.menu_item_show_augmented),
	    context.getString(R.string.menu_item_show_details),
	    context.getString(R.string.menu_item_delete)
	};

	setAdapter(new ArrayAdapter(context,R.layout.menu_row,MENU_ITEMS));

	// ListView Item Click Listener
	setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?>parent,View view,
					int position,long id) {
		    // position is the row index, from 0 to 3, in MENU_ITEMS order; for example, a tap on
		    // the delete title gives 3.
		    mCallBack.onMenuItemClick(position);
		}
	    });
    }

    public void setCallBack(MenuEventCallback cb) {
	mCallBack=cb;
    }

    public interface MenuEventCallback {
	void onMenuItemClick(int position);
    }
}
