/*
 * Wraps a MenuView in a dialog, passes each menu item click to a MenuDialogCallback, and dismisses
 * on the cancel button. setMPlace must be called before setupDialog, because setupDialog reads the
 * place's description for the title.
 */
package com.braranix.android.maps.stuff;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class MenuDialog extends Dialog implements View.OnClickListener, MenuView.MenuEventCallback {

	private MenuView mMenuView;
	private View cancelButton; 
	
	private final MenuDialogCallback mCallback;
	
	private Place mPlace;
	
	public MenuDialog(Context context, int theme, MenuDialogCallback callback) {
		super(context, theme);
		mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_dialog);
		mMenuView = (MenuView) this.findViewById(R.id.menuView);
		mMenuView.setCallBack(this);
		cancelButton = findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
	}
	
	public void setupDialog () {
		this.setTitle(mPlace.getDesc()+" - options");
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onMenuItemClick(int v) {
		// The item value is passed through unchanged, and the dialog stays open.
		mCallback.onMenuSelection(v);
	}

	@Override
	public void onClick(View v) {
		if (v==cancelButton)
			this.dismiss();
	}

	public void setMPlace(Place mPlace) {
		this.mPlace = mPlace;
	}

	
}
