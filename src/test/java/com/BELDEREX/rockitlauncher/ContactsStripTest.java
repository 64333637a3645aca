/*
 * Checks the home page's contacts strip: which contacts it lists, their order, the picture each
 * shows, what search does, and what a tap does. Each test registers the contacts provider through
 * LauncherHost.contacts() and inserts contacts, phones and photos with addContact and addPhoto. It
 * then starts the launcher, which loads the strip from them. NATIVE graphics mode makes bitmaps
 * real, so pictures can be checked pixel by pixel: a photo reads Color.RED, and an initials circle
 * shows popup_bg near its top centre. tap() sends real touch events, so the strip's own gesture
 * handling separates single taps from double taps.
 */
package com.BELDEREX.rockitlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.Data.ContactItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

/**
 * The home page's contacts strip, with contacts added through the contacts provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsStripTest {
	/**
	 * The resolver of the same application the launcher runs in, so rows inserted here are the
	 * ones the strip queries.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication()
			.getContentResolver();

	@Test
	public void stripShowsStarredContactsWithAPhoneMostContactedFirst() {
		LauncherHost.contacts();
		// Arguments: name, starred flag (1 or 0), times contacted, then zero or more phone
		// numbers.
		addContact("Ann Lee", 1, 3, "555");
		addPhoto(addContact("Bob Ray", 1, 9, "556"));
		// Cy has no phone and Dee isn't starred, so only two contacts show; Bob (9) comes before
		// Ann (3).
		addContact("Cy", 1, 20);
		addContact("Dee", 0, 30, "557");

		MainActivity activity = LauncherHost.start().get();
		AdapterView<?> strip = strip(activity);
		assertEquals(2, strip.getAdapter().getCount());
		ContactItem first = (ContactItem) strip.getAdapter().getItem(0);
		ContactItem second = (ContactItem) strip.getAdapter().getItem(1);
		assertEquals("Bob Ray", first.getName());
		assertEquals("Ann Lee", second.getName());
		// Bob shows his photo; Ann, without one, a circle with her initials.
		assertEquals(Color.RED, picture(strip, 0).getPixel(1, 1));
		Bitmap initials = picture(strip, 1);
		// Four pixels down at the horizontal centre lies inside the top of the initials circle,
		// which is filled with popup_bg.
		assertEquals(activity.getColor(R.color.popup_bg),
				initials.getPixel(initials.getWidth() / 2, 4));
		// With no search text the header reads favorites; a search switches it to contacts.
		assertEquals(activity.getString(R.string.favorites),
				((TextView) activity.findViewById(R.id.favoriteTextView)).getText().toString());
	}

	@Test
	public void initialsSkipExtraSpacesInTheName() {
		LauncherHost.contacts();
		// A leading space and a double space; the initials circle must still be drawn, so empty
		// words in the name don't break it.
		addContact(" Ann  Lee", 1, 3, "555");
		MainActivity activity = LauncherHost.start().get();
		Bitmap initials = picture(strip(activity), 0);
		assertEquals(activity.getColor(R.color.popup_bg),
				initials.getPixel(initials.getWidth() / 2, 4));
	}

	@Test
	public void aRowRecycledBeforeItsLoadEndsShowsOnlyItsNewContactsPicture() {
		LauncherHost.contacts();
		addPhoto(addContact("Bob", 1, 9, "556"));
		addContact("Ann", 1, 3, "555");
		MainActivity activity = LauncherHost.start().get();
		AdapterView<?> strip = strip(activity);
		// The first child, which shows Bob, is rebound to Ann and then back to Bob, so a picture
		// load is queued for each.
		View row = strip.getChildAt(0);
		strip.getAdapter().getView(1, row, strip);
		strip.getAdapter().getView(0, row, strip);
		// Ann's load ends first, while the row already shows Bob.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Bitmap shown = picture(strip, 0);
		// The row must not show Ann's circle even though her load finished, because the row
		// belongs to Bob again.
		assertNotEquals(activity.getColor(R.color.popup_bg),
				shown.getPixel(shown.getWidth() / 2, 4));
		// Running the rest of the queue delivers Bob's load, and his red photo shows.
		LauncherHost.idle();
		assertEquals(Color.RED, picture(strip, 0).getPixel(1, 1));
	}

	@Test
	public void aShownContactSerializesWithItsPhoto() throws Exception {
		LauncherHost.contacts();
		addPhoto(addContact("Bob", 1, 9, "556"));
		ContactItem bob = (ContactItem) strip(LauncherHost.start().get()).getAdapter().getItem(0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The item is written as the strip loaded it, photo included, and read back into a
		// separate copy.
		new ObjectOutputStream(bytes).writeObject(bob);
		ContactItem copy = (ContactItem) new ObjectInputStream(new ByteArrayInputStream(
				bytes.toByteArray())).readObject();
		assertEquals("Bob", copy.getName());
		assertEquals(bob.getPhoto(), copy.getPhoto());
	}

	@Test
	public void searchShowsContactsContainingTheTextThoseStartingWithItFirst() {
		LauncherHost.contacts();
		// "le" matches Lena at the start and Ann Lee inside the name, but not Bob. Lena appears
		// although she isn't starred. She leads despite fewer contacts, so the start match ranks
		// first.
		addContact("Ann Lee", 1, 3, "555");
		addContact("Bob", 1, 9, "556");
		addContact("Lena", 0, 1, "557");
		MainActivity activity = LauncherHost.start().get();
		((TextView) activity.findViewById(R.id.searchTextView)).setText("le");
		AdapterView<?> strip = strip(activity);
		assertEquals(2, strip.getAdapter().getCount());
		assertEquals("Lena", ((ContactItem) strip.getAdapter().getItem(0)).getName());
		assertEquals("Ann Lee", ((ContactItem) strip.getAdapter().getItem(1)).getName());
		assertEquals(activity.getString(R.string.contacts),
				((TextView) activity.findViewById(R.id.favoriteTextView)).getText().toString());
	}

	@Test
	public void tapSendsAnSmsDoubleTapCallsAndSeveralNumbersAskFirst() {
		LauncherHost.contacts();
		addContact("Ann", 1, 9, "555");
		// Bob has two numbers, so a double tap on him opens a chooser instead of calling.
		addContact("Bob", 1, 3, "600", "601");
		MainActivity activity = LauncherHost.start().get();
		shadowOf(activity).getNextStartedActivity();
		View strip = strip(activity);

		// Ann is first (9 over 3), and a single tap opens an sms: view of her only number.
		tap(strip, 0, false);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:555", sms.getDataString());

		tap(strip, 0, true);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555", call.getDataString());

		tap(strip, 1, true);
		// Nothing has started yet because the chooser dialog is showing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.chooseListview);
		assertEquals(2, choices.getAdapter().getCount());
		// Position 1 is the second number, so the call goes to 601.
		choices.performItemClick(null, 1, 1);
		assertEquals("tel:601", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void anIntentNothingTakesShowsError01() {
		LauncherHost.contacts();
		addContact("Ann", 1, 9, "555");
		MainActivity activity = LauncherHost.start().get();
		// Makes startActivity fail for intents that no activity resolves; the launcher shows
		// error_01 instead of failing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(strip(activity), 0, false);
		assertEquals(activity.getString(R.string.error_01), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAddedContactShowsAfterTheReloadWhichWaitsForTheSearchToClear() {
		LauncherHost.contacts();
		addContact("Ann", 1, 3, "555");
		MainActivity activity = LauncherHost.start().get();
		AdapterView<?> strip = strip(activity);
		assertEquals(1, strip.getAdapter().getCount());

		// No other step follows the insert, so the provider's change alone makes the strip reload.
		addContact("Bob", 1, 9, "556");
		LauncherHost.idle();
		assertEquals(2, strip.getAdapter().getCount());
		assertEquals("Bob", ((ContactItem) strip.getAdapter().getItem(0)).getName());

		TextView search = activity.findViewById(R.id.searchTextView);
		// While "c" is in the search, the reload waits; Ann and Bob don't contain "c", so the
		// strip shows none.
		search.setText("c");
		addContact("Cy", 1, 20, "557");
		LauncherHost.idle();
		assertEquals(0, strip.getAdapter().getCount());

		// Reset clears the one-letter search, after which the held reload runs and Cy (20) leads.
		activity.findViewById(R.id.resetImageView).performClick();
		LauncherHost.idle();
		assertEquals(3, strip.getAdapter().getCount());
		assertEquals("Cy", ((ContactItem) strip.getAdapter().getItem(0)).getName());
	}

	private long addContact(String name, int starred, int timesContacted,
			String... phones) {
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		values.put(Contacts.STARRED, starred);
		values.put(Contacts.TIMES_CONTACTED, timesContacted);
		// The new contact's id comes from the returned URI and links the phone rows to it.
		long id = ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, values));
		for (String phone : phones) {
			ContentValues phoneValues = new ContentValues();
			phoneValues.put(Phone.CONTACT_ID, id);
			phoneValues.put(Phone.NUMBER, phone);
			resolver.insert(Phone.CONTENT_URI, phoneValues);
		}
		return id;
	}

	private void addPhoto(long contact) {
		// An all-red 100 by 100 PNG, so photo pixels read Color.RED.
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues values = new ContentValues();
		values.put(Contacts.Photo.PHOTO, png.toByteArray());
		// Stored under the contact's photo directory URI.
		resolver.insert(Uri.withAppendedPath(ContentUris.withAppendedId(
				Contacts.CONTENT_URI, contact), Contacts.Photo.CONTENT_DIRECTORY), values);
	}

	private static Bitmap picture(AdapterView<?> strip, int position) {
		ImageView photo = strip.getChildAt(position).findViewById(R.id.photoImageView);
		// Fails with a cast error if the row's picture isn't a BitmapDrawable.
		return ((BitmapDrawable) photo.getDrawable()).getBitmap();
	}

	private static AdapterView<?> strip(MainActivity activity) {
		return (AdapterView<?>) activity.findViewById(R.id.contactsHorizontalListView);
	}

	/**
	 * A finger tap, or two, on the strip's item at that position.
	 */
	private static void tap(View strip, int position, boolean twice) {
		View item = ((AdapterView<?>) strip).getChildAt(position);
		// The item's centre in the strip's own coordinates, since the events go to the strip.
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < (twice ? 2 : 1); i++) {
			// A second tap starts 100 ms after the first, which is close enough to count as a
			// double tap.
			long down = time + i * 100;
			strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
		}
		// Advancing the main looper 500 ms lets any delayed single-tap handling fire before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
