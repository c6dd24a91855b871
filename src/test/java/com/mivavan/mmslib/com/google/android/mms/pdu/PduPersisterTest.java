/*
 * Exercises the private MMS store through PduPersister, the way hiding and restoring a contact use
 * it. Messages are written straight through the content provider, with address rows and parts
 * under each message URI. load reads a message into a PDU, and restore writes that PDU as a new
 * message under the inbox. The copies are read back through MessageItem. A downloaded message must
 * keep its date, sender, text and image bytes, and a notification must stay a NotificationInd with
 * its size and content location. A missing row or an unsupported type must fail with MmsException.
 */
package com.mivavan.mmslib.com.google.android.mms.pdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Addr;
import android.provider.Telephony.Mms.Part;

import com.android.mms.ui.MessageItem;
import com.mivavan.mmslib.com.google.android.mms.MmsException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

/**
 * The private MMS store (content://com.mivavan.secretbox.mms) read and written through the
 * persister, as hiding and restoring a contact use it.
 */
@RunWith(RobolectricTestRunner.class)
public class PduPersisterTest {

	/**
	 * New rows are inserted into STORE; restore writes its copies under INBOX.
	 */
	static final Uri STORE = Uri.parse("content://com.mivavan.secretbox.mms");
	static final Uri INBOX = Uri.parse("content://com.mivavan.secretbox.mms/inbox");

	Application app;
	ContentResolver cr;
	PduPersister persister;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		persister = PduPersister.getPduPersister(app);
	}

	/** A message row from +15550001 stored straight through the provider. */
	Uri insertMessage(int type, int box) {
		// Values use the Telephony column names. The date is in seconds, and MessageItem later
		// reports it in milliseconds, so 1700000000 becomes 1700000000000.
		ContentValues values = new ContentValues();
		values.put(Mms.MESSAGE_TYPE, type);
		values.put(Mms.MESSAGE_BOX, box);
		values.put(Mms.DATE, 1700000000L);
		values.put(Mms.MESSAGE_SIZE, 2048);
		values.put(Mms.CONTENT_LOCATION, "http://mmsc.example/abc");
		Uri uri = cr.insert(STORE, values);
		ContentValues from = new ContentValues();
		from.put(Addr.ADDRESS, "+15550001");
		from.put(Addr.TYPE, PduHeaders.FROM);
		// The sender is a separate address row under the message's addr path, typed FROM.
		cr.insert(Uri.withAppendedPath(uri, "addr"), from);
		return uri;
	}

	MessageItem item(Uri uri) throws MmsException {
		// MessageItem.PROJECTION together with a new ColumnsMap gives the item the columns it
		// reads. The finally block closes the cursor even when moveToFirst fails the assertion.
		Cursor c = cr.query(uri, MessageItem.PROJECTION, null, null, null);
		try {
			assertTrue(c.moveToFirst());
			return new MessageItem(app, c, new MessageItem.ColumnsMap());
		} finally {
			c.close();
		}
	}

	@Test
	public void anMmsWithAnImageAndATextCopiesIntoTheInboxWithItsParts() throws Exception {
		// The source sits in box 2 (sent); the copy must land in box 1 (inbox) whatever the source
		// box was.
		Uri source = insertMessage(PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF, 2);
		ContentValues image = new ContentValues();
		image.put(Part.CONTENT_TYPE, "image/png");
		image.put(Part.NAME, "a.png");
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		// The image bytes are written through openOutputStream on the inserted part's URI, so they
		// land in the part's data rather than in a column.
		OutputStream out = cr.openOutputStream(cr.insert(Uri.withAppendedPath(source, "part"), image));
		out.write(png);
		out.close();
		ContentValues text = new ContentValues();
		text.put(Part.CONTENT_TYPE, "text/plain");
		text.put(Part.TEXT, "see this");
		cr.insert(Uri.withAppendedPath(source, "part"), text);

		// load reads the source into a PDU, and restore writes it as a new message under INBOX,
		// returning its URI.
		Uri copy = persister.restore(persister.load(source), INBOX);

		assertFalse(source.equals(copy));
		MessageItem item = item(copy);
		assertEquals(copy, item.mMessageUri);
		assertEquals(1, item.mBoxId);
		// Seconds times 1000: 1700000000 s is 1700000000000 ms.
		assertEquals(1700000000000L, item.mTimestampL);
		assertEquals("+15550001", item.mAddress);
		assertEquals("see this", item.mBody);
		assertEquals(1, item.mAttachmentType);
		// Two parts in insertion order, image then text; part 0 must keep its name and its exact
		// bytes.
		assertEquals(2, item.mSlideshow.getPartCount());
		assertEquals("a.png", item.mSlideshow.getPart(0).getAsString(Part.NAME));
		assertArrayEquals(png, item.mSlideshow.getPartData(0));
	}

	@Test
	public void aNotYetDownloadedMmsCopiesAsANotification() throws Exception {
		// A notification in box 1 with no parts at all.
		Uri source = insertMessage(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND, 1);

		Uri copy = persister.restore(persister.load(source), INBOX);

		assertTrue(persister.load(copy) instanceof NotificationInd);
		MessageItem item = item(copy);
		assertEquals(130, item.mMessageType);
		assertEquals(2048, item.mMessageSize);
		// A notification carries no parts, so the item builds no slideshow.
		assertNull(item.mSlideshow);
		// The content location is read directly because the copy needs it for a later download.
		Cursor c = cr.query(copy, new String[] { Mms.CONTENT_LOCATION }, null, null, null);
		c.moveToFirst();
		assertEquals("http://mmsc.example/abc", c.getString(0));
		c.close();
	}

	/**
	 * Row 99 is expected not to exist, and type 134 is not one that load accepts.
	 */
	@Test
	public void aMissingMessageOrOneOfAnotherTypeFailsWithMmsException() {
		// restoring a contact catches only MmsException around load and restore
		for (Uri uri : new Uri[] { Uri.withAppendedPath(STORE, "99"),
				insertMessage(134 /* delivery report */, 1) }) {
			try {
				persister.load(uri);
				// fail sits inside the try, but its AssertionError is not an MmsException, so the
				// catch does not swallow it; a load that returns normally fails the test with the
				// URI as its message.
				fail(uri.toString());
			} catch (MmsException expected) {
			}
		}
	}
}
