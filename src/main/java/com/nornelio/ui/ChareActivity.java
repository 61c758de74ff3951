/*
 * Runs a screen for composing, editing or resuming a draft of a shared food post: a photo list
 * with a description, feeling and price per photo, plus an optional restaurant, tags, body text
 * and sync targets. onCreate reads the launch mode from the Intent (1 new post from a capture or
 * the gallery, 2 edit an existing Food, 3 restore a draft) and starts a Binds thread for connected
 * accounts where needed. initialize then fills the ListView adapter and the footer editors to
 * match the mode. Each photo is an adapter data row, and the parallel lists photoFeelings,
 * photoPrices, Uploadfile and photoid hold per-row values, so they must stay aligned with those
 * rows through every add and delete. The save button packs everything into a Food and hands it to
 * an UploadThread. Other exits are governed by isSave, which makes onDestroy either write a JSON
 * draft or clear the stored one, and background runnables report back to the UI thread through
 * mHandler.
 */
package com.nornelio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.adapter.ChareAdapter;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.ConnectBiz;
import com.nornelio.biz.FoodBiz;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.biz.UserBiz;
import com.nornelio.entity.Connect;
import com.nornelio.entity.ConnectListData;
import com.nornelio.entity.Food;
import com.nornelio.entity.Photo;
import com.nornelio.entity.SaveFood;
import com.nornelio.entity.Shop;
import com.nornelio.service.UploadThread;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.JsonUtil;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.OnclickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * onClick serves the title icons, the footer editors and the buttons of every popup menu, all of
 * which pass this activity as listener; onTouch is attached to the list and its footer so that
 * touching them hides the keyboard.
 */
public class ChareActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	
	/**
	 * Set to the newest instance in onCreate; the content TextWatcher uses it as the Toast
	 * context.
	 */
	public static ChareActivity activity = null;
	/**
	 * Request codes for startActivityForResult: the restaurant picker, the in-app gallery and the
	 * camera. onActivityResult dispatches on these values.
	 */
	private static final int GRMADDRESS = 3;
	private static final int ALLPHOTO = 5;
	private static final int PHOTOGRA = 7;
	Animation animation;
	private ListView chareList;
	EditText charename;	
	TextView title_icon_left;	
	TextView title_icon_right;
	Uri imagUri = null;
	EditText chare_city;
	EditText chare_shop;
	EditText chare_price;
	ImageView chare_feel_happy;
	ImageView chare_feel_ganeral;
	ImageView chare_feel_sad;
	/**
	 * Only read in mode 1: true means photogFile already holds a captured image to show as the
	 * first row; false opens the gallery at once instead.
	 */
	boolean IsPhotoGr = false;
	CheckBox btn_share_qqzone_client;
	CheckBox btn_share_qqweibo_client;
	CheckBox btn_share_xinlan_client;
	CheckBox btn_share_douban_client;
	View connect_show;
	View dining_addr_add;
	View grund_have_add;
	CheckBox dining_addr;
	/**
	 * Local path and media id of the image captured before launch in mode 1; they become the first
	 * "file" row and the first Uploadfile entry.
	 */
	String photogFile = "";
	String photogid = "";
	/**
	 * Replaced by the Binds reply in mHandler; the four sync checkbox listeners look up the
	 * connection id for their source in this list.
	 */
	ConnectListData resultConnectListData = new ConnectListData();
	/**
	 * True when the post already exists on the server (edit mode, or a draft of a post with a
	 * non-zero id); it selects the update branch of the save button, which sends no sync sources.
	 */
	boolean isupdate = false;
	ChareAdapter adapter = null;
	EditText share_content;
	EditText share_note;
	Button share_save_btn;
	private ImageView edt_restaurant;
	Dialog dialog = null;
    int uploadnum=0;
	/**
	 * Static, so it keeps the most recently started upload task reachable after this activity has
	 * finished.
	 */
	static UploadThread defaultTask;
	/**
	 * Draft id passed in mode 3; it is copied into the Food on every save and into the stored
	 * draft.
	 */
	String draftid = "";
  	/**
  	 * filenames and fileid are the parallel lists returned by the gallery. Uploadfile holds one
  	 * local path per "file" row in row order, so its k-th entry belongs to the k-th "file" row
  	 * counted from the top.
  	 */
  	ArrayList<String> filenames = null;
  	ArrayList<String> fileid = null;
  	ArrayList<String> Uploadfile = null;
  	/**
  	 * Holds the loaded Food's photos in modes 2 and 3, and is cleared and rebuilt from the adapter
  	 * rows at every save.
  	 */
  	List<Photo> photos = new ArrayList<Photo>();
 	/**
 	 * Indexed by adapter row position, with 0 meaning no feeling or no price for that row.
 	 */
 	List<Integer> photoFeelings = new ArrayList<Integer>();
 	List<Integer> photoPrices = new ArrayList<Integer>();
	/**
	 * imageSize is the number of pre-filled feeling and price slots; imageNewSize tracks the
	 * current photo count, which the add paths compare against 20 and openGallery passes on.
	 */
	int imageSize = 20;
	int imageNewSize = 0;
	Food food = new Food();
	Shop shop = new Shop();
	List<String> tags = new ArrayList<String>();
	List<String> syncSource = new ArrayList<String>();
	ArrayList<String> photoid = new ArrayList<String>();
	/**
	 * Restaurant selection from the picker or the loaded Food; feelid 1, 2 and 3 match the happy,
	 * general and sad images.
	 */
	int cityid=0;
	int shopid =0;
	int feelid =0;
	int price =0;
	Thread thread=null;
	PreferenceBiz preferenceBiz = null;
	/**
	 * Launch mode, defaulting to 1 when the Intent has no "inttype" extra. feelnum is scratch
	 * space for the feeling dialog.
	 */
	int inttype = 1;
	int feelnum = 1;
	
    /**
     * Binds may be started before initialize creates the views it updates. This works because
     * mHandler runs on the main thread and cannot process the reply until onCreate has returned.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chare_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);	
		activity = this;
		Uploadfile = new ArrayList<String>();
		preferenceBiz = PreferenceBiz.getInstance();
		preferenceBiz.setContext(getApplicationContext());
		//获取传过来的值
		Intent foodIntent = getIntent();
		// Modes 2 and 3 expect a serialized Food under "food"; mode 3 also needs the "photoid" and
		// "file" lists and a "draftid".
		inttype = foodIntent.getIntExtra("inttype", 1);
		IsPhotoGr = foodIntent.getBooleanExtra("IsPhotoGr", false);
		if(inttype == 2 || inttype == 3){//编辑和草稿
			food = (Food)foodIntent.getSerializableExtra("food");
			if(inttype == 3){//草稿
				photoid = foodIntent.getStringArrayListExtra("photoid");
				Uploadfile = foodIntent.getStringArrayListExtra("file");
				draftid = foodIntent.getStringExtra("draftid");
				// A draft whose Food id is still 0 has never reached the server, so it behaves
				// like a new post and fetches bound accounts. Drafts of existing posts skip the
				// fetch, as edit mode does.
				if(food.getId()==0){//第一次发照片
					thread=null;
					Binds binds = new Binds();
					thread = new Thread(binds);
					thread.start();
				}
			}
		}
		// A new post always fetches the user's bound accounts so the sync checkboxes can be shown.
		if(inttype == 1){
			photogFile = foodIntent.getStringExtra("Uploadfile");
			photogid = foodIntent.getStringExtra("pathid");
			thread=null;
			Binds binds = new Binds();
			thread = new Thread(binds);
			thread.start();
		}
		//初始化表情和价钱集合
		for(int i = 0; i<imageSize;i++){
			// These 20 zero slots must exist before initialize runs, because the edit and draft
			// branches there write with set(i, ...), which needs the index to exist already.
			photoFeelings.add(i, 0);
			photoPrices.add(i, 0);
		}
		initialize();
		
	}
	
	/**
	 * 首页监听
	 */
	public void onHome(){
		// Clearing isSave makes onDestroy erase the stored draft instead of writing the current
		// state.
		isSave = false;
		finish();
	}
	
	/**
	 * 分享列表动画
	 * @return
	 */
	private LayoutAnimationController getListAnim(){
		// Each list row fades in over 300 ms while sliding down from one row-height above over 500
		// ms. The 0.5 delay starts each following row half an animation length after the previous
		// one.
		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0f,1f);
		alpha.setDuration(300);
		animSet.addAnimation(alpha);
		TranslateAnimation tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		tran.setDuration(500);
		animSet.addAnimation(tran);
		return new LayoutAnimationController(animSet, 0.5f);
	}
	
    /**
     * The footer holds the restaurant, price, feeling, content, tag and sync controls; adding it
     * as a list footer makes it scroll below the photo rows. After the controls are wired, the
     * last part fills rows and fields according to inttype.
     */
    public void initialize(){
    	
		View foot =this.getLayoutInflater().inflate(R.layout.chare_foodt, null);
		foot.setOnTouchListener(this);
		
		TextView textView = (TextView)findViewById(R.id.titletext);
		textView.setText(getResources().getString(R.string.chare_mei));
		title_icon_left = (TextView)findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.cencel);
		title_icon_right = (TextView)findViewById(R.id.title_icon_right);
		title_icon_right.setBackgroundResource(R.drawable.addimage_icon);
		// The tag selects the title-right menu in onClick: "false" gives the add-photo menu with a
		// cap check, while the edit branches set "true" for the menu that also offers delete.
		title_icon_right.setTag("false");
		title_icon_left.setOnClickListener(this);
		title_icon_right.setOnClickListener(this);
		chareList = (ListView)findViewById(R.id.listv_share);
		chareList.setOnTouchListener(this);
		chareList.setDivider(null);
		chareList.addFooterView(foot);
		adapter = new ChareAdapter(getApplicationContext(),this);
		chareList.setAdapter(adapter);
		edt_restaurant = (ImageView)foot.findViewById(R.id.edt_restaurant);
		edt_restaurant.setOnClickListener(this);
		View gourmetView = this.getLayoutInflater().inflate(R.layout.chare_gourmet, null);
		charename = (EditText)gourmetView.findViewById(R.id.charename);
		chare_city = (EditText)foot.findViewById(R.id.chare_city);
		chare_shop = (EditText)foot.findViewById(R.id.chare_shop);
		chare_price = (EditText)foot.findViewById(R.id.chare_price);
		connect_show = foot.findViewById(R.id.connect_show);
		chare_feel_happy = (ImageView)foot.findViewById(R.id.chare_feel_happy);
		chare_feel_ganeral = (ImageView)foot.findViewById(R.id.chare_feel_ganeral);
		chare_feel_sad = (ImageView)foot.findViewById(R.id.chare_feel_sad);
		share_content = (EditText)foot.findViewById(R.id.share_content);
		share_content.setOnClickListener(this);
		share_content.addTextChangedListener(new TextWatcher() {
            @Override  
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) { 
            }  
            @Override  
            public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) { 
            }  
            @Override  
            public void afterTextChanged(Editable arg0) {
            	// Reaching 200 characters only shows a warning Toast; the text is left as typed.
            	if((share_content.getText().toString()).length() >= 200){
            		Toast.makeText(activity, getResources().getString(R.string.chare_con_len), Toast.LENGTH_SHORT).show();
            		return;
            	}
            }  
        });	
		share_note = (EditText)foot.findViewById(R.id.share_note);
		share_note.setOnClickListener(this);
		share_save_btn = (Button)foot.findViewById(R.id.share_save_btn);
		share_save_btn.setOnClickListener(this);
		grund_have_add = foot.findViewById(R.id.grund_have_add);
		dining_addr = (CheckBox)foot.findViewById(R.id.dining_addr);
		dining_addr_add = foot.findViewById(R.id.dining_addr_add);
		// Opens the restaurant picker with the current shop, feelid and Food price; the choice
		// comes back through the GRMADDRESS branch of onActivityResult.
		dining_addr_add.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if(!OnclickUtil.isFastDoubleClick()){
					Intent intent = new Intent(getApplicationContext(),GrmAddress_Activity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("shop", shop);
					intent.putExtras(bundle);
					intent.putExtra("feelid", feelid);
					intent.putExtra("price", food.getPrice());
					startActivityForResult(intent, GRMADDRESS);
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				}
			}
		});
		dining_addr.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!OnclickUtil.isFastDoubleClick()){
					// Checking the box opens the picker and unchecks it again straight away. It
					// becomes checked only when onActivityResult receives a shop with both a city
					// name and a shop name. Unchecking hides the edit button and the address area,
					// and the save paths then send an empty Shop.
					if(dining_addr.isChecked()){
						Intent intent = new Intent(getApplicationContext(),GrmAddress_Activity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("shop", shop);
						intent.putExtras(bundle);
						intent.putExtra("feelid", feelid);
						intent.putExtra("price", food.getPrice());
						startActivityForResult(intent, GRMADDRESS);
						overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
						dining_addr.setChecked(false);
					}else{
						edt_restaurant.setVisibility(View.GONE);
						grund_have_add.setVisibility(View.GONE);
					}
				}
			}
			
		});
		chareList.setLayoutAnimation(getListAnim());
		btn_share_xinlan_client = (CheckBox)foot.findViewById(R.id.btn_share_xinlan_client);
		btn_share_qqzone_client = (CheckBox)foot.findViewById(R.id.btn_share_qqzone_client);
		btn_share_qqweibo_client = (CheckBox)foot.findViewById(R.id.btn_share_qqweibo_client);
		btn_share_douban_client = (CheckBox)foot.findViewById(R.id.btn_share_douban_client);
		// Each sync checkbox finds the connection whose source matches its service and starts a
		// SetSync thread with that connection's id and the new state. If the list holds no such
		// connection, nothing is sent.
		btn_share_xinlan_client.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (Connect data : resultConnectListData.getData()) {
					if(data.getSource().equals("SinaWeibo")){
						SetSync setsync = new SetSync(data.getId(),isChecked);
						Thread thread = new Thread(setsync);
						thread.start();
					}
				}
			}
		});
		btn_share_qqzone_client.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (Connect data : resultConnectListData.getData()) {
					if(data.getSource().equals("Qzone")){
						SetSync setsync = new SetSync(data.getId(),isChecked);
						Thread thread = new Thread(setsync);	
						thread.start();
					}
				}
			}
		});
		btn_share_qqweibo_client.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (Connect data : resultConnectListData.getData()) {
					if(data.getSource().equals("TxWeibo")){
						SetSync setsync = new SetSync(data.getId(),isChecked);
						Thread thread = new Thread(setsync);					
						thread.start();
					}
				}
			}
		});
		btn_share_douban_client.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (Connect data : resultConnectListData.getData()) {
					if(data.getSource().equals("Douban")){
						SetSync setsync = new SetSync(data.getId(),isChecked);
						Thread thread = new Thread(setsync);					
						thread.start();
					}
				}
			}
		});
		if(inttype == 1){//拍照进来
			// The capture becomes a "file" row with an empty description and zero feeling and
			// price, and its path is appended to Uploadfile at the same time so the two stay in
			// step.
			if(IsPhotoGr){//新拍
				Uploadfile.add(photogFile);
				adapter.getData(photogid,"","file", "0","0",photogFile);
				adapter.notifyDataSetChanged();
				imageNewSize = adapter.getCount();
			}else{
				openGallery(1);
			}
		}
		// Edit mode swaps the title icon to the delete-capable menu, relabels the save button and
		// hides the sync area, since the update branch sends no sync sources. Server photos load
		// as "path" rows, with their ids appended to photoid in row order.
		if(inttype == 2){//编辑
			//顶部
			title_icon_right.setBackgroundResource(R.drawable.more_btn_seletor);
			title_icon_right.setTag("true");
			share_save_btn.setText(getResources().getString(R.string.queren));
			connect_show.setVisibility(View.GONE);
			isupdate = true;
			photos = food.getPhotos();
			//照片		
			for(int i = 0;i<photos.size();i++){
				Photo photo = food.getPhotos().get(i);
				String img = photo.getPhoto();
				// Edit rows show the 100x100 image variant, and openPhoto swaps it back to IMG_S for
				// the full view.
				img = img.replace(ImageWidth.IMG_S, ImageWidth.IMG_100_100);
				adapter.getData(img,photo.getDescription(),"path",photo.getFeeling()+"",photo.getPrice()+"","");
				photoFeelings.set(i, photo.getFeeling());
				photoPrices.set(i, photo.getPrice());
				photoid.add(photo.getId());
			}
			imageNewSize = photos.size();
			updateAdapter();
			//店铺
			shop = food.getShop();
			// A null shop means the post has no restaurant. It is replaced by an empty Shop
			// because later code passes shop to the picker and into the Food.
			if(shop!=null){
				dining_addr.setChecked(true);
				grund_have_add.setVisibility(View.VISIBLE);
				chare_city.setText(shop.getCityName());
				chare_shop.setText(shop.getShopName());
				chare_feel_happy.setTag("false");
				chare_feel_ganeral.setTag("false");
				chare_feel_sad.setTag("false");	
				// A feeling of 1, 2 or 3 shows exactly one "up" image and marks its tag "true";
				// any other value leaves all three down and all three tags "false".
				if(food.getFeeling() == 1){
					chare_feel_happy.setImageResource(R.drawable.happy_up);
					chare_feel_ganeral.setImageResource(R.drawable.ganeral_down);
					chare_feel_sad.setImageResource(R.drawable.sad_down);
					chare_feel_happy.setTag("true");
				}else if(food.getFeeling() == 2){
					chare_feel_happy.setImageResource(R.drawable.happy_down);
					chare_feel_ganeral.setImageResource(R.drawable.ganeral_up);
					chare_feel_sad.setImageResource(R.drawable.sad_down);
					chare_feel_ganeral.setTag("true");
				}else if(food.getFeeling() == 3){
					chare_feel_happy.setImageResource(R.drawable.happy_down);
					chare_feel_ganeral.setImageResource(R.drawable.ganeral_down);
					chare_feel_sad.setImageResource(R.drawable.sad_up);
					chare_feel_sad.setTag("true");
				}
				chare_price.setText(food.getPrice()+"");
				cityid = shop.getCityId();
				shopid = shop.getId();
				feelid = food.getFeeling();
				edt_restaurant.setVisibility(View.VISIBLE);
			}else{
				shop = new Shop();
			}
			//标签
			String tag = "";
			// Tags are joined with the full-width comma, the same separator the save paths split
			// on. For example, ["a","b"] becomes "a，b" and splits back into the same two tags.
			for(int i=0; i<food.getTags().size(); i++){
				tag += food.getTags().get(i);
				if(i<food.getTags().size()-1){
					tag +="，";
				}
			}
			share_note.setText(tag);
			//描述
			CharSequence descriphtml = Html.fromHtml(food.getContent());
			// Html.fromHtml turns any markup in the stored content into styled text and decodes
			// entities before it is placed in the editor.
			share_content.setText(descriphtml);
		}
		if(inttype == 3){//草稿
			// A draft of an existing post gets the same title menu, button text and hidden sync
			// area as edit mode. A never-published draft keeps the add menu and the create branch.
			if(food.getId() != 0){//之前发过照片的状态
				//照片更多里面有 删除
				title_icon_right.setBackgroundResource(R.drawable.more_btn_seletor);
				title_icon_right.setTag("true");
				share_save_btn.setText(getResources().getString(R.string.queren));
				connect_show.setVisibility(View.GONE);
				isupdate = true;
			}else{
				isupdate = false;
			}
			int fileIndex=0;
			photos = food.getPhotos();
			for(int i = 0;i<photos.size();i++){
				Photo photo = food.getPhotos().get(i);
				String img = photo.getPhoto();
				// Draft rows keep their saved type, and non-file rows use the stored image string
				// as is, without the 100x100 swap used in edit mode.
				if(!"file".equals(photo.getType())){
					adapter.getData(img,photo.getDescription(),photo.getType(),photo.getFeeling()+"",photo.getPrice()+"","");
				}else{
					// Draft "file" photos take their local paths from Uploadfile in order, so
					// fileIndex advances only on "file" rows and must match the order the paths
					// were saved in.
					adapter.getData(img,photo.getDescription(),photo.getType(),photo.getFeeling()+"",photo.getPrice()+"",Uploadfile.get(fileIndex));
					fileIndex++;
				}
				photoFeelings.set(i, photo.getFeeling());
				photoPrices.set(i, photo.getPrice());
			}
			imageNewSize = photos.size();
			updateAdapter();
				shop = food.getShop();
				// Drafts test the shop id rather than null, because saveFood stores a fresh Shop
				// when no restaurant is chosen, so a draft always carries a shop object.
				if(shop.getId()!=0){
					dining_addr.setChecked(true);
					grund_have_add.setVisibility(View.VISIBLE);
					chare_city.setText(shop.getCityName());
					chare_shop.setText(shop.getShopName());
					chare_feel_happy.setTag("false");
					chare_feel_ganeral.setTag("false");
					chare_feel_sad.setTag("false");	
					if(food.getFeeling() == 1){
						chare_feel_happy.setImageResource(R.drawable.happy_up);
						chare_feel_ganeral.setImageResource(R.drawable.ganeral_down);
						chare_feel_sad.setImageResource(R.drawable.sad_down);
						chare_feel_happy.setTag("true");
					}else if(food.getFeeling() == 2){
						chare_feel_happy.setImageResource(R.drawable.happy_down);
						chare_feel_ganeral.setImageResource(R.drawable.ganeral_up);
						chare_feel_sad.setImageResource(R.drawable.sad_down);
						chare_feel_ganeral.setTag("true");
					}else if(food.getFeeling() == 3){
						chare_feel_happy.setImageResource(R.drawable.happy_down);
						chare_feel_ganeral.setImageResource(R.drawable.ganeral_down);
						chare_feel_sad.setImageResource(R.drawable.sad_up);
						chare_feel_sad.setTag("true");
					}
					chare_price.setText(food.getPrice()+"");
					cityid = shop.getCityId();
					shopid = shop.getId();
					feelid = food.getFeeling();
					edt_restaurant.setVisibility(View.VISIBLE);
				}else{
					shop = new Shop();
				}
				//标签
				String tag = "";
				for(int i=0; i<food.getTags().size(); i++){
					tag += food.getTags().get(i);
					if(i<food.getTags().size()-1){
						tag +="，";
					}
				}
				share_note.setText(tag);
				//描述
				CharSequence descriphtml = Html.fromHtml(food.getContent());
				share_content.setText(descriphtml);
		}
	}
	
    /**
     * 头像点击
     */
	public void openPhoto(int postion){
		// A "file" row's local path is found by counting the "file" rows above it. For rows [path,
		// file, path, file], position 3 counts one earlier file row and opens Uploadfile.get(1)
		// with type 1. Remote rows open the IMG_S variant with type 0.
		int type;
		String path;
		if(adapter.data.get(postion).get("type").equals("file")){
			type=1;
			int count = 0;
			for(int i = 0; i<postion;i++){
				if(adapter.data.get(i).get("type").equals("file")){
					count++;
				}
			}
			path = Uploadfile.get(count);
		}else{
			type=0;
			String img = adapter.data.get(postion).get("handimg");
			img = img.replace(ImageWidth.IMG_100_100, ImageWidth.IMG_S);
			path = img;
		}
		Intent intent = new Intent(getApplicationContext(),PictureViewActivity.class);
		intent.putExtra("imgpath", path);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
    public void showFeelingDialog(int postion){
		//加载表情
		View layout =this.getLayoutInflater().inflate(R.layout.feelings_dialog, null);
		// Only the row's current feeling is highlighted; a value of 0 leaves all three options in
		// their layout default.
		switch(photoFeelings.get(postion)){
			case 1:
				ImageView feel_happy = (ImageView)layout.findViewById(R.id.happy_feel);
				feel_happy.setBackgroundResource(R.drawable.happy_up);
				break;
			case 2:
				ImageView feel_caneral = (ImageView)layout.findViewById(R.id.caneral_feel);
				feel_caneral.setBackgroundResource(R.drawable.ganeral_up);
				break;
			case 3:
				ImageView feel_sad = (ImageView)layout.findViewById(R.id.sad_fell);
				feel_sad.setBackgroundResource(R.drawable.sad_up);
				break;
		}
		// Tapping the option that is already set clears it. If row 2 holds 1 and the user taps
		// happy, feelnum becomes 0, and both the row's "feel" value and photoFeelings[2] are set
		// to 0. Tapping a different option stores that option's number.
		layout.findViewById(R.id.feel_happy).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				feelnum = 1;
				if(photoFeelings.get(postion) == feelnum){
					feelnum = 0;
				}
				adapter.data.get(postion).put("feel",feelnum+"");
				adapter.notifyDataSetChanged();
				dialog.cancel();
				photoFeelings.set(postion, feelnum);
			}
		});
		layout.findViewById(R.id.feel_caneral).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				feelnum = 2;
				if(photoFeelings.get(postion) == feelnum){
					feelnum = 0;
				}
				adapter.data.get(postion).put("feel",feelnum+"");
				adapter.notifyDataSetChanged();
				dialog.cancel();
				photoFeelings.set(postion, feelnum);
			}
		});
		layout.findViewById(R.id.feel_sad).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				feelnum = 3;
				if(photoFeelings.get(postion) == feelnum){
					feelnum = 0;
				}
				adapter.data.get(postion).put("feel",feelnum+"");
				adapter.notifyDataSetChanged();
				dialog.cancel();
				photoFeelings.set(postion, feelnum);
			}
		});
		
		// The dialog field is shared by every popup on this screen; the listeners above cancel
		// whichever dialog is stored at tap time, which is this one while it is open.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(layout);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
    }
    
    /**
	 * 价钱点击
	 */
	public void showPriceDialog(int postion){
		//禁止焦点指定到下面
		share_content.setFocusable(false);
		// The content editor is made unfocusable while the dialog is open. A stored price is
		// pre-filled with the cursor at its end, while a price of 0 counts as unset and leaves the
		// field empty.
		View layout =this.getLayoutInflater().inflate(R.layout.price_dialog, null);
		final EditText editText =(EditText)layout.findViewById(R.id.edt_price);
		if(photoPrices.get(postion) != 0){
			editText.setText("" + photoPrices.get(postion));
			CharSequence text = editText.getText();
			if(text instanceof Spannable){ 
				Spannable spanText = (Spannable)text; 
				Selection.setSelection(spanText, text.length()); 
			} 
		}
		// Calling cancel() also fires the OnCancelListener below, so focus returns to the content
		// editor both after confirming and after tapping outside the dialog.
		layout.findViewById(R.id.price_price).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String priceText = editText.getText().toString();
				int pricenum=0;
				// An empty field stores price 0, which showPriceDialog later treats as unset.
				if(!priceText.equals("")){
					pricenum=Integer.parseInt(priceText);
				}
				adapter.data.get(postion).put("price",pricenum+"");
				adapter.notifyDataSetChanged();
				dialog.cancel();
				photoPrices.set(postion, pricenum);
			}
		});	
		dialog = new Dialog(this, R.style.dialog);
	 	dialog.setContentView(layout);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {	
			@Override
			public void onCancel(DialogInterface dialog) {
				//还原焦点指定
				share_content.setFocusable(true);
				share_content.setFocusableInTouchMode(true);
			}
		});
	 	dialog.show();
	 	dialog.setCanceledOnTouchOutside(true);
	}
	 
	/**
	 * 删除点击
	 */
	public void deletePhoto(final int positon,final TextView v){
		// The row itself is removed only when the animation ends, so all bookkeeping below runs
		// while the row is still in adapter.data at positon. This lets the count of earlier "file"
		// rows include the correct index. For rows [file, path, file], deleting position 2 counts
		// 1 and removes Uploadfile.get(1).
		animation=AnimationUtils.loadAnimation(((View)v.getParent()).getContext(), R.anim.item_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override	
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				adapter.del(positon);
				adapter.notifyDataSetChanged();
				animation.cancel();
				
			}
		});
		// Decremented at once, so the cap checks and an empty-list save attempt see the deletion
		// before the animation finishes.
		imageNewSize = imageNewSize-1;
		
		if(adapter.data.get(positon).get("type").equals("file")){
			int count = 0;
			for(int i = 0;i<positon;i++){
				if(adapter.data.get(i).get("type").equals("file")){
					count ++;
				}
			}
			Uploadfile.remove(count);
		}else{
			photoid.remove(positon);
		}
		// photoFeelings and photoPrices always hold imageSize (20) slots indexed by adapter row. Removing
		// one slot and appending a 0 keeps the length at 20 and shifts later rows' values down to
		// match the adapter after deletion.
		photoFeelings.remove(positon);
		photoFeelings.add(0);		
		photoPrices.remove(positon);
		photoPrices.add(0);
		//映射删除
		((View)v.getParent()).startAnimation(animation);
	}
	
    /**
     * 删除天添加的图片,我取消的
     */
	public void deleteCapturedPhoto(){
		// Removes the MediaStore row that takePhoto inserted at imagUri.
		this.getContentResolver().delete(imagUri, null, null);
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The camera result is handled before the data null check because, with EXTRA_OUTPUT, the
		// image is written to imagUri and the returned Intent may be null.
		if(requestCode == PHOTOGRA){
			if(resultCode == Activity.RESULT_OK){
				String[]proj = { Images.ImageColumns._ID,Images.ImageColumns.DATA};
				// The media id and file path are read back from the inserted row, giving the same
				// shape as gallery picks: the id is the row's image key and the path goes into
				// Uploadfile.
				Cursor cursor = this.getContentResolver().query(imagUri, proj, 
						null, null, null);
				cursor.moveToFirst();
				String pathid = cursor.getString(cursor.getColumnIndexOrThrow(Images.ImageColumns._ID));
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow(Images.ImageColumns.DATA));
				cursor.close();
				Uploadfile.add(filePath);
				adapter.getData(pathid,"","file","0","0",filePath);
				adapter.notifyDataSetChanged();
				imageNewSize = adapter.getCount();
				updateAdapter();
			}else{
				// A cancelled capture deletes the empty MediaStore row inserted by takePhoto.
				deleteCapturedPhoto();
			}
		}
    	
    	if(data != null){	
    		// The picker returns a shop, the price as a string, a feel value and city and shop
    		// ids. An empty price string leaves the Food price unchanged. A feel value outside 1
    		// to 3 leaves all faces down and feelid unchanged, while cityid and shopid are always
    		// overwritten, with 0 when they are missing.
    		if(requestCode == GRMADDRESS){
				shop = (Shop) data.getSerializableExtra("shop");
		    	if(shop.getCityName().equals("") || shop.getShopName().equals("")){
		    		dining_addr.setChecked(false);
		    		edt_restaurant.setVisibility(View.GONE);
		    	}
		    	else{
		    		grund_have_add.setVisibility(View.VISIBLE);
					dining_addr.setChecked(true);
					edt_restaurant.setVisibility(View.VISIBLE);
		    	}
		    	String price = data.getStringExtra("price");
		    	int feel = data.getIntExtra("feel", 0);
		    	chare_city.setText(shop.getCityName());
		    	chare_shop.setText(shop.getShopName());
		    	chare_price.setText(price);
		    	if(!price.equals("")){
		    	food.setPrice(Integer.parseInt(price));
		    	}
		    	chare_feel_happy.setTag("false");
				chare_feel_ganeral.setTag("false");
				chare_feel_sad.setTag("false");	
		    	if(feel == 1){
		    		chare_feel_happy.setImageResource(R.drawable.happy_up);
		    		chare_feel_ganeral.setImageResource(R.drawable.ganeral_down);
		    		chare_feel_sad.setImageResource(R.drawable.sad_down);
		    		chare_feel_happy.setTag("true");
		    		feelid = 1;
		    	}
		    	else if(feel == 2){
		    		chare_feel_happy.setImageResource(R.drawable.happy_down);
		    		chare_feel_ganeral.setImageResource(R.drawable.ganeral_up);
		    		chare_feel_sad.setImageResource(R.drawable.sad_down);
		    		chare_feel_ganeral.setTag("true");
		    		feelid = 2;
		    	}else if(feel == 3){
		    		chare_feel_happy.setImageResource(R.drawable.happy_down);
		    		chare_feel_ganeral.setImageResource(R.drawable.ganeral_down);
		    		chare_feel_sad.setImageResource(R.drawable.sad_up);
		    		chare_feel_sad.setTag("true");
		    		feelid = 3;
		    	}
		    	cityid = data.getIntExtra("cityid",0) ;
		    	shopid = data.getIntExtra("shopid",0) ;
			}
    		// The gallery returns a "bundle" holding the parallel lists "filename" and "fileid".
    		// Each pair becomes one "file" row appended in order, with the path added to
    		// Uploadfile. An empty selection changes nothing.
    		if(requestCode == ALLPHOTO){
    			uploadnum = 0;
    			Bundle bundle=data.getBundleExtra("bundle");
    			filenames = bundle.getStringArrayList("filename");
    			fileid=bundle.getStringArrayList("fileid");
    			if(filenames.size()>0){//添加图片
	    			for(int i=0;i<filenames.size();i++){
	    				Uploadfile.add(filenames.get(i));
	    				adapter.getData(fileid.get(i),"","file","0","0",filenames.get(i));
	    				adapter.notifyDataSetChanged();
	    			}
	    			updateAdapter();
	    			imageNewSize = adapter.getCount();
    			}
    		}
    	}
	}
	
    /**
     * 调用手机图片
     * @param actionh
     */
    public void openGallery(int actionh){
    	// actionh is 1 when mode 1 starts without a capture and 0 from the add menus; the current
    	// photo count is passed along with it.
    	Intent intent = new Intent(getApplicationContext(),PhonePhoto.class);
    	intent.putExtra("imageNewSize",imageNewSize);
    	intent.putExtra("actionh", actionh);
    	startActivityForResult(intent,ALLPHOTO);
		overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
    }
    
	@Override
	public void onClick(View v) {
		
		// Taps that isFastDoubleClick reports as repeats are ignored, which covers every button
		// handled here.
		if(!OnclickUtil.isFastDoubleClick()){
			switch(v.getId()){
			case R.id.title_icon_left:
				isSave = false;
				finish();
				overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
				break;
			case R.id.title_icon_right:
				// The edit menu opens without checking the cap, because its take and add buttons
				// check it themselves. The add menu is refused outright once 20 photos are
				// present.
				if(title_icon_right.getTag().toString().equals("true")){
					
					LayoutInflater inflater = this.getLayoutInflater();
					View layout = inflater.inflate(R.layout.more_more_activity_dialog, null);
					Button addphoto = (Button)layout.findViewById(R.id.addphoto);
					addphoto.setText("拍照");
					addphoto.setOnClickListener(this);
					Button addmore = (Button)layout.findViewById(R.id.addpritur);
					addmore.setText(getResources().getString(R.string.add_photo));
					addmore.setOnClickListener(this);
					Button delmore = (Button)layout.findViewById(R.id.delshare);
					delmore.setText(getResources().getString(R.string.del_chare));
					delmore.setOnClickListener(this);
					dialog = new Dialog(this, R.style.dialog);
					dialog.setContentView(layout);
					dialog.show();
					dialog.setCanceledOnTouchOutside(true);
					
				}else{
					if(imageNewSize>= 20){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.photos_num_che), Toast.LENGTH_SHORT).show();
						return;
					}	
					LayoutInflater inflater = this.getLayoutInflater();
					View layout = inflater.inflate(R.layout.more_activity_dialog, null);
					Button addphoto = (Button)layout.findViewById(R.id.addmore);
					addphoto.setText("拍照");
					addphoto.setOnClickListener(this);
					Button addmore = (Button)layout.findViewById(R.id.delmore);
					addmore.setText(getResources().getString(R.string.add_photo));
					addmore.setOnClickListener(this);
					dialog = new Dialog(this, R.style.dialog);
					dialog.setContentView(layout);
					dialog.show();
					dialog.setCanceledOnTouchOutside(true);
				}
				
				break;
			case R.id.share_content:
				// Storing the chosen editor in adapter.charename tells onTouch which keyboard to
				// hide; the list scrolls to adapter.all_item.
				chareList.setSelection(adapter.all_item);
				adapter.charename = share_content;
				share_content.setFocusable(true) ;
				share_content.requestFocus();
				break;
			case R.id.share_note:
				adapter.charename = share_note;
				share_note.requestFocus();
				chareList.setSelection(adapter.all_item);
				break;
			case R.id.edt_restaurant:
				Intent intent = new Intent(getApplicationContext(),GrmAddress_Activity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("shop", shop);
				intent.putExtra("feelid", feelid);
				intent.putExtra("price", food.getPrice());
				intent.putExtras(bundle);
				startActivityForResult(intent, GRMADDRESS);
				overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				break;
			case R.id.share_save_btn:
				// Saving requires a network connection, at least one photo and a non-empty login
				// token; with an empty token nothing happens.
				if(NetworkHelp.isNetworkAvailable(this)){	
					if(imageNewSize <= 0){//num
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.photo_num_che), Toast.LENGTH_SHORT).show();
						return;
					}
					if(!GlobalContext.user.getToKen().equals("")){//登陆
						if(isupdate){
								// Disabling the button blocks a second tap from starting another
								// upload. Every validation failure below enables it again before
								// returning.
								share_save_btn.setEnabled(false);	
									photos.clear();
								//照片
								for(int i=0;i<adapter.getCount();i++){
									String foodname = adapter.data.get(i).get("name");
									Photo photo = new Photo();
									photo.setDescription(foodname);
									photo.setPrice(photoPrices.get(i));
									photo.setFeeling(photoFeelings.get(i));
									photos.add(photo);
								}

								//标签
								tags.clear();
								String note = share_note.getText().toString();
								// Half-width commas are first turned into full-width ones, so
								// "a,b，c" splits into a, b and c. More than 10 pieces, or a
								// non-blank piece over 10 characters or containing anything but
								// ASCII letters, digits, underscore or CJK characters U+4E00 to
								// U+9FA5, rejects the whole save. Blank middle pieces count
								// towards the 10 but are skipped, and split drops trailing blanks.
								String tagFormat = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
								if(!note.trim().equals("")){
									//半角分号转为全角分号
									note = note.replace(",", "，");
									String tag[] = note.split("，");
									if(tag.length > 10){//tag num
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.note_num_che), Toast.LENGTH_SHORT).show();
										share_save_btn.setEnabled(true);
										return;
									}
									for(String t : tag){
										if(t.equals("") || t==null){
										}
										else {
											if(t.length() > 10){//tag len
												 Toast.makeText(getApplicationContext(), getResources().getString(R.string.note_len_che), Toast.LENGTH_SHORT).show();
												 share_save_btn.setEnabled(true);
												 return;
											}
											if(!t.matches(tagFormat)){//tag str
												Toast.makeText(getApplicationContext(), getResources().getString(R.string.note_str_che), Toast.LENGTH_SHORT).show();
												share_save_btn.setEnabled(true);
												return;
											}
											//加入集合中
											tags.add(t);
										}
									}
								}							
								//餐厅
								if(shop==null){
									shop=new Shop();
								}	
								//提交
								food.setDraftId(draftid);
								// The restaurant's feeling and price are taken only while the box
								// is checked, and an empty price field becomes 0. Otherwise an
								// empty Shop replaces the previous choice, so no restaurant is
								// sent.
								if(shop!=null && dining_addr.isChecked()){	
									food.setFeeling(feelid);
									if(!chare_price.getText().toString().trim().equals("")){
										food.setPrice(Integer.parseInt(chare_price.getText().toString()));
									}else{
										food.setPrice(0);
									}
								}else{
										shop = new Shop();
								}
								food.setPhotos(photos);
								food.setShop(shop);
								food.setTags(tags);
								food.setContent(share_content.getText().toString());
								
				        		Intent intentS = new Intent();
				        		Bundle bundle2 = new Bundle();
				    			bundle2.putSerializable("food", food);
				    			bundle2.putStringArrayList("file", Uploadfile);
				    			bundle2.putStringArrayList("photoid", photoid);
				    			bundle2.putBoolean("isupdate", true);
				    			bundle2.putInt("PhotoNum", 0);
				    			bundle2.putString("Draftid", "");
				    			intentS.putExtras(bundle2);
				   			   startService(intentS);
				   			   // The UploadThread receives the bundle and the current
				   			   // GlobalContext.notes value, which is then incremented so the next
				   			   // upload gets a different number. With isSave false, onDestroy
				   			   // clears the stored draft.
				   			   defaultTask =  new UploadThread(getApplicationContext(),intentS,GlobalContext.notes);
				   			   defaultTask.execute(new String[]{""});
				   			   GlobalContext.notes++;
				   			   isSave = false;
						    	finish();
								overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
						    	
						}else{		
							// Creating a new post follows the same steps as the update branch,
							// with the addition of the chosen sync sources and isupdate false in
							// the bundle.
							share_save_btn.setEnabled(false);
								//照片
								photos.clear();
								for(int i=0;i<adapter.getCount();i++){
									String foodname = adapter.data.get(i).get("name");
									Photo photo = new Photo();
									photo.setDescription(foodname);
									photo.setPrice(photoPrices.get(i));
									photo.setFeeling(photoFeelings.get(i));
									photos.add(photo);
								}
								//标签
								tags.clear();
								String note = share_note.getText().toString();
								String tagFormat = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
								if(!note.trim().equals("")){
									//半角分号转为全角分号
									note = note.replace(",", "，");
									String tag[] = note.split("，");
									if(tag.length > 10){//tag num
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.note_num_che), Toast.LENGTH_SHORT).show();
										share_save_btn.setEnabled(true);
										return;
									}
									for(String t : tag){
										if(t.equals("") || t==null){
										}
										else {
											if(t.length() > 10){//tag len
												 Toast.makeText(getApplicationContext(), getResources().getString(R.string.note_len_che), Toast.LENGTH_SHORT).show();
												 share_save_btn.setEnabled(true);
												 return;
											}
											if(!t.matches(tagFormat)){//tag str
												Toast.makeText(getApplicationContext(), getResources().getString(R.string.note_str_che), Toast.LENGTH_SHORT).show();
												share_save_btn.setEnabled(true);
												return;
											}
											//加入集合中
											tags.add(t);
										}
									}
								}							
								//授权
								syncSource.clear();
								// A source is sent only if its box is both visible, which mHandler
								// sets for a bound account, and checked.
								if(btn_share_xinlan_client.getVisibility()==View.VISIBLE && btn_share_xinlan_client.isChecked()){
									syncSource.add("SinaWeibo");
								}
								if(btn_share_qqweibo_client.getVisibility()==View.VISIBLE && btn_share_qqweibo_client.isChecked()){
									syncSource.add("TxWeibo");
								}
								if(btn_share_qqzone_client.getVisibility()==View.VISIBLE && btn_share_qqzone_client.isChecked()){
									syncSource.add("Qzone");
								}
								if(btn_share_douban_client.getVisibility()==View.VISIBLE && btn_share_douban_client.isChecked()){
									syncSource.add("Douban");
								}
								
								//提交
								food.setDraftId(draftid);
								if(shop!=null && dining_addr.isChecked()){	
									food.setFeeling(feelid);
									if(!chare_price.getText().toString().trim().equals("")){
										food.setPrice(Integer.parseInt(chare_price.getText().toString()));
									}else{
										food.setPrice(0);
									}
								}else{
									shop = new Shop();
								}

								food.setShop(shop);
								food.setPhotos(photos);
								food.setTags(tags);
								food.setContent(share_content.getText().toString());
								food.setSyncSources(syncSource);
								
				        		Intent intentS = new Intent();
				        		Bundle bundle2 = new Bundle();
				    			bundle2.putSerializable("food", food);
				    			bundle2.putStringArrayList("file", Uploadfile);
				    			bundle2.putStringArrayList("photoid", photoid);
				    			bundle2.putBoolean("isupdate", false);
				    			bundle2.putInt("PhotoNum", 0);
				    			bundle2.putString("Draftid", "");
				    			intentS.putExtras(bundle2);
				    			defaultTask =  new UploadThread(getApplicationContext(),intentS,GlobalContext.notes);
			    			    defaultTask.execute(new String[]{""});
			    			    GlobalContext.notes++;
				    			isSave = false;
						    	finish();
								overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
					    }
					}else{//未登录
						

					}
				}else{
					// Without a network, the NetworkErr screen opens and this activity stays open
					// with its current state.
					Intent intents = new Intent(this,NetworkErr.class);
					startActivity(intents);
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				}
				break;
			// The two menu layouts use different button ids for the same two actions: addmore and
			// addphoto take a photo, while delmore and addpritur open the gallery. The cap is
			// checked again here because the edit menu opens without it.
			case R.id.addmore://拍照
				dialog.cancel();
				if(imageNewSize>= 20){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.photos_num_che), Toast.LENGTH_SHORT).show();
					return;
				}
				takePhoto();	
				break;
			case R.id.delmore://添加照片
				dialog.cancel();
				if(imageNewSize>= 20){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.photos_num_che), Toast.LENGTH_SHORT).show();
					return;
				}
				openGallery(0);
				break;
			case R.id.addphoto://拍照
				dialog.cancel();
				if(imageNewSize>= 20){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.photos_num_che), Toast.LENGTH_SHORT).show();
					return;
				}
				takePhoto();	
				break;
			case R.id.addpritur://添加照片
				dialog.cancel();
				if(imageNewSize>= 20){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.photos_num_che), Toast.LENGTH_SHORT).show();
					return;
				}
				openGallery(0);
				break;
			case R.id.delshare://确认删除
				dialog.cancel();
				// The delete request runs on its own thread while the activity finishes at once
				// with isSave false, so the draft is cleared. The later what-1 message from
				// DelShare calls finish on an activity that is already finishing.
				thread=null;
				DelShare delShare = new DelShare(food.getId());
				thread = new Thread(delShare);
				thread.start();
				isSave = false;
				finish();
				overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
				break;
			}
		}
	}
	
	
	/**
	 * Deletes the post with the given id through FoodBiz off the main thread, then posts message 1
	 * so mHandler finishes the activity.
	 */
	public class DelShare implements Runnable{
		int foodid = 0;
		public DelShare(int foodid){
			this.foodid = foodid;
		}
		@Override
		public void run() {
			FoodBiz biz = new FoodBiz(ChareActivity.this);
			biz.FoodDelete(foodid);
			mHandler.obtainMessage(1, 1).sendToTarget();

		}
		
	}
	
	/**
	 * Sends one connection's sync flag through UserBiz.BindSync and only logs the reply's message;
	 * the checkbox is not changed whatever the result.
	 */
	public class SetSync implements Runnable{
		String connectId = "";
		boolean sync = false;
		public SetSync(String connectId, boolean sync){
			this.connectId = connectId;
			this.sync = sync;
		}
		@Override
		public void run() {
			UserBiz userBiz = new UserBiz(ChareActivity.this);
			Log.i("taa", userBiz.BindSync(connectId, sync).getMessage());
		}
		
	}
	
	/**
	 * Fetches the current user's bound accounts off the main thread and posts them as message 2. A
	 * null result posts nothing, so the sync area keeps its layout state.
	 */
	public class Binds implements Runnable{
		
		@Override
		public void run() {
			ConnectBiz biz = new ConnectBiz(ChareActivity.this);
			ConnectListData data=biz.ConnectBinds(GlobalContext.user.getUserId());
			if(data!=null){
				mHandler.obtainMessage(2, data).sendToTarget();
			}

		}
		
	}

	
    /**
     * 刷新adapter
     */
    public void updateAdapter(){
    	adapter.notifyDataSetChanged();
    }
    
	/**
	 * isSave starts true. Cancel, save, delete and home set it false, and back sets it true. Any
	 * other destruction therefore writes the draft as well, while a false value stores an empty
	 * string in its place.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(isSave){
			saveFood();
		}else{
			preferenceBiz.SetSaveFood("");
		}
		
	}
	
    boolean isSave = true;
	/**
	 * Back always keeps the draft before finishing.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is consumed by returning true and always finishes with isSave true; every other key
        // goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){//监控/拦截/屏蔽返回键  
        	thread = null;
        	isSave = true;
            finish();
        	overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    } 
    

	/**
	 * 床创建草稿json
	 */
	public void saveFood(){
		//照片
		photos.clear();
		// Unlike a submit, each saved photo keeps its image string and row type, so a draft can
		// later rebuild "file" and "path" rows. The draft bundles the Food with photoid,
		// Uploadfile and draftid, is serialized by JsonUtil and is stored through PreferenceBiz.
		for(int i=0; i<adapter.getCount(); i++){
			String foodname = adapter.data.get(i).get("name");
			Photo photo = new Photo();
			photo.setPhoto(adapter.data.get(i).get("handimg"));
			photo.setType(adapter.data.get(i).get("type"));
			photo.setDescription(foodname);
			photo.setPrice(photoPrices.get(i));
			photo.setFeeling(photoFeelings.get(i));
			photos.add(photo);
		}			
		//标签：只保留合法的标签
		tags.clear();
		String note = share_note.getText().toString();
		String tagFormat = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
		if(!note.trim().equals("")){
			//半角分号转为全角分号
			note = note.replace(",", "，");
			String tag[] = note.split("，");
			// Invalid tags are dropped silently instead of blocking. For example, "a，b c" keeps
			// "a" and drops "b c" because of the space, while more than 10 pieces drops every tag.
			if(tag.length <= 10){//tag num
				for(String t : tag){
					if(!t.equals("") && t!=null && t.length() <= 10 && t.matches(tagFormat)){
						//加入集合中
						tags.add(t);
					}
				}
			}
		}
		//授权
		syncSource.clear();
		if(btn_share_xinlan_client.getVisibility() == View.VISIBLE && btn_share_xinlan_client.isChecked()){
			syncSource.add("SinaWeibo");
		}
		if(btn_share_qqweibo_client.getVisibility() == View.VISIBLE && btn_share_qqweibo_client.isChecked()){
			syncSource.add("TxWeibo");
		}
		if(btn_share_qqzone_client.getVisibility() == View.VISIBLE && btn_share_qqzone_client.isChecked()){
			syncSource.add("Qzone");
		}
		if(btn_share_douban_client.getVisibility() == View.VISIBLE && btn_share_douban_client.isChecked()){
			syncSource.add("Douban");
		}	
		food.setDraftId(draftid);
		if(shop != null && dining_addr.isChecked()){	
			food.setFeeling(feelid);
			if(!chare_price.getText().toString().trim().equals("")){
				food.setPrice(Integer.parseInt(chare_price.getText().toString()));
			}else{
				food.setPrice(0);
			}
		}else{
			shop = new Shop();
		}	
		food.setShop(shop);
		food.setPhotos(photos);
		food.setTags(tags);
		food.setContent(share_content.getText().toString());
		food.setSyncSources(syncSource);		
		SaveFood draft = new SaveFood();
		draft.setFood(food);
		draft.setPhotoid(photoid);
		draft.setFile(Uploadfile);
		draft.setDraftid(draftid);
		String foodJson = JsonUtil.create(draft);
		preferenceBiz.SetSaveFood(foodJson);
	
	}
	
    /**
     * 去掉软键盘
     */
    public void hideKeyboard(EditText editText){
		  // The keyboard is hidden through the window token of the given editor, so it only works
		  // while that editor is attached.
		  InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// adapter.charename is the editor last chosen, as set in onClick for the content and tag
		// fields. Returning false lets the list keep scrolling and the footer keep handling the
		// touch.
		if(adapter.charename != null){
			this.hideKeyboard(adapter.charename);
		}
		return false;
	}
	
	
	
	
	//拍照
	public void  takePhoto(){
		// An empty MediaStore row is inserted first so the camera has a content URI to write into.
		// onActivityResult then reads its id and path, or deletes it when the capture is
		// cancelled. imagUri is overwritten on each call, so only one capture can be pending at a
		// time.
		ContentValues values = new ContentValues(3);
		values.put(Images.ImageColumns.DISPLAY_NAME, "yami");
		values.put(Images.ImageColumns.DESCRIPTION, "yami");
		values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
		imagUri = this.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);	
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imagUri);
		this.startActivityForResult(intent,PHOTOGRA);
	}
	
    /**
     * Created while the activity is constructed on the main thread, so messages from the worker
     * runnables are handled on the UI thread. Message 1 finishes the activity and message 2
     * carries the Binds result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	finish();
            	break;
            case 2:
            	resultConnectListData = (ConnectListData) msg.obj;
            	// The reply counts as success only when the status is 0 and the message equals the
            	// success string. Showing a source's box and calling setChecked(true) on it fires
            	// the listener set in initialize, which starts one SetSync(id, true) request for
            	// that connection.
            	if (resultConnectListData.getStatus() == 0
						&& resultConnectListData.getErrMsg().equals(getResources().getString(R.string.success))) {
            		if(resultConnectListData.getData()!=null){
            			connect_show.setVisibility(View.VISIBLE);
            		for (Connect data : resultConnectListData.getData()) {
						if(data.getSource().equals("SinaWeibo")){
							btn_share_xinlan_client.setVisibility(View.VISIBLE);
							if (data.isSync()) {
								btn_share_xinlan_client.setChecked(true);
							}else{
								btn_share_xinlan_client.setChecked(false);
							}
						}
						if(data.getSource().equals("TxWeibo")){
							btn_share_qqweibo_client.setVisibility(View.VISIBLE);
							if (data.isSync()) {
								btn_share_qqweibo_client.setChecked(true);
							}else{
								btn_share_qqweibo_client.setChecked(false);
							}
						}
						if(data.getSource().equals("Qzone")){
							btn_share_qqzone_client.setVisibility(View.VISIBLE);
							if (data.isSync()) {
								btn_share_qqzone_client.setChecked(true);
							}else{
								btn_share_qqzone_client.setChecked(false);
							}
						}
						if(data.getSource().equals("Douban")){
							btn_share_douban_client.setVisibility(View.VISIBLE);
							if (data.isSync()) {
								btn_share_douban_client.setChecked(true);
							}else{
								btn_share_douban_client.setChecked(false);
							}
						}
					}
            		}
				}else if(resultConnectListData.getStatus() == 20029&& resultConnectListData.getErrMsg().equals(getResources().getString(R.string.token_data))){
					// The one other reply the code handles is this status paired with the
					// token_data message, which calls onHome on the main tab activity. Any other
					// reply leaves the sync area untouched.
					GlobalContext.mainTabActivity.onHome();
				}
            	break;
            default:
            	break;
            }
        }
    };

}
