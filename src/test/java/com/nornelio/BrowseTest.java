/*
 * Tests browsing end to end. Each test seeds the server's store, starts the app and reads the
 * waterfall grids under the home tabs fraghot, fragnew and fragatten. Taps on cards produce
 * intents; the tests check their extras, then build them into the details, full-screen photo,
 * restaurant and map screens. Loads run on background threads, so card, openFood and openShop wait
 * for content to appear before returning. The store keeps data from earlier tests, so cards are
 * found by their text; only the hot test compares positions, against the server's own hotFoods
 * order.
 */
package com.nornelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.nornelio.entity.FoodTemp;
import com.nornelio.server.Store;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.ui.FriendActivity;
import com.nornelio.ui.HomeNewActivity;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.Map;
import com.nornelio.ui.PictureViewActivity;
import com.nornelio.ui.RestaurantInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** J7-J14: the home tab's waterfalls, a food's details, its photo, restaurant, phone and map. */
public class BrowseTest extends AppTestBase {

	@Test
	public void newestWaterfallShowsTheCardsOpensThemAndLoadsTheNextPage() throws Exception {
		Store st = server.store();
		Store.User cook = st.addUser("browse.newest@example.com", "最新厨子", "secret1");
		// Eleven foods come from one cook. With the newest first and ten cards to a page, the
		// first one added lands on the second page.
		st.addFood(cook.id, "第一道菜", TestImages.png());
		for (int i = 2; i <= 10; i++)
			st.addFood(cook.id, "最新菜" + i, TestImages.png());
		Store.Food top = st.addFood(cook.id, "招牌双拼", TestImages.png(), TestImages.png());
		// Shop 1 gives the card its restaurant line, and the single like below gives it a like
		// count of 1.
		top.shopId = 1;
		st.like(st.addUser("browse.newestfan@example.com", "最新粉丝", "secret1").id, top.id);

		MainTabActivity main = startApp();
		View tab = main.findViewById(R.id.fraghot);
		View card = card(tab, "招牌双拼");
		// The order is the photo count, title, like label and count, comment label and count,
		// restaurant, author, then the post time in the form that time() produces.
		assertEquals("2张\n招牌双拼\n喜欢 \n1\n评论 \n0\n餐厅：\n老四川\n最新厨子\n" + time(top.postTime) + "\n",
				texts(card));
		ImageView photo = (ImageView) card.findViewById(R.id.news_pic);
		// A width of 40 is the width of TestImages.png (the file test below asserts the same), so
		// this waits for the real decoded photo and not a placeholder.
		waitFor("the card's photo", () -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40);

		click(photo);
		Intent food = nextStarted(main);
		assertEquals(CuisineSeeActivity.class.getName(), food.getComponent().getClassName());
		// The card's photo carries the food, author and shop ids that the details screen needs.
		assertEquals(top.id, food.getIntExtra("foodid", 0));
		assertEquals(cook.id, food.getIntExtra("userid", 0));
		assertEquals(1, food.getIntExtra("shopid", 0));
		click(card.findViewById(R.id.user_conn));
		Intent friend = nextStarted(main);
		assertEquals(FriendActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(cook.id, friend.getIntExtra("userid", 0));

		// The first-added food is absent before scrolling; scrolling to the end must fetch the
		// second page.
		assertFalse(texts(tab).contains("第一道菜"));
		scrollToEnd(tab);
		waitFor("the second page", () -> texts(tab).contains("第一道菜"));
	}

	@Test
	public void hotWaterfallPagesThroughTheHotListAndOpensItsFoods() throws Exception {
		// The viewer is logged in before the app starts.
		loggedIn("热门看客");
		Store.User cook = server.store().addUser("browse.hot@example.com", "热门厨子", "secret1");
		for (int i = 1; i <= 11; i++)
			server.store().addFood(cook.id, "热门菜" + i, TestImages.png());
		// The expected order comes from the server, which also ranks foods left by earlier tests;
		// two pages hold at most 20 foods.
		List<Store.Food> hot = server.store().hotFoods();
		List<Integer> ids = new ArrayList<Integer>();
		for (Store.Food f : hot.subList(0, Math.min(20, hot.size())))
			ids.add(f.id);

		MainTabActivity main = startApp();
		View tab = main.findViewById(R.id.fragnew);
		// The grid is read through the adapter's list on the static HomeNewActivity instance, one
		// id per loaded food.
		waitFor("the first page", () -> shownIds().size() == 10);
		assertEquals(ids.subList(0, 10), shownIds());
		scrollToEnd(tab);
		waitFor("the second page", () -> shownIds().size() > 10);
		assertEquals(ids, shownIds());

		// Child 10 is the first card of the second page, which assumes grid children follow
		// adapter order one to one.
		View card = ((ViewGroup) tab.findViewById(R.id.staggeredGridView1)).getChildAt(10);
		assertTrue(texts(card).contains(server.store().user(hot.get(10).userId).nickName));
		click(card.findViewById(R.id.news_pic));
		assertEquals(hot.get(10).id, nextStarted(main).getIntExtra("foodid", 0));
	}

	@Test
	public void followedFeedShowsOnlyFollowedUsersPageByPage() {
		Store st = server.store();
		// The viewer is new and follows only cook, so the feed must hold exactly cook's eleven
		// foods and never the other user's.
		Store.User me = loggedIn("关注看客");
		Store.User cook = st.addUser("browse.followed@example.com", "被关注的厨子", "secret1");
		Store.User other = st.addUser("browse.notfollowed@example.com", "路人厨子", "secret1");
		st.follow(me.id, cook.id);
		st.addFood(cook.id, "关注第一道", TestImages.png());
		for (int i = 2; i <= 11; i++)
			st.addFood(cook.id, "关注菜" + i, TestImages.png());
		st.addFood(other.id, "路人的菜", TestImages.png());

		MainTabActivity main = startApp();
		// Shows the following tab; its button is visible only when logged in.
		main.findViewById(R.id.btn_atten).performClick();
		View tab = main.findViewById(R.id.fragatten);
		// The newest followed food is on the first page; the first-added one needs the scroll
		// below.
		card(tab, "关注菜11");
		scrollToEnd(tab);
		waitFor("the second page", () -> texts(tab).contains("关注第一道"));
		// Eleven cards means both pages loaded and nothing else was mixed in.
		assertEquals(11, ((ViewGroup) tab.findViewById(R.id.staggeredGridView1)).getChildCount());
		assertFalse(texts(tab).contains("路人的菜"));
	}

	@Test
	public void foodDetailsShowPhotosContentTagsAuthorShopAndCounts() throws Exception {
		Store st = server.store();
		Store.User cook = st.addUser("browse.details@example.com", "川妹子", "secret1");
		// These profile fields make up the info line below: the city without its space, birth year
		// 1987 as the 85后 group, the constellation code as its sign, and "f" as the gender word.
		cook.gender = "f";
		cook.city = "四川 成都";
		cook.birthday = "1987-03-02 00:00:00";
		cook.constellation = "pis";
		// The bold tags are expected to be stripped from the shown content.
		Store.Food f = st.addFood(cook.id, "<b>周末</b>去吃了水煮鱼", TestImages.png(), TestImages.png());
		f.feeling = 1;
		f.price = 60;
		f.shopId = 1;
		f.tags.add("川菜");
		f.tags.add("辣");
		// Only the first photo gets a description, price and feeling, so the second photo's info
		// row stays hidden.
		f.photos.get(0).description = "水煮鱼";
		f.photos.get(0).price = 48;
		f.photos.get(0).feeling = 1;
		st.like(st.addUser("browse.detailsfan@example.com", "详情粉丝", "secret1").id, f.id);

		CuisineSeeActivity see = openFood(startApp(), R.id.fraghot, "去吃了水煮鱼");
		waitFor("the author", () -> text(see, R.id.text_suisine_info).length() > 0);
		waitFor("the shop", () -> text(see, R.id.shopname).length() > 0);
		assertEquals("川妹子", text(see, R.id.text_suisine_name));
		assertEquals("来自四川成都 85后双鱼座 女生", text(see, R.id.text_suisine_info));
		assertEquals("周末去吃了水煮鱼", text(see, R.id.food_content));
		assertEquals("人均消费  ￥60", text(see, R.id.food_price));
		assertEquals("老四川", text(see, R.id.shopname));
		// Counts from the one like above and no comments.
		assertEquals("1人", text(see, R.id.textView3));
		assertEquals("0条", text(see, R.id.textView4));
		assertEquals(time(f.postTime), text(see, R.id.food_time));
		ViewGroup photos = (ViewGroup) see.findViewById(R.id.share_read_list);
		// Each of the two photos gives two rows, the image and then its info, so child 1 is the
		// first photo's info and child 3 the second's.
		assertEquals(4, photos.getChildCount());
		assertEquals("水煮鱼 ￥48\n", texts(photos));
		ImageView feeling = (ImageView) ((ViewGroup) photos.getChildAt(1)).getChildAt(0);
		// Feeling 1 on a photo shows the mini icon, while the same value on the food shows the
		// larger icon below.
		assertEquals(R.drawable.happy_mini, shadowOf(feeling.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, ((ViewGroup) photos.getChildAt(3)).getChildAt(0).getVisibility());
		ImageView overall = (ImageView) see.findViewById(R.id.food_feel);
		assertEquals(R.drawable.happy_up, shadowOf(overall.getDrawable()).getCreatedFromResId());

		// Tags are joined with a trailing space after each one.
		assertEquals("川菜 辣 ", text(see, R.id.cuisine_note));
		// The toggle hides the tags and flips its label; a second tap restores both.
		click(see.findViewById(R.id.cuisine_note_gone));
		assertEquals(View.GONE, see.findViewById(R.id.cuisine_note).getVisibility());
		assertEquals("显示标签", text(see, R.id.note_txt));
		click(see.findViewById(R.id.cuisine_note_gone));
		assertEquals(View.VISIBLE, see.findViewById(R.id.cuisine_note).getVisibility());
		assertEquals("隐藏标签", text(see, R.id.note_txt));
	}

	@Test
	public void aPhotoOpensFullScreenFromItsUrlOrALocalFile() throws Exception {
		Store.User cook = server.store().addUser("browse.picture@example.com", "拍照的人", "secret1");
		Store.Food f = server.store().addFood(cook.id, "看大图", TestImages.png());
		CuisineSeeActivity see = openFood(startApp(), R.id.fraghot, "看大图");
		ViewGroup list = (ViewGroup) see.findViewById(R.id.share_read_list);
		waitFor("the photo", () -> list.getChildCount() > 0);
		ImageView photo = (ImageView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		// The image loader sets a TransitionDrawable when a downloaded photo fades in, so this
		// waits for the real image.
		waitFor("the photo's image", () -> photo.getDrawable() instanceof TransitionDrawable);
		click(photo);
		Intent open = nextStarted(see);
		assertEquals(PictureViewActivity.class.getName(), open.getComponent().getClassName());
		// The full-screen screen gets the photo's server URL as imgpath.
		assertEquals(server.store().imageUrl(f.photos.get(0).image), open.getStringExtra("imgpath"));
		PictureViewActivity view = Robolectric.buildActivity(PictureViewActivity.class, open).setup().get();
		ImageView full = (ImageView) view.findViewById(R.id.picture_view);
		waitFor("the full-screen photo", () -> full.getDrawable() instanceof TransitionDrawable);

		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(TestImages.png());
		}
		// With type 1, imgpath is read as a local file; the decode is checked at once below with
		// no wait, so it happens during setup.
		Intent local = new Intent(see, PictureViewActivity.class).putExtra("imgpath", file.getPath()).putExtra("type", 1);
		view = Robolectric.buildActivity(PictureViewActivity.class, local).setup().get();
		ImageView fromFile = (ImageView) view.findViewById(R.id.picture_view);
		assertEquals(40, ((BitmapDrawable) fromFile.getDrawable()).getBitmap().getWidth());
		file.delete();
	}

	/** Under the native graphics (as the start command draws), the cached file decodes too. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aReopenedFoodShowsItsPhotosFromTheCache() throws Exception {
		Store.User cook = server.store().addUser("browse.reopen@example.com", "回头客", "secret1");
		server.store().addFood(cook.id, "再看一遍", TestImages.png());
		MainTabActivity main = startApp();
		// The first open downloads the photo and the second must show it from the cache. Finishing
		// the screen each time makes every open a new screen.
		for (int open = 1; open <= 2; open++) {
			CuisineSeeActivity see = openFood(main, R.id.fraghot, "再看一遍");
			ViewGroup list = (ViewGroup) see.findViewById(R.id.share_read_list);
			waitFor("the photo", () -> list.getChildCount() > 0);
			ImageView photo = (ImageView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
			waitFor("the photo's image, open " + open, () -> photo.getDrawable() instanceof TransitionDrawable);
			see.finish();
		}
	}

	@Test
	public void restaurantShowsItsInformationDialsAndOpensTheMap() throws Exception {
		Store.User cook = server.store().addUser("browse.restaurant@example.com", "找餐厅的人", "secret1");
		// Shop 1 has a location and shop 4 has none, so only the first can open the map.
		server.store().addFood(cook.id, "老四川的菜", TestImages.png()).shopId = 1;
		server.store().addFood(cook.id, "胡同里的面", TestImages.png()).shopId = 4;
		MainTabActivity main = startApp();

		RestaurantInfoActivity info = openShop(openFood(main, R.id.fraghot, "老四川的菜"));
		assertEquals("老四川", text(info, R.id.reshopname));
		assertEquals("四川成都 锦里古街12号", text(info, R.id.readdress));
		assertEquals("028-85551234", text(info, R.id.bo_ipone_num));
		click(info.findViewById(R.id.restau_info_phone));
		Intent dial = nextStarted(info);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the number with its dash removed.
		assertEquals("tel:02885551234", dial.getDataString());

		click(info.findViewById(R.id.restau_info_add));
		Intent mapIntent = nextStarted(info);
		assertEquals(Map.class.getName(), mapIntent.getComponent().getClassName());
		Map map = Robolectric.buildActivity(Map.class, mapIntent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		GeoPoint marker = ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).getItem(0).getPoint();
		// E6 coordinates are millionths of a degree, so dividing by 1e6 gives degrees, checked to
		// within 1e-5.
		assertEquals(30.6466, marker.getLatitudeE6() / 1e6, 1e-5);
		assertEquals(104.0478, marker.getLongitudeE6() / 1e6, 1e-5);
		Point centre = mapView.getProjection().toPixels(marker, null);
		// The marker projects to the view's centre, so the map opens centred on the shop.
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), centre);

		RestaurantInfoActivity noMap = openShop(openFood(main, R.id.fraghot, "胡同里的面"));
		click(noMap.findViewById(R.id.restau_info_add));
		assertEquals("此餐厅没有定位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDeletedFoodClosesWithItsMessage() {
		Store.User cook = server.store().addUser("browse.deleted@example.com", "删了的人", "secret1");
		MainTabActivity main = startApp();
		// A food id no test adds, so the server answers that the share does not exist.
		Intent gone = new Intent(main, CuisineSeeActivity.class).putExtra("foodid", 987654).putExtra("userid", cook.id);
		CuisineSeeActivity see = Robolectric.buildActivity(CuisineSeeActivity.class, gone).setup().get();
		waitFor("the screen to close", see::isFinishing);
		assertEquals("分享不存在", ShadowToast.getTextOfLatestToast());
	}

	/** The card of the waterfall under tab that shows the text, once it shows. */
	private static View card(View tab, String text) {
		ViewGroup grid = (ViewGroup) tab.findViewById(R.id.staggeredGridView1);
		// A one-slot array lets the lambda hand the found card back out.
		View[] found = new View[1];
		waitFor("the card " + text, () -> {
			for (int i = 0; i < grid.getChildCount(); i++)
				if (texts(grid.getChildAt(i)).contains(text))
					return (found[0] = grid.getChildAt(i)) != null;
			return false;
		});
		return found[0];
	}

	private static void scrollToEnd(View tab) {
		// Scrolling by the largest int reaches the bottom, which makes the grid load its next
		// page.
		tab.findViewById(R.id.staggeredGridView1).scrollTo(0, Integer.MAX_VALUE);
	}

	private static List<Integer> shownIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (FoodTemp f : HomeNewActivity.homeNewActivity.mAdapter.mInfos)
			ids.add(f.getId());
		return ids;
	}

	/** Taps the photo of the card showing text and opens the food's details. */
	private static CuisineSeeActivity openFood(MainTabActivity main, int tabId, String text) throws Exception {
		click(card(main.findViewById(tabId), text).findViewById(R.id.news_pic));
		Intent open = nextStarted(main);
		CuisineSeeActivity see = Robolectric.buildActivity(CuisineSeeActivity.class, open).setup().get();
		// A loaded food shows its comment count and post time, so the screen has its data once
		// both are non-empty.
		waitFor("the food", () -> text(see, R.id.textView4).length() > 0 && !text(see, R.id.food_time).isEmpty());
		return see;
	}

	/** Taps the restaurant row of the details once its name shows. */
	private static RestaurantInfoActivity openShop(CuisineSeeActivity see) throws Exception {
		waitFor("the shop", () -> text(see, R.id.shopname).length() > 0);
		click(see.findViewById(R.id.sellerinfo));
		return Robolectric.buildActivity(RestaurantInfoActivity.class, nextStarted(see)).setup().get();
	}



	private static String time(String postTime) throws Exception {
		// Turns the server's time into the shown form: dashes become slashes and the seconds are
		// dropped.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(postTime));
	}
}
