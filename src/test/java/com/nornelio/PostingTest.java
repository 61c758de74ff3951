package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.nornelio.entity.FoodTemp;
import com.nornelio.server.Store;
import com.nornelio.ui.ChareActivity;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.PhonePhoto;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J35-J44: posting a share with photos, restaurant and tags; editing, deleting, drafts, retries. */
@Config(qualifiers = "w360dp-h3000dp")
public class PostingTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Gallery gallery;

	@Before
	public void phone() {
		gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		gallery.dir = tmp.getRoot();
	}

	@Test
	public void sharesGalleryPhotosWithCaptionFeelingPriceAndTags() throws Exception {
		Store.User me = loggedIn("晒图的人");
		gallery.add(TestImages.png());
		gallery.add(TestImages.png());
		MainTabActivity main = startApp();
		tap(main.findViewById(R.id.btn_share));
		ChareActivity chare = open(nextStarted(main), ChareActivity.class);
		Intent pick = nextStarted(chare);
		PhonePhoto phone = open(pick, PhonePhoto.class);
		GridView grid = phone.findViewById(R.id.hand_grid);
		waitFor("the gallery", () -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		tap(phone.findViewById(R.id.title_icon_right));
		answer(chare, pick, phone);
		ListView list = chare.findViewById(R.id.listv_share);
		waitFor("two photo rows", () -> list.getChildCount() == 3);
		EditText caption = list.getChildAt(0).findViewById(R.id.charename);
		caption.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		caption.setText("水煮鱼");
		tap(list.getChildAt(0).findViewById(R.id.charemood));
		ShadowDialog.getLatestDialog().findViewById(R.id.feel_happy).performClick();
		waitFor("the rows again", () -> list.getChildCount() == 3);
		tap(list.getChildAt(0).findViewById(R.id.charemoney));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_price)).setText("48");
		ShadowDialog.getLatestDialog().findViewById(R.id.price_price).performClick();
		((EditText) chare.findViewById(R.id.share_content)).setText("周末和朋友吃的川菜");
		((EditText) chare.findViewById(R.id.share_note)).setText("川菜,辣，鱼");
		tap(chare.findViewById(R.id.share_save_btn));
		waitFor("the shared notice", () -> notices().contains("分享成功"));
		Store.Food f = server.store().shareFoods(me.id).get(0);
		assertEquals("周末和朋友吃的川菜", f.content);
		assertEquals(List.of("川菜", "辣", "鱼"), f.tags);
		assertEquals(2, f.photos.size());
		assertEquals("水煮鱼", f.photos.get(0).description);
		assertEquals(1, f.photos.get(0).feeling);
		assertEquals(48, f.photos.get(0).price);
		View home = startApp().findViewById(R.id.fraghome);
		waitFor("the share in the newest list", () -> texts(home).contains("周末和朋友吃的川菜"));
		Activity page = openFood(home, f.id);
		waitFor("its page", () -> texts(page.getWindow().getDecorView()).contains("水煮鱼"));
		System.out.println(texts(page.getWindow().getDecorView()));
	}

	/** The food's page, opened from its picture in the list under root. */
	private static Activity openFood(View root, int foodId) throws InterruptedException {
		View pic = find(root, v -> v.getId() == R.id.news_pic && v.getTag() instanceof FoodTemp
				&& ((FoodTemp) v.getTag()).getId() == foodId);
		tap(pic);
		return open(nextStarted((Activity) pic.getContext()), CuisineSeeActivity.class);
	}

	private static View find(View v, java.util.function.Predicate<View> p) {
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), p);
			if (r != null)
				return r;
		}
		return null;
	}

	/** The ticker texts of the notifications shown. */
	private static String notices() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		StringBuilder out = new StringBuilder();
		for (android.app.Notification n : shadowOf(nm).getAllNotifications())
			out.append(n.tickerText).append('\n');
		return out.toString();
	}

	private static void tap(View v) throws InterruptedException {
		Thread.sleep(520);
		assertTrue(v.performClick());
	}

	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result that child set back to parent, which started it with intent. */
	private static void answer(Activity parent, Intent intent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The phone's media store: its rows, the files of which are under a temporary folder. */
	public static class Gallery extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();
		File dir;

		/** A photo in the Camera folder. */
		Uri add(byte[] image) throws Exception {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			Files.write(new File(rows.get(rows.size() - 1).getAsString(MediaStore.Images.Media.DATA)).toPath(), image);
			return uri;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			long id = rows.isEmpty() ? 1 : rows.get(rows.size() - 1).getAsLong(MediaStore.Images.Media._ID) + 1;
			row.put(MediaStore.Images.Media._ID, id);
			row.put(MediaStore.Images.Media.DATA, new File(dir, "IMG_" + id + ".jpg").getPath());
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
			rows.add(row);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}

		/** One row by its uri, or the rows of that MIME type and bucket, oldest first. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
						? args != null && !(args[0].equals(row.getAsString(MediaStore.Images.Media.MIME_TYPE))
								&& args[1].equals(row.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)))
						: ContentUris.parseId(uri) != row.getAsLong(MediaStore.Images.Media._ID))
					continue;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				c.addRow(values);
			}
			return c;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return rows.removeIf(r -> r.getAsLong(MediaStore.Images.Media._ID) == ContentUris.parseId(uri)) ? 1 : 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
