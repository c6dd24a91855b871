/*
 * An image button that opens a help URL when clicked. The URL comes from the view's tag, read once
 * when the button is built, so it must be a String tag set in the layout XML.
 */
package com.mivavan.common.helpbutton;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.mivavan.common.utils.Intents;

public class HelpImageButton extends ImageButton implements View.OnClickListener{
	
	private String mHelpUrl;

	public HelpImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupURL();
	}
	
	public HelpImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupURL();
	}
	
	private void setupURL(){
		// A tag that is not a String fails this cast. A tag set later in code is never seen.
		mHelpUrl = (String) getTag();
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no tag or an empty tag, clicks do nothing.
		if (!TextUtils.isEmpty(mHelpUrl)){
			Intents.openUrl(getContext(), mHelpUrl);
		}
	}	
}
