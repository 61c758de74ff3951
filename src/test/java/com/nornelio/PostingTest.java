/*
 * Drives the share composer end to end under Robolectric. Each test logs a user in, opens each
 * screen from the Intent the previous screen started, fills it in, and hands each finished
 * screen's result back to its parent. It then checks what the server's store recorded. The nested
 * Gallery provider is registered under the media store's authority before every test, so the app's
 * gallery and camera use rows held in memory, with image files in a temporary folder. The helpers
 * need a fixed order: take a screen's Intent with nextStarted right after the click that starts
 * it, and answer a child only once it is finishing. Uploads are followed through notification
 * ticker texts.
 */
package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.nornelio.entity.Food;
import com.nornelio.entity.FoodTemp;
import com.nornelio.entity.Photo;
import com.nornelio.entity.Shop;
import com.nornelio.server.Store;
import com.nornelio.service.UploadS;
import com.nornelio.ui.AddShopActivity;
import com.nornelio.ui.ChareActivity;
import com.nornelio.ui.CityShop;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.ui.GrmAddress_Activity;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.PhonePhoto;
import com.nornelio.ui.QueryShop;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * J35-J44: posting a share with photos, restaurant and tags; editing, deleting, drafts, retries.
 * The screen is tall enough for the composer's list to lay out its footer below the photo rows.
 */
@Config(qualifiers = "w360dp-h3000dp")
public class PostingTest extends AppTestBase {
	/**
	 * TemporaryFolder gives each test a fresh, empty folder and removes it afterwards, so photo
	 * files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set anew before each test; every helper that adds photos or reads a shot's file goes through
	 * this instance.
	 */
	private Gallery gallery;

	@Before
	public void phone() {
		// Registers the provider for MediaStore.AUTHORITY, so the app's content resolver calls on
		// media store URIs reach this Gallery; dir must be set before any add, because insert
		// builds file paths from it.
		gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		gallery.dir = tmp.getRoot();
	}

	@Test
	public void sharesGalleryPhotosWithCaptionFeelingPriceAndTags() throws Exception {
		Store.User me = loggedIn("晒图的人");
		gallery.add(TestImages.png());
		gallery.add(TestImages.png());
		ChareActivity chare = newShare(startApp());
		pick(chare, 2);
		ListView list = chare.findViewById(R.id.listv_share);
		// Two photos give three list children, one row each and one more, so a count of 3 means
		// both rows are laid out.
		waitFor("two photo rows", () -> list.getChildCount() == 3);
		EditText caption = list.getChildAt(0).findViewById(R.id.charename);
		caption.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		caption.setText("水煮鱼");
		click(list.getChildAt(0).findViewById(R.id.charemood));
		ShadowDialog.getLatestDialog().findViewById(R.id.feel_happy).performClick();
		// Rows are looked up again by position after this wait instead of reusing views fetched
		// before the dialog.
		waitFor("the rows again", () -> list.getChildCount() == 3);
		click(list.getChildAt(0).findViewById(R.id.charemoney));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_price)).setText("48");
		// The price dialog is confirmed after its field is set; the store later shows 48 as the
		// first photo's price.
		ShadowDialog.getLatestDialog().findViewById(R.id.price_price).performClick();
		type(chare, R.id.share_content, "周末和朋友吃的川菜");
		// The tags are typed with an ASCII comma and a full-width comma, and the stored list of
		// three shows both act as separators.
		type(chare, R.id.share_note, "川菜,辣，鱼");
		Store.Food f = submit(chare, me, "分享成功");
		assertEquals("周末和朋友吃的川菜", f.content);
		assertEquals(List.of("川菜", "辣", "鱼"), f.tags);
		assertEquals(2, f.photos.size());
		assertEquals("水煮鱼", f.photos.get(0).description);
		// Choosing the happy feeling is stored as feeling 1 on the first photo.
		assertEquals(1, f.photos.get(0).feeling);
		assertEquals(48, f.photos.get(0).price);
		// A new main screen is started, so its newest list is loaded after the share exists.
		View home = startApp().findViewById(R.id.fraghome);
		waitFor("the share in the newest list", () -> texts(home).contains("周末和朋友吃的川菜"));
		Activity page = openFood(home, f.id);
		// The page joins the first photo's caption and price, then puts the share's content on the
		// next line.
		waitFor("its page", () -> texts(page.getWindow().getDecorView()).contains("水煮鱼 ￥48\n周末和朋友吃的川菜"));
		assertTrue(texts(page.getWindow().getDecorView()).contains("川菜 辣 鱼"));
	}

	@Test
	public void galleryStopsAtTwentyPhotos() throws Exception {
		loggedIn("选图的人");
		// Twenty-one photos, one more than the limit, so the last click is the one refused.
		for (int i = 0; i < 21; i++)
			gallery.add(TestImages.png());
		ChareActivity chare = newShare(startApp());
		PhonePhoto phone = open(nextStarted(chare), PhonePhoto.class);
		GridView grid = phone.findViewById(R.id.hand_grid);
		waitFor("the gallery", () -> grid.getAdapter().getCount() == 21);
		for (int i = 0; i < 21; i++)
			grid.performItemClick(null, i, i);
		assertEquals("亲，图片已经20张了", ShadowToast.getTextOfLatestToast());
		// The refused item's map keeps its tag as the string false.
		assertEquals("false", ((Map<?, ?>) grid.getAdapter().getItem(20)).get("tag"));
	}

	@Test
	public void aGalleryOfThreeShowsThemAllAndRefusesAnotherAppsPick() throws Exception {
		loggedIn("三张图的人");
		for (int i = 0; i < 3; i++)
			gallery.add(TestImages.png());
		PhonePhoto phone = open(nextStarted(newShare(startApp())), PhonePhoto.class);
		GridView grid = phone.findViewById(R.id.hand_grid);
		waitFor("the three photos in the grid", () -> grid.getCount() == 3);
		click(phone.findViewById(R.id.wang_zhi));
		Intent pick = nextStarted(phone);
		// The pick result is a URI under an authority other than the media store's; the gallery
		// screen answers it with a toast and stays open.
		shadowOf(phone).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other.files/1")));
		assertEquals("图片不存在，是系统缓存", ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isFinishing());
	}

	@Test
	public void cameraShotWithARestaurantPickedByCityAndName() throws Exception {
		Store.User me = loggedIn("拍照分享的人");
		ChareActivity chare = newShare(startApp());
		// No photos are chosen here; the share's only photo comes from the camera below.
		pick(chare, 0);
		Intent shot = camera(chare);
		// A cancelled capture is answered first; the next assertion requires the store to hold no
		// row afterwards.
		shadowOf(chare).receiveResult(shot, Activity.RESULT_CANCELED, null);
		assertEquals(0, gallery.rows.size());
		shot = camera(chare);
		// The capture Intent's EXTRA_OUTPUT URI is resolved through Gallery.file to its DATA path,
		// and an image is written there before the OK result is delivered.
		Files.write(gallery.file(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).toPath(), TestImages.png());
		shadowOf(chare).receiveResult(shot, Activity.RESULT_OK, null);
		ListView list = chare.findViewById(R.id.listv_share);
		// One photo gives two list children: its row and one more.
		waitFor("the shot's row", () -> list.getChildCount() == 2);
		click(chare.findViewById(R.id.dining_addr_add));
		Intent where = nextStarted(chare);
		GrmAddress_Activity grm = open(where, GrmAddress_Activity.class);
		// city picks the city and returns the restaurant search's Intent that grm started.
		Intent search = city(grm, "成都");
		QueryShop query = open(search, QueryShop.class);
		type(query, R.id.shopQuery, "四川");
		// The search screen's onKeyDown returns false for a volume key, leaving it unhandled.
		assertFalse(query.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		ListView shops = query.findViewById(R.id.shopgroud);
		waitFor("the restaurant", () -> shops.getAdapter().getCount() == 1);
		// The same pause refine takes before choosing a row.
		Thread.sleep(520);
		shops.performItemClick(null, 0, 0);
		answer(grm, search, query);
		click(grm.findViewById(R.id.grmadd_feel_happy));
		type(grm, R.id.grmadd_price, "80");
		click(grm.findViewById(R.id.grmaddre_submit_btn));
		// Results flow back up in order: the search answers the address screen, then the address
		// screen answers the composer.
		answer(chare, where, grm);
		// The composer list shows city, restaurant name and the average price typed on the address
		// screen, each on its own line.
		assertTrue(texts(list).contains("四川 成都\n餐厅\n老四川\n人均\n80"));
		Store.Food f = submit(chare, me, "分享成功");
		// The share carries the id of the one restaurant found, and the feeling and price set on
		// the address screen rather than on a photo.
		assertEquals(1, f.shopId);
		assertEquals(80, f.price);
		assertEquals(1, f.feeling);
	}

	@Test
	public void newRestaurantTravelsWithTheShareAndIsFoundBySearch() throws Exception {
		Store.User me = loggedIn("开新店的人");
		gallery.add(TestImages.png());
		ChareActivity chare = newShare(startApp());
		pick(chare, 1);
		click(chare.findViewById(R.id.dining_addr));
		Intent where = nextStarted(chare);
		GrmAddress_Activity grm = open(where, GrmAddress_Activity.class);
		Intent search = city(grm, "杭州");
		QueryShop query = open(search, QueryShop.class);
		type(query, R.id.shopQuery, "巷口小馆");
		// The empty-result marker must be visible before adding; the add screen then opens with
		// the search text as its name.
		waitFor("no such restaurant", () -> query.findViewById(R.id.notshop).getVisibility() == View.VISIBLE);
		click(query.findViewById(R.id.add_shop));
		Intent adding = nextStarted(query);
		AddShopActivity add = open(adding, AddShopActivity.class);
		assertEquals("巷口小馆", ((EditText) add.findViewById(R.id.add_shop_name)).getText().toString());
		// Sixty-one characters, one past the sixty allowed for address and phone.
		String long61 = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一";
		// Each row is name, address, phone and the expected toast; each refusal leaves the add
		// screen open, so fill runs again on the same screen.
		String[][] refused = { { "", "", "", "餐厅名长度1-20个中文字" }, { "巷口 小馆", "", "", "餐厅名称只能包含字母，数字，中文，下划线" },
				{ "巷口小馆", long61, "", "餐厅地址最多60个中文字" }, { "巷口小馆", "", long61, "餐厅电话最多60个字符" } };
		for (String[] r : refused) {
			fill(add, r[0], r[1], r[2]);
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
		}
		// Valid values finish the add screen; its result goes to the search, and from there to the
		// address screen.
		fill(add, "巷口小馆", "河坊街8号", "0571-8888");
		answer(query, adding, add);
		answer(grm, search, query);
		// The address screen shows chrea_addshop once it holds the newly added restaurant.
		assertEquals(View.VISIBLE, grm.findViewById(R.id.chrea_addshop).getVisibility());
		click(grm.findViewById(R.id.grmaddre_submit_btn));
		answer(chare, where, grm);
		// The restaurant is looked up by the id the share stored, so it reached the server
		// together with the share; its cityId comes from the chosen city.
		Store.Shop shop = server.store().shop(submit(chare, me, "分享成功").shopId);
		assertEquals("巷口小馆 河坊街8号 0571-8888 330100", shop.shopName + " " + shop.address + " " + shop.contact + " " + shop.cityId);
		// The earlier search Intent is reused to open a fresh search, which finds the restaurant
		// by part of its name.
		QueryShop again = open(search, QueryShop.class);
		type(again, R.id.shopQuery, "小馆");
		waitFor("the new restaurant found", () -> texts(again.findViewById(R.id.shopgroud)).contains("巷口小馆"));
	}

	@Test
	public void refinedCityAndRestaurantSearchesNarrowTheirListsAndFillTheShare() throws Exception {
		loggedIn("细找餐厅的人");
		gallery.add(TestImages.png());
		ChareActivity chare = newShare(startApp());
		pick(chare, 1);
		click(chare.findViewById(R.id.dining_addr));
		Intent where = nextStarted(chare);
		GrmAddress_Activity grm = open(where, GrmAddress_Activity.class);
		click(grm.findViewById(R.id.grmadd_city));
		Intent toCities = nextStarted(grm);
		CityShop cities = open(toCities, CityShop.class);
		// The city list narrows from two rows to one as the query grows, and refine picks that
		// row.
		refine(cities, "广东", "广东 广州\n广东 深圳\n", "广东 深", "广东 深圳\n");
		answer(grm, toCities, cities);
		click(grm.findViewById(R.id.grmadd_city_shop));
		Intent search = nextStarted(grm);
		QueryShop query = open(search, QueryShop.class);
		refine(query, "粤香", "粤香茶餐厅\n粤香烧腊\n", "粤香烧", "粤香烧腊\n");
		answer(grm, search, query);
		click(grm.findViewById(R.id.grmaddre_submit_btn));
		answer(chare, where, grm);
		assertTrue(texts(chare.findViewById(R.id.listv_share)).contains("广东 深圳\n餐厅\n粤香烧腊"));
	}

	@Test
	public void syncBoxesShowTheBoundAccountsAndSendEachChange() throws Exception {
		Store.User me = loggedIn("同步的人");
		// Two accounts are bound in the store; the second has sync turned off before the composer
		// opens, so its box starts unchecked.
		server.store().bind(me.id, "SinaWeibo", "sync-sina", "", "", "");
		Store.Connect qzone = server.store().bind(me.id, "Qzone", "sync-qzone", "", "", "");
		qzone.sync = false;
		gallery.add(TestImages.png());
		ChareActivity chare = newShare(startApp());
		pick(chare, 1);
		waitFor("the bound accounts", () -> chare.findViewById(R.id.connect_show).getVisibility() == View.VISIBLE);
		CheckBox sina = chare.findViewById(R.id.btn_share_xinlan_client), qq = chare.findViewById(R.id.btn_share_qqzone_client);
		assertTrue(sina.isChecked() && sina.getVisibility() == View.VISIBLE);
		assertTrue(!qq.isChecked() && qq.getVisibility() == View.VISIBLE);
		// Kinds with no bound account keep their boxes hidden.
		assertEquals(View.GONE, chare.findViewById(R.id.btn_share_qqweibo_client).getVisibility());
		assertEquals(View.GONE, chare.findViewById(R.id.btn_share_douban_client).getVisibility());
		click(qq);
		// Clicking the box sends the change; the store's Connect object held here turns true when
		// the request arrives.
		waitFor("the change sent", () -> qzone.sync);
		// Both accounts with sync on are listed on the share, in the order they were bound.
		assertEquals(List.of("SinaWeibo", "Qzone"), submit(chare, me, "分享成功").syncSources);
	}

	@Test
	public void editsMyShareFromItsPageWithAnAddedPhoto() throws Exception {
		Store.User me = loggedIn("改分享的人");
		Store.Food f = server.store().addFood(me.id, "原来的描述", TestImages.png());
		// The existing photo's id is kept to check that it survives the edit at the head of the
		// list.
		String kept = f.photos.get(0).id;
		gallery.add(TestImages.png());
		ChareActivity edit = editScreen(f);
		assertEquals("原来的描述", ((EditText) edit.findViewById(R.id.share_content)).getText().toString());
		click(edit.findViewById(R.id.title_icon_right));
		// addpritur in the title menu starts the gallery, which pick then answers with one photo.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.addpritur));
		pick(edit, 1);
		type(edit, R.id.share_content, "改过的描述");
		type(edit, R.id.share_note, "改过");
		click(edit.findViewById(R.id.share_save_btn));
		waitFor("the edited notice", () -> notices().contains("修改成功"));
		assertEquals("改过的描述", f.content);
		assertEquals(List.of("改过"), f.tags);
		assertEquals(2, f.photos.size());
		assertEquals(kept, f.photos.get(0).id);
	}

	@Test
	public void deletesMyShareFromItsEditScreen() throws Exception {
		Store.User me = loggedIn("删分享的人");
		ChareActivity edit = editScreen(server.store().addFood(me.id, "要删掉的", TestImages.png()));
		click(edit.findViewById(R.id.title_icon_right));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.delshare));
		// Choosing delete finishes the screen at once; the store's removal is awaited separately.
		assertTrue(edit.isFinishing());
		waitFor("the share gone", () -> server.store().shareFoods(me.id).isEmpty());
	}

	@Test
	public void backKeepsADraftThatTheShareButtonOffersAgain() throws Exception {
		Store.User me = loggedIn("存草稿的人");
		gallery.add(TestImages.png());
		MainTabActivity main = startApp();
		click(main.findViewById(R.id.btn_share));
		// Built through a controller rather than open, so the screen can be paused, stopped and
		// destroyed after Back.
		ActivityController<ChareActivity> first = Robolectric.buildActivity(ChareActivity.class, nextStarted(main)).setup();
		pick(first.get(), 1);
		type(first.get(), R.id.share_content, "还没写完");
		type(first.get(), R.id.share_note, "草稿");
		// Back with content filled in closes the composer, and the next share button press offers
		// the draft.
		first.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(first.get().isFinishing());
		first.pause().stop().destroy();
		ChareActivity draft = newShare(main);
		// The share button now starts the composer with inttype 3, and the fields come back filled
		// from the draft.
		assertEquals(3, draft.getIntent().getIntExtra("inttype", 0));
		assertEquals("还没写完", ((EditText) draft.findViewById(R.id.share_content)).getText().toString());
		assertEquals("草稿", ((EditText) draft.findViewById(R.id.share_note)).getText().toString());
		Store.Food f = submit(draft, me, "分享成功");
		assertEquals("还没写完", f.content);
		// The draft kept its photo too: the share has the one photo picked before Back.
		assertEquals(1, f.photos.size());
	}

	@Test
	public void failedUploadIsRetriedFromItsNotification() throws Exception {
		Store.User me = loggedIn("断网的人");
		gallery.add(TestImages.png());
		ChareActivity chare = newShare(startApp());
		pick(chare, 1);
		// Pointing the API at an unused local port makes the upload fail; finally restores the
		// test server's address so the retry and later tests reach it.
		System.setProperty("api.server", "http://127.0.0.1:1");
		try {
			click(chare.findViewById(R.id.share_save_btn));
			waitFor("the failed notice", () -> notices().contains("分享中断"));
		} finally {
			System.setProperty("api.server", server.baseUrl());
		}
		Notification failed = null;
		// If several notifications have the failure ticker, the last one is kept.
		for (Notification n : shadowOf(notifications()).getAllNotifications())
			if ("分享中断".equals(n.tickerText))
				failed = n;
		Context app = RuntimeEnvironment.getApplication();
		// The notification's RemoteViews are inflated into a spare parent so that its layouts view
		// can be clicked, which starts the retry.
		failed.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.layouts).performClick();
		waitFor("the shared notice", () -> notices().contains("分享成功"));
		// Exactly one share exists after the failure and the retry.
		assertEquals(1, server.store().shareFoods(me.id).size());
	}

	@Test
	public void olderUploaderSharesWhenStartedWithTheSameExtras() throws Exception {
		Store.User me = loggedIn("老上传器");
		startApp();
		File file = tmp.newFile("old.jpg");
		Files.write(file.toPath(), TestImages.png());
		Photo photo = new Photo();
		photo.setDescription("老派");
		Food food = new Food();
		food.setPhotos(new ArrayList<Photo>(List.of(photo)));
		food.setShop(new Shop());
		food.setTags(new ArrayList<String>());
		food.setContent("旧的上传");
		// The upload service is started directly with the composer's extras: the food, the local
		// file paths, an empty list of kept photo ids and isupdate false.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), UploadS.class);
		start.putExtra("food", food);
		start.putStringArrayListExtra("file", new ArrayList<String>(List.of(file.getPath())));
		start.putStringArrayListExtra("photoid", new ArrayList<String>());
		start.putExtra("isupdate", false);
		// create, then startCommand with flags 0 and start id 1, runs the service as on a first
		// start.
		Robolectric.buildService(UploadS.class, start).create().startCommand(0, 1);
		waitFor("the shared notice", () -> notices().contains("分享成功"));
		// The description set on the Photo reaches the stored share.
		assertEquals("老派", server.store().shareFoods(me.id).get(0).photos.get(0).description);
	}

	@Test
	public void submitChecksShowTheirMessagesAndSendNothing() throws Exception {
		Store.User me = loggedIn("检查的人");
		gallery.add(TestImages.png());
		ChareActivity chare = newShare(startApp());
		// Confirming an empty gallery leaves the composer without photos, so save gives the photo
		// toast.
		pick(chare, 0);
		Button save = chare.findViewById(R.id.share_save_btn);
		click(save);
		assertEquals("请至少添加一张照片", ShadowToast.getTextOfLatestToast());
		click(chare.findViewById(R.id.title_icon_right));
		// delmore in the title menu starts the gallery again, which pick answers.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.delmore));
		pick(chare, 1);
		// Eleven tags, an eleven-character tag, and a character outside letters, digits, Chinese
		// and underscore each get their own toast.
		String[][] refused = { { "a,b,c,d,e,f,g,h,i,j,k", "标签不能超过10个" }, { "一二三四五六七八九十一", "每个标签不能超过10个字" },
				{ "好吃!", "标签只能包含中文、字母、数字和下划线" } };
		for (String[] r : refused) {
			type(chare, R.id.share_note, r[0]);
			click(save);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
			// A refused check keeps save enabled and the composer open, so the next case can run.
			assertTrue(save.isEnabled() && !chare.isFinishing());
		}
		assertTrue(server.store().shareFoods(me.id).isEmpty());
		// Ten tags, the first exactly ten characters long, sit on both limits and are accepted.
		type(chare, R.id.share_note, "一二三四五六七八九十,b,c,d,e,f,g,h,i,j");
		assertEquals(10, submit(chare, me, "分享成功").tags.size());
	}

	/** The main bar's share button: the composer it opens. */
	private static ChareActivity newShare(MainTabActivity main) throws InterruptedException {
		click(main.findViewById(R.id.btn_share));
		return open(nextStarted(main), ChareActivity.class);
	}

	/** The gallery that from opened: the n newest photos chosen and confirmed. */
	private static void pick(Activity from, int n) throws InterruptedException {
		// The gallery Intent is taken first, so from must have just started it.
		Intent intent = nextStarted(from);
		PhonePhoto phone = open(intent, PhonePhoto.class);
		GridView grid = phone.findViewById(R.id.hand_grid);
		// At least n items, since the gallery may hold more than are chosen; with n of 0 an empty
		// choice is confirmed.
		waitFor("the gallery", () -> grid.getAdapter().getCount() >= n);
		for (int i = 0; i < n; i++)
			grid.performItemClick(null, i, i);
		// The title button confirms; answer then requires the gallery to be finishing.
		click(phone.findViewById(R.id.title_icon_right));
		answer(from, intent, phone);
	}

	/** The title's menu, "拍照": the capture Intent, its output a new row of the media store. */
	private static Intent camera(ChareActivity chare) throws InterruptedException {
		click(chare.findViewById(R.id.title_icon_right));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.addmore));
		Intent shot = nextStarted(chare);
		// Fails unless the menu started an image capture.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		return shot;
	}

	/** The city chosen by name; then the restaurant search's Intent. */
	private static Intent city(GrmAddress_Activity grm, String name) throws InterruptedException {
		click(grm.findViewById(R.id.grmadd_city));
		Intent intent = nextStarted(grm);
		CityShop cities = open(intent, CityShop.class);
		type(cities, R.id.shopQuery, name);
		ListView list = cities.findViewById(R.id.shopgroud);
		// The typed name must narrow the city list to exactly one row, which is then chosen.
		waitFor("the city", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		answer(grm, intent, cities);
		click(grm.findViewById(R.id.grmadd_city_shop));
		// The Intent is returned unopened, so the caller can open the search and later answer grm
		// with it.
		return nextStarted(grm);
	}

	/**
	 * A search screen's box typed broad, then narrow, each once its list shows those rows; then
	 * its first row chosen, past the screens' double-tap guard.
	 */
	private static void refine(Activity screen, String broad, String broadRows, String narrow, String narrowRows)
			throws InterruptedException {
		ListView list = screen.findViewById(R.id.shopgroud);
		type(screen, R.id.shopQuery, broad);
		// The whole joined text is compared, so an extra or missing row keeps the wait from
		// ending.
		waitFor("the rows for " + broad, () -> texts(list).equals(broadRows));
		type(screen, R.id.shopQuery, narrow);
		waitFor("the rows for " + narrow, () -> texts(list).equals(narrowRows));
		Thread.sleep(520);
		list.performItemClick(null, 0, 0);
	}

	/**
	 * All three fields are typed, empty ones too, so a case never inherits text from the one
	 * before.
	 */
	private static void fill(AddShopActivity add, String name, String address, String phone) throws InterruptedException {
		type(add, R.id.add_shop_name, name);
		type(add, R.id.add_shop_address, address);
		type(add, R.id.add_shop_phone, phone);
		click(add.findViewById(R.id.btn_add_shop));
	}

	/** Submits, waits for the notice and answers the user's newest share. */
	private static Store.Food submit(ChareActivity chare, Store.User me, String notice) throws InterruptedException {
		click(chare.findViewById(R.id.share_save_btn));
		// The composer finishes straight after the click; the upload's outcome is then awaited
		// through its notification.
		assertTrue(chare.isFinishing());
		waitFor("the notice " + notice, () -> notices().contains(notice));
		return server.store().shareFoods(me.id).get(0);
	}

	/** The share's page opened from the newest list, then its menu's "编辑". */
	private static ChareActivity editScreen(Store.Food f) throws InterruptedException {
		View home = startApp().findViewById(R.id.fraghome);
		// The newest list must show the share's content before its picture is searched for.
		waitFor("the share in the newest list", () -> texts(home).contains(f.content));
		Activity page = openFood(home, f.id);
		waitFor("its page", () -> texts(page.getWindow().getDecorView()).contains(f.content));
		click(page.findViewById(R.id.title_icon_right));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.addmore));
		return open(nextStarted(page), ChareActivity.class);
	}

	/** The food's page, opened from its picture in the list under root. */
	private static Activity openFood(View root, int foodId) throws InterruptedException {
		// The picture is found by tag rather than position: the news_pic view whose FoodTemp tag
		// has this id.
		View pic = find(root, v -> v.getId() == R.id.news_pic && v.getTag() instanceof FoodTemp
				&& ((FoodTemp) v.getTag()).getId() == foodId);
		click(pic);
		// The page's Intent is read from the activity that holds the picture.
		return open(nextStarted((Activity) pic.getContext()), CuisineSeeActivity.class);
	}

	/**
	 * Depth-first, each view before its children, returning the first match, or null when nothing
	 * under v matches.
	 */
	private static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), p);
			if (r != null)
				return r;
		}
		return null;
	}



	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Fails if the Intent names another class, before the screen is built and brought up with
		// setup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result that child set back to parent, which started it with intent. */
	private static void answer(Activity parent, Intent intent, Activity child) {
		// The child must have finished; receiveResult then passes its result code and Intent as
		// the answer to the request the parent started.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The ticker texts of the notifications shown. */
	private static String notices() {
		// Each ticker text is followed by a newline; callers test with contains, so a ticker can
		// match anywhere in the list.
		StringBuilder out = new StringBuilder();
		for (Notification n : shadowOf(notifications()).getAllNotifications())
			out.append(n.tickerText).append('\n');
		return out.toString();
	}

	/** The phone's media store: its rows, the files of which are under a temporary folder. */
	public static class Gallery extends ContentProvider {
		/**
		 * Rows in insertion order; insert gives each an increasing _ID, a DATA path under dir and
		 * the Camera bucket.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();
		/**
		 * Set by the test before any insert; file paths are built from it.
		 */
		File dir;

		/** The file of that row. */
		File file(Uri uri) {
			// Only the DATA column is requested; the row must exist, because the cursor is read at
			// its first position.
			Cursor c = query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			return new File(c.getString(0));
		}

		/** A photo in the Camera folder. */
		Uri add(byte[] image) throws Exception {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			// insert appends, so the last row is the one just made, and its DATA path is where the
			// bytes go.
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
			// Ids continue from the last row: with rows 1 and 2 present, the next id is 3 and its
			// file is IMG_3.jpg.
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
				// For the collection URI, every row matches when there are no selection args;
				// otherwise args[0] must equal the MIME type and args[1] the bucket. Any other URI
				// matches only the row whose _ID is the URI's id.
				if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
						? args != null && !(args[0].equals(row.getAsString(MediaStore.Images.Media.MIME_TYPE))
								&& args[1].equals(row.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)))
						: ContentUris.parseId(uri) != row.getAsLong(MediaStore.Images.Media._ID))
					continue;
				// Columns follow projection; a name the row lacks gives null.
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				c.addRow(values);
			}
			return c;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Removes the row whose _ID equals the URI's id and reports 1, or 0 when no row does.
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
