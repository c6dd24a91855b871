/*
 * Lists stored message templates from DbHelper and works in two modes, switched by the edit
 * action. In pick mode a tap returns the template body as the result and finishes. In edit mode an
 * add action appears, and a tap opens the editor, child 1 of the ViewSwitcher, to update or delete
 * that template. Each save or delete re-queries the database and rebuilds the adapter, so list
 * positions match mData.
 */
package com.mivavan.secretbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Template;
import com.mivavan.secretbox.util.TimeUtils;

import java.util.ArrayList;

public class TemplateActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private ArrayList<Template> mData;
	private TemplateAdapter mAdapter;
	/**
	 * The template last tapped or last inserted. Delete and update act on it.
	 */
	private Template mCurTemplate;
	/**
	 * Chooses what a list tap does: open the editor when true, or return the body when false.
	 */
	boolean mIsEditMode = false;

	 /**
	  * Tells save to update mCurTemplate instead of inserting a new one. The add action clears it
	  * and an edit-mode tap sets it.
	  */
	 boolean mIsEditing = false;

	private ViewSwitcher mSwitcher;
	private EditText mEditTemplate;
	private View mButtonDelete;
	
	private DbHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.template_activity);

		mSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		mEditTemplate = (EditText) findViewById(R.id.edit_template);

		mHelper = DbHelper.getInstance(this);

		findViewById(R.id.action_cancel).setOnClickListener(this);
		findViewById(R.id.action_save).setOnClickListener(this);

		mButtonDelete = findViewById(R.id.action_delete);
		mButtonDelete.setOnClickListener(this);

		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);

		setupActionBar();

		reloadData();
	}

	private void reloadData() {

		// Replaces mData together with a new adapter, so the positions onItemClick receives index
		// the same list the adapter shows.
		mData = mHelper.queryTemplates(null, null);
		Log.e("BL", "mdata " + mData.size());
		mAdapter = new TemplateAdapter(getApplicationContext(), mData);
		mListView.setAdapter(mAdapter);
	}

	private void setupActionBar() {

		final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.template);
		ActionBar.Action editAction = new ActionBar.Action() {

			@Override
			public void performAction(View v) {

				mIsEditMode = !mIsEditMode;

				if (mIsEditMode) {
					actionBar.addAction(mAddAction);
					Toast.makeText(TemplateActivity.this,
							"Enter edit mode, press again to leave",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TemplateActivity.this,
							"Enter pick up mode",
							Toast.LENGTH_SHORT).show();
					actionBar.removeAction(mAddAction);
					// Leaving edit mode also returns to the list, so an open editor is dropped
					// without saving.
					mSwitcher.setDisplayedChild(0);
				}
			}

			@Override
			public int getDrawable() {
				return R.drawable.ic_edit_template;
			}
		};
		actionBar.addAction(editAction);

		// Assigned after editAction is built. That action reads the field only when clicked, and
		// by then it is set.
		mAddAction = new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.ic_add;
			}

			@Override
			public void performAction(View v) {
			
				// Clears the editing flag and the editor text so that save inserts a new template.
				mIsEditing = false;
				mEditTemplate.setText("");
				mButtonDelete.setVisibility(View.GONE);
				// Child 1 is the editor, shown whether the list or the editor was open.
				mSwitcher.setDisplayedChild(1);
			}
		};
	}
	
	private ActionBar.Action mAddAction;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_cancel) {
			// close view switcher
			mSwitcher.showPrevious();
		} else if (v.getId() == R.id.action_delete) {
			// The delete button is shown only after an edit-mode tap has selected a template, and
			// the add action hides it.
			if (mCurTemplate != null) {

				mHelper.deleteTemplate(mCurTemplate.mId);

				reloadData();

				// hide view switcher
				mSwitcher.showPrevious();

			}
		} else if (v.getId() == R.id.action_save) {
			String tpl = mEditTemplate.getText().toString();

			// Empty text is refused with a toast, and the editor stays open.
			if (TextUtils.isEmpty(tpl)) {
				Toast.makeText(this, R.string.empty_text, Toast.LENGTH_SHORT).show();
			} else {

				if (mIsEditing) {
					mCurTemplate.mBody = tpl;
					mHelper.updateTemplate(mCurTemplate);
				} else {
					mCurTemplate = new Template();
					mCurTemplate.mBody = tpl;

					mCurTemplate.mCreated = TimeUtils.getTime();

					mHelper.addTemplate(mCurTemplate);
				}

				reloadData();

				// close them
				mSwitcher.showPrevious();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions outside mData are ignored.
		if (position >= 0 && position < mData.size()) {
			mCurTemplate = mData.get(position);
			if (mIsEditMode) {
				mButtonDelete.setVisibility(View.VISIBLE);
				// Moves from the list to the editor, which is filled with the tapped body.
				// mIsEditing makes the next save an update.
				mSwitcher.showNext();
				mIsEditing = true;
				mEditTemplate.setText(mCurTemplate.mBody);
			} else {

				Intent i = new Intent();
				i.putExtra("android.intent.extra.TEMPLATE", mCurTemplate.mBody);

				setResult(RESULT_OK, i);
				finish();
			}
		}
	}

	public class TemplateAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private ArrayList<Template> mData;
		
		Context context;

		public TemplateAdapter(Context context, ArrayList<Template> data) {
			mInflater = LayoutInflater.from(context);
			mData = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * Returns the position, not the Template, and onItemClick reads mData directly instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview;
			if (convertView == null) {
				// The root of the inflated layout is the TextView itself, so it serves as its own
				// tag for recycled views.
				convertView = mInflater.inflate(R.layout.simple_list_item_1,
						null);

				textview = (TextView) convertView;

				convertView.setTag(textview);
			} else {
				textview = (TextView) convertView.getTag();
			}

			Template item = mData.get(position);

			// The row text comes from Template.toString.
			textview.setText(item.toString());

			return convertView;
		}

	}
}
