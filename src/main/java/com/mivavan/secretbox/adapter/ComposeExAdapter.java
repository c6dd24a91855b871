/*
 * Renders a conversation list whose elements are either LogEntry records or MMS MessageItem
 * objects, all in one shared row layout. getView picks a branch by runtime type. Log entries get
 * their text, a relative time and a look chosen by entry type. MMS items go through bindMMS, which
 * gives notification indications a download prompt and gives full messages their subject, body and
 * an optional attachment thumbnail. Rows are recycled across both kinds, so each bind hides the
 * MMS and download sub-views an earlier item may have shown. Styling comes from the chosen
 * ConvTheme and is skipped when no theme is set.
 */
package com.mivavan.secretbox.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.ui.MessageItem;
import com.android.mms.ui.MmsThumbnailPresenter;
import com.android.mms.ui.Presenter;
import com.android.mms.ui.PresenterFactory;
import com.android.mms.ui.SlideViewInterface;
import com.android.mms.ui.VideoAttachmentView;
import com.mivavan.mmslib.MmsApp;
import com.mivavan.mmslib.com.android.mms.transaction.TransactionService;
import com.mivavan.mmslib.com.android.mms.ui.MessageUtils;
import com.mivavan.mmslib.com.android.mms.util.DownloadManager;
import com.mivavan.mmslib.com.google.android.mms.pdu.PduHeaders;
import com.mivavan.mmslib.provider.Telephony;
import com.mivavan.secretbox.R;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.theme.ConvTheme;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.secretbox.util.SpannableStringBuilders;
import com.mivavan.secretbox.util.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

public class ComposeExAdapter extends BaseAdapter implements View.OnClickListener
{

	public DateFormat format = SimpleDateFormat.getDateTimeInstance(
			SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so the owner's changes to the list show up on the next
	 * redraw; elements may be LogEntry, MessageItem or anything else, which is left unbound.
	 */
	private ArrayList<Object> data;
	private Configuration mConf;
	private Context mContext;
	/**
	 * May be null; in that case each look method only sets indicator visibility, gravity and
	 * padding.
	 */
	private ConvTheme mTheme;

	public ComposeExAdapter(Context context, ArrayList<Object> data)
	{
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		mContext = context;

		// The configuration and the theme object are fetched once here and kept for the adapter's
		// lifetime.
		this.mConf = Configuration.getInstance(context);
		mTheme = (ConvTheme) SMSThemeManager.getInstance(context)
				.getChosenTheme(ConvTheme.class);
	}

	public int getCount()
	{
		return data.size();
	}

	/**
	 * Returns the position itself, not the element from data, so callers must index the list
	 * themselves.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row caches only the widgets every row has; the MMS and download sub-views are
		// looked up later, by inflateMmsView and inflateDownloadControls, and stay cached in the
		// holder across reuse.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.conversation_item, null);
			holder = new ViewHolder();
			holder.root = convertView;
			holder.mContent = (TextView) convertView
					.findViewById(R.id.textContentSMS);
			holder.mCreated = (TextView) convertView
					.findViewById(R.id.textCreated);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.layout2 = (LinearLayout) convertView
					.findViewById(R.id.layout2);
			holder.mIndicator = (ImageView) convertView
					.findViewById(R.id.indicator);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Out-of-range positions and null elements return the row untouched, so a recycled view
		// keeps whatever content it last showed.
		if (position < 0 || position >= data.size())
			return convertView;

		Object obj = this.data.get(position);
		if (obj == null)
			return convertView;

		if (obj instanceof LogEntry)
		{
			LogEntry entry = (LogEntry) obj;
			// The recycled row may last have shown an MMS, so its attachment and download views
			// are hidden before the text is set.
			hideMmsDownloadViewIfNeeded(holder);
			hideMmsViewIfNeeded(holder);
			holder.mContent.setText(SpannableStringBuilders.Stringfilter(
					mContext, entry.getContentText(mContext)));
			holder.mCreated.setText(TimeUtils.formatTimeAgo(entry.mCreated));

			// Inbox and the three call types each get their own look; any other type value gets
			// the outgoing SMS look.
			switch (entry.mType)
			{
			case LogEntry.TYPE_INBOX:
				setIncomingSMSLook(holder, mConf);
				break;
			case LogEntry.TYPE_INCOMING_CALL:
				setIncomingCallLook(holder, mConf);
				break;
			case LogEntry.TYPE_OUTGOING_CALL:
				setOutgoingCallLook(holder, mConf);
				break;
			case LogEntry.TYPE_MISSED_CALL:
				setMissedCallLook(holder, mConf);
				break;
			default:
				setOutgoingSMSLook(holder, mConf);
				break;
			}

		}
		else if (obj instanceof MessageItem)
		{
			MessageItem mms = (MessageItem) obj;
			bindMMS(holder, mms);
			// A failed message shows the failure label, a sending one shows the sending label, and
			// only other messages show the relative time from mTimestampL.
			if (mms.isFailedMessage())
			{
				holder.mCreated.setText(R.string.send_failed);
			}
			else if (mms.isSending())
			{
				holder.mCreated.setText(R.string.sending_message);
			}
			else
				holder.mCreated.setText(TimeUtils.formatTimeAgo(mms.mTimestampL));

		}

		return convertView;
	}

	public void bindMMS(ViewHolder holder, MessageItem msgItem)
	{

		// Notification indications announce an MMS that has not been downloaded, so they get a
		// size line and download controls; every other message type is bound as a full message.
		switch (msgItem.mMessageType)
		{
		case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
			bindNotifInd(holder, msgItem);
			break;
		default:
			bindCommonMessage(holder, msgItem);
			break;
		}
	}

	private void bindNotifInd(final ViewHolder holder, final MessageItem msgItem)
	{
		hideMmsViewIfNeeded(holder);

		// Size is rounded up to whole kilobytes: 1 byte gives (1 + 1023) / 1024 = 1, 1024 gives 1,
		// 1025 gives 2, and 0 gives 0.
		String msgSizeText = mContext.getString(R.string.message_size_label)
				+ String.valueOf((msgItem.mMessageSize + 1023) / 1024)
				+ mContext.getString(R.string.kilobyte);

		holder.mContent.setText(formatSize(msgSizeText));

		// Only the downloading state hides the button; every other value returned here, whatever
		// it is, offers a download.
		int state = DownloadManager.getInstance().getState(msgItem.mMessageUri);
		switch (state)
		{
		case DownloadManager.STATE_DOWNLOADING:
			inflateDownloadControls(holder);
			holder.mDownloadingLabel.setVisibility(View.VISIBLE);
			holder.mDownloadButton.setVisibility(View.GONE);

			break;
		default:
			inflateDownloadControls(holder);
			holder.mDownloadingLabel.setVisibility(View.GONE);
			holder.mDownloadButton.setVisibility(View.VISIBLE);
			// A tap switches the row to the downloading label at once, before the service reports
			// anything, then starts TransactionService with the message URI and type 1. When the
			// row is bound again, a fresh getState call decides which control shows.
			holder.mDownloadButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					holder.mDownloadingLabel.setVisibility(View.VISIBLE);
					holder.mDownloadButton.setVisibility(View.GONE);

					Intent intent = new Intent(mContext,
							TransactionService.class);
					intent.putExtra("uri",
							msgItem.mMessageUri.toString());
					intent.putExtra("type", 1);

					mContext.startService(intent);
				}
			});
			break;
		}
		// Notifications are styled by box id like any other message, so an undownloaded MMS gets
		// the same incoming or outgoing look.
		drawLeftStatusIndicator(holder, msgItem.mBoxId);
	}

	private void drawLeftStatusIndicator(ViewHolder holder, int msgBoxId)
	{
		// 1: inbox
		switch (msgBoxId)
		{
		// Every box id other than 1, including unknown ones, gets the outgoing look.
		case 1:
			setIncomingSMSLook(holder, mConf);
			break;
		default:
			setOutgoingSMSLook(holder, mConf);
			break;
		}
	}

	/**
	 * Download controls are looked up only once per holder, and mDownloadButton being non-null
	 * marks that this has been done; the container is made visible on every call, since a log
	 * entry bound to the row in between hides it.
	 */
	private void inflateDownloadControls(ViewHolder holder)
	{
		// Lookups run once per holder, and a non-null mDownloadButton marks that they have run;
		// the container is made visible on every call because a log entry bound to the row in
		// between hides it.
		if (holder.mDownloadButton == null)
		{
			holder.mMmsDownloadView = holder.root
					.findViewById(R.id.mms_downloading_view_stub);
			holder.mDownloadButton = (Button) holder.root
					.findViewById(R.id.btn_download_msg);
			holder.mDownloadingLabel = (TextView) holder.root
					.findViewById(R.id.label_downloading);
		}
		holder.mMmsDownloadView.setVisibility(View.VISIBLE);
	}

	private void bindCommonMessage(ViewHolder holder, final MessageItem msgItem)
	{
		TextView contentTextView = holder.mContent;
		// Download controls left over from a notification on this recycled row are hidden; the
		// null check covers rows where they were never looked up.
		if (holder.mDownloadButton != null)
		{
			holder.mDownloadButton.setVisibility(View.GONE);
			holder.mDownloadingLabel.setVisibility(View.GONE);
		}

		String phoneNumber;
		if (!Telephony.Sms.isOutgoingFolder(msgItem.mBoxId))
		{
			phoneNumber = msgItem.mAddress;
		}
		else
		{
			phoneNumber = MmsApp.getApplication().getTelephonyManager()
					.getLine1Number();
		}

		if (msgItem.isSms())
		{
			hideMmsViewIfNeeded(holder);
		}
		else
		{
			// The holder is handed to the presenter as its view. Of the callbacks it may receive,
			// only setImage, setVideo and reset do anything. present() runs before the attachment
			// check below, so a thumbnail may be set even when the MMS view is then hidden.
			Presenter presenter = PresenterFactory.getPresenter(
					MmsThumbnailPresenter.class, mContext, holder,
					msgItem.mSlideshow);
			presenter.present();

			// Show the MMS view only when there is an attachment besides text.
			if (msgItem.mAttachmentType != 0)
			{
				// inflateMmsView must run before the two calls below, because they use mImageView
				// and mSlideShowButton directly.
				inflateMmsView(holder);
				holder.mMmsView.setVisibility(View.VISIBLE);
				setOnClickListener(holder, msgItem);
				drawPlaybackButton(holder, msgItem);
			}
			else
			{
				hideMmsViewIfNeeded(holder);
			}
		}

		drawLeftStatusIndicator(holder, msgItem.mBoxId);

		// Only subject and body reach the text; see formatMessage.
		CharSequence formattedMessage = formatMessage(msgItem, msgItem.mAddress,
				msgItem.mBody, null, msgItem.mSubject, null);
		contentTextView.setText(formattedMessage);
	}

	/**
	 * Needs mSlideShowButton, so it may only run after inflateMmsView. For video, audio and
	 * slideshow attachments, the play button carries the MessageItem in its tag for onClick, and a
	 * tap on the whole row opens links found in its text.
	 */
	private void drawPlaybackButton(final ViewHolder holder, MessageItem msgItem)
	{
		// 2: video, 3: audio, 4: slideshow
		switch (msgItem.mAttachmentType)
		{
		case 2:
		case 3:
		case 4:
			holder.mSlideShowButton.setTag(msgItem);
			holder.mSlideShowButton.setOnClickListener(this);
			holder.mSlideShowButton.setVisibility(View.VISIBLE);

			holder.root.setLongClickable(true);
			holder.root.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					onMessageListItemClick(holder);
				}
			});

			break;
		default:
			holder.mSlideShowButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Handles the play button only: the item comes back from the tag set in drawPlaybackButton,
	 * and attachment types outside 2 to 4 are ignored.
	 */
	public void onClick(View v)
	{

		MessageItem mi = (MessageItem) v.getTag();
		switch (mi.mAttachmentType)
		{
		case 2:
		case 3:
		case 4:
			MessageUtils.viewMmsMessageAttachment(mContext, mi.mMessageUri,
					mi.mSlideshow);
			break;

		default:
			break;
		}
	}

	public void onMessageListItemClick(ViewHolder holder)
	{
		// Check for links. If none, do nothing; if 1, open it; if >1, ask
		// user to decide which one to open.
		URLSpan[] spans = holder.mContent.getUrls();

		if (spans.length == 0)
		{
			// Do nothing.
		}
		else if (spans.length == 1)
		{
			Uri uri = Uri.parse(spans[0].getURL());

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// The extra passes this package's name as the browser application id;
			// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the opened activity from the task when the
			// task is reset.
			intent.putExtra("com.android.browser.application_id",
					mContext.getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			mContext.startActivity(intent);
		}
		else
		{
			final ArrayList<String> urls = MessageUtils.extractUris(spans);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
					android.R.layout.select_dialog_item,
					urls)
			{
				// Each entry shows the icon of the activity that would view its URL, set as a
				// square of the icon's intrinsic height, and tel: links show the formatted number.
				// If getActivityIcon throws NameNotFoundException, the entry keeps the plain text
				// the base adapter set.
				public View getView(int position, View convertView,
						ViewGroup parent)
				{
					View v = super.getView(position, convertView, parent);
					try
					{
						String url = getItem(position).toString();
						TextView tv = (TextView) v;
						Drawable d = mContext
								.getPackageManager()
								.getActivityIcon(
										new Intent(Intent.ACTION_VIEW, Uri
												.parse(url)));
						if (d != null)
						{
							d.setBounds(0, 0, d.getIntrinsicHeight(),
									d.getIntrinsicHeight());
							tv.setCompoundDrawablePadding(10);
							tv.setCompoundDrawables(d, null, null, null);
						}
						if (url.startsWith("tel:"))
						{
							String number = url.substring("tel:".length());
							url = PhoneNumberUtils.formatNumber(number);
						}
						tv.setText(url);
					}
					catch (android.content.pm.PackageManager.NameNotFoundException ex)
					{
					}
					return v;
				}
			};

			android.content.DialogInterface.OnClickListener click = new android.content.DialogInterface.OnClickListener()
			{
				public final void onClick(DialogInterface dialog, int which)
				{
					// Negative values come from dialog buttons rather than list entries, so only a
					// list tap opens a link; the dialog closes either way.
					if (which >= 0)
					{
						Uri uri = Uri.parse(urls.get(which));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.putExtra("com.android.browser.application_id",
								mContext.getPackageName());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						mContext.startActivity(intent);
					}
					dialog.dismiss();
				}
			};

			AlertDialog.Builder b = new AlertDialog.Builder(mContext);

			b.setTitle(R.string.select_link_title);
			b.setCancelable(true);
			b.setAdapter(adapter, click);

			b.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener()
					{
						public final void onClick(DialogInterface dialog,
								int which)
						{
							dialog.dismiss();
						}
					});
			b.show();
		}
	}

	private void setOnClickListener(ViewHolder holder, final MessageItem msgItem)
	{
		// 1: image, 2: video
		switch (msgItem.mAttachmentType)
		{
		// For image and video attachments, a tap opens the slideshow through MessageUtils with a
		// null URI and a long press shows the context menu; other types clear only the tap
		// listener, and any long-press listener from an earlier bind stays.
		case 1:
		case 2:
			holder.mImageView.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					MessageUtils.viewMmsMessageAttachment(mContext, null,
							msgItem.mSlideshow);
				}
			});
			holder.mImageView.setOnLongClickListener(new View.OnLongClickListener()
			{

				public boolean onLongClick(View v)
				{
					return v.showContextMenu();
				}
			});

			break;
		default:
			holder.mImageView.setOnClickListener(null);
			break;
		}
	}

	/**
	 * The stub is made visible before mms_view and its children are looked up; this happens once
	 * per holder, and a non-null mMmsView marks that it is done.
	 */
	private void inflateMmsView(ViewHolder holder)
	{
		if (holder.mMmsView == null)
		{
			// Inflate MMS as needed.
			holder.root.findViewById(R.id.mms_layout_view_stub)
					.setVisibility(View.VISIBLE);
			holder.mMmsView = holder.root.findViewById(R.id.mms_view);

			holder.mImageView = (ImageView) holder.root
					.findViewById(R.id.image_view);
			holder.mSlideShowButton = (ImageButton) holder.root
					.findViewById(R.id.play_slideshow_button);
		}
	}

	private void hideMmsViewIfNeeded(ViewHolder holder)
	{
		if (holder.mMmsView != null)
		{
			holder.mMmsView.setVisibility(View.GONE);
		}
	}

	private void hideMmsDownloadViewIfNeeded(ViewHolder holder)
	{
		if (holder.mMmsDownloadView != null)
		{
			holder.mMmsDownloadView.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a row's widgets and also serves as the presenter's view: setImage, setVideo and reset
	 * act, the sizes report 0 and every other callback does nothing.
	 */
	class ViewHolder implements SlideViewInterface
	{

		TextView mContent;
		TextView mCreated;
		TextView mAddress;
		LinearLayout layout;
		LinearLayout layout2;
		ImageView mIndicator;
		/**
		 * The public fields from here on are found lazily and stay null until the row first shows
		 * a notification or an attachment.
		 */
		public View mMmsDownloadView;
		public Button mDownloadButton;
		public TextView mDownloadingLabel;
		public View mMmsView;
		public ImageButton mSlideShowButton;
		public ImageView mImageView;
		View root;

		public int getWidth()
		{
			return 0;
		}

		public int getHeight()
		{
			return 0;
		}

		public void startVideo()
		{

		}

		public void startAudio()
		{

		}

		public void setVisibility(boolean aVisible)
		{

		}

		public void setVideoVisibility(boolean aVisible)
		{

		}

		public void setVideo(String name, Uri video)
		{

			// present() is called before bindCommonMessage inflates the MMS view, so this inflates
			// it first. If no thumbnail can be made, the missing-video drawable is used; an
			// OutOfMemoryError leaves the image view as it was.
			inflateMmsView(this);

			try
			{

				Bitmap bitmap = VideoAttachmentView.createVideoThumbnail(
						mContext, video);
				if (bitmap == null)
					bitmap = BitmapFactory.decodeResource(
							mContent.getResources(),
							R.drawable.ic_missing_thumbnail_video);

				mImageView.setImageBitmap(bitmap);
				mImageView.setVisibility(View.VISIBLE);
			}
			catch (OutOfMemoryError e)
			{
			}

		}

		public void stopVideo()
		{

		}

		public void reset()
		{

			// The null check covers holders whose MMS widgets were never looked up; only the image
			// is hidden, not the MMS container.
			if (this.mImageView != null)
				this.mImageView.setVisibility(View.GONE);

		}

		public void pauseVideo()
		{

		}

		public void pauseAudio()
		{

		}

		public void stopAudio()
		{

		}

		public void setTextVisibility(boolean aVisible)
		{

		}

		public void setText(String name, String text)
		{

		}

		public void setImageVisibility(boolean aVisible)
		{

		}

		@Override
		public void setImage(String name, Bitmap bitmap)
		{
			// Inflates for the same reason as setVideo; a null bitmap falls back to the
			// missing-picture drawable, and an OutOfMemoryError leaves the image view unchanged.
			inflateMmsView(this);

			try
			{
				if (bitmap == null)
					bitmap = BitmapFactory.decodeResource(
							mContent.getResources(),
							R.drawable.ic_missing_thumbnail_picture);
				mImageView.setImageBitmap(bitmap);
				mImageView.setVisibility(View.VISIBLE);
			}
			catch (OutOfMemoryError e)
			{
			}
		}

		@Override
		public void setImageRegionFit(String fit)
		{

		}

		@Override
		public void setAudio(Uri audio, String name, Map<String, ?> extras)
		{

		}

		@Override
		public void seekAudio(int seekTo)
		{

		}

		@Override
		public void seekVideo(int seekTo)
		{

		}
	}

	/**
	 * Only subject and body are read; the item, contact, size and content-type arguments are
	 * ignored. A non-empty subject is followed by a newline, and when both are empty the result is
	 * an empty StringBuffer, returned directly as the CharSequence.
	 */
	private CharSequence formatMessage(MessageItem msgItem, String contact,
			String body, String size, String subject, String contentType)
	{

		StringBuffer buff = new StringBuffer();
		if (!TextUtils.isEmpty(subject))
			buff.append(subject).append("\n");
		if (!TextUtils.isEmpty(body))
			buff.append(body);

		return buff;
	}

	/**
	 * Returns the text unchanged, so the size line shows without extra styling.
	 */
	private CharSequence formatSize(String highlight)
	{
		return highlight;
	}

	/**
	 * Sent messages align left with no call indicator. The theme's outgoing SMS values set the
	 * background, passed to setBackgroundToView along with a local drawable, and the fonts and
	 * colours of both the text and the date.
	 */
	private void setOutgoingSMSLook(ViewHolder holder, Configuration conf)
	{
		holder.mIndicator.setVisibility(View.GONE);
		holder.layout.setGravity(Gravity.LEFT);
		holder.mContent.setPadding(5, 0, 0, 0);
		if (mTheme != null)
		{
			mTheme.setBackgroundToView(holder.layout2,
					mTheme.getConv_item_out_sms_background(),
					R.drawable.conv_item_out_sms_background);
			holder.mContent.setTypeface(mTheme.conv_item_out_sms_text_font,
					mTheme.conv_item_out_sms_text_style);
			holder.mContent.setTextColor(mTheme.conv_item_out_sms_text_color);

			holder.mCreated
					.setTypeface(mTheme.conv_item_out_sms_date_text_font,
							mTheme.conv_item_out_sms_date_text_style);
			holder.mCreated
					.setTextColor(mTheme.conv_item_out_sms_date_text_color);

		}
	}

	/**
	 * Same steps as the outgoing look, but right-aligned and with the theme's incoming SMS values.
	 */
	private void setIncomingSMSLook(ViewHolder holder, Configuration conf)
	{
		holder.mIndicator.setVisibility(View.GONE);
		holder.layout.setGravity(Gravity.RIGHT);
		holder.mContent.setPadding(5, 0, 0, 0);
		if (mTheme != null)
		{
			mTheme.setBackgroundToView(holder.layout2,
					mTheme.getConv_item_in_sms_background(),
					R.drawable.conv_item_in_sms_background);
			holder.mContent.setTypeface(mTheme.conv_item_in_sms_text_font,
					mTheme.conv_item_in_sms_text_style);
			holder.mContent.setTextColor(mTheme.conv_item_in_sms_text_color);

			holder.mCreated
					.setTypeface(mTheme.conv_item_in_sms_date_text_font,
							mTheme.conv_item_in_sms_date_text_style);
			holder.mCreated
					.setTextColor(mTheme.conv_item_in_sms_date_text_color);
		}
	}

	/**
	 * Call rows show the indicator icon; outgoing calls align left like sent messages and take the
	 * theme's outgoing call icon, background and text values, each icon and background paired with
	 * a local drawable.
	 */
	private void setOutgoingCallLook(ViewHolder holder, Configuration conf)
	{
		holder.mIndicator.setVisibility(View.VISIBLE);
		holder.layout.setGravity(Gravity.LEFT);
		holder.mContent.setPadding(5, 0, 0, 0);
		if (mTheme != null)
		{

			mTheme.setImageToImageView(holder.mIndicator,
					mTheme.indicator_outgoing_call,
					R.drawable.sym_call_outgoing);

			mTheme.setBackgroundToView(holder.layout2,
					mTheme.getConv_item_out_call_background(),
					R.drawable.conv_item_in_call_background);
			holder.mContent.setTypeface(mTheme.conv_item_out_call_text_font,
					mTheme.conv_item_out_call_text_style);
			holder.mContent.setTextColor(mTheme.conv_item_out_call_text_color);

			holder.mCreated
					.setTypeface(mTheme.conv_item_out_call_date_text_font,
							mTheme.conv_item_out_call_date_text_style);
			holder.mCreated
					.setTextColor(mTheme.conv_item_out_call_date_text_color);
		}

	}

	/**
	 * Missed and incoming calls both align right and share the theme's incoming call background
	 * and text values; only the indicator icon differs between them.
	 */
	private void setMissedCallLook(ViewHolder holder, Configuration conf)
	{
		holder.mIndicator.setVisibility(View.VISIBLE);
		holder.layout.setGravity(Gravity.RIGHT);
		holder.mContent.setPadding(5, 0, 0, 0);
		if (mTheme != null)
		{

			mTheme.setImageToImageView(holder.mIndicator,
					mTheme.indicator_missed_call, R.drawable.sym_call_missed);

			mTheme.setBackgroundToView(holder.layout2,
					mTheme.getConv_item_in_call_background(),
					R.drawable.conv_item_in_call_background);
			holder.mContent.setTypeface(mTheme.conv_item_in_call_text_font,
					mTheme.conv_item_in_call_text_style);
			holder.mContent.setTextColor(mTheme.conv_item_in_call_text_color);

			holder.mCreated
					.setTypeface(mTheme.conv_item_in_call_date_text_font,
							mTheme.conv_item_in_call_date_text_style);
			holder.mCreated
					.setTextColor(mTheme.conv_item_in_call_date_text_color);
		}

	}

	/**
	 * Identical to the missed-call look apart from the incoming-call indicator icon.
	 */
	private void setIncomingCallLook(ViewHolder holder, Configuration conf)
	{
		holder.mIndicator.setVisibility(View.VISIBLE);
		holder.layout.setGravity(Gravity.RIGHT);
		holder.mContent.setPadding(5, 0, 0, 0);
		if (mTheme != null)
		{

			mTheme.setImageToImageView(holder.mIndicator,
					mTheme.indicator_incoming_call,
					R.drawable.sym_call_incoming);

			mTheme.setBackgroundToView(holder.layout2,
					mTheme.getConv_item_in_call_background(),
					R.drawable.conv_item_in_call_background);
			holder.mContent.setTypeface(mTheme.conv_item_in_call_text_font,
					mTheme.conv_item_in_call_text_style);
			holder.mContent.setTextColor(mTheme.conv_item_in_call_text_color);

			holder.mCreated
					.setTypeface(mTheme.conv_item_in_call_date_text_font,
							mTheme.conv_item_in_call_date_text_style);
			holder.mCreated
					.setTextColor(mTheme.conv_item_in_call_date_text_color);
		}

	}
}
