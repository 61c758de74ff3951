/*
 * Persists the app's local state in one private SharedPreferences file named "yami": the logged-in
 * user's profile fields, an "init" flag, a few standalone strings, and per-slot draft data whose
 * keys are a field name followed by the slot number. Callers get the singleton through
 * getInstance, call setContext, and then use the setters and getters. Each setter opens the file
 * from the stored Context, writes through an Editor and commits; each getter reads one key with a
 * default. Save and getPreferences move a whole User in and out, while saveAvatar, saveCityid,
 * saveCity and saveMail update one profile field each.
 */
package com.nornelio.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.nornelio.entity.User;

/**
 * Singleton over the private "yami" preferences file. setContext must run before any other method,
 * since every method calls getSharedPreferences on the stored context.
 */
public class PreferenceBiz {
	/**
	 * Held for the process lifetime by the static singleton, so whatever Context is stored here
	 * stays reachable until it is replaced.
	 */
	Context context = null;
	/**
	 * Public and static, so other code can read or replace the instance directly without going
	 * through getInstance.
	 */
	public static PreferenceBiz biz = null;

	private PreferenceBiz() {
	}

	/**
	 * Creates the one shared instance lazily. Every caller gets the same object, so the context in
	 * use is whichever was passed to setContext last.
	 */
	public static PreferenceBiz getInstance() {
		if (biz == null) {
			biz = new PreferenceBiz();
		}
		return biz;
	}

	/**
	 * Replaces the Context used by every later read and write, so calling it again with a
	 * different Context affects all holders of the singleton.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Stores the flag under "init"; commit writes to storage synchronously before returning.
	 */
	public void init(boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("init", value);

		editor.commit();
	}

	/**
	 * Returns false when "init" has never been written.
	 */
	public boolean getinit() {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getBoolean("init", false);
	}

	/**
	 * Draft fields are keyed by name plus slot number, e.g. Food and slot 3 give "Food3". Each
	 * slot's values stay separate, so reads must use the same slot as the write.
	 */
	public void SaveFood(String Food, int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("Food" + slot, Food);
		editor.commit();
	}

	/**
	 * Stores the count under "PhotoNum" plus slot; getPhotoNum reads it back as 0 for a slot that
	 * was never written.
	 */
	public void PhotoNum(int PhotoNum, int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("PhotoNum" + slot, PhotoNum);
		editor.commit();
	}

	/**
	 * Draft id for the slot, read back by getDraftid, which returns an empty string when it is
	 * absent.
	 */
	public void Draftid(String Draftid, int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("Draftid" + slot, Draftid);
		editor.commit();
	}

	public void SavePhotoId(String PhotoId, int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("PhotoId" + slot, PhotoId);
		editor.commit();
	}

	/**
	 * The value under "Img" plus slot is read back by getFile, not by a getter named after Img.
	 */
	public void SaveImg(String Img, int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("Img" + slot, Img);
		editor.commit();
	}

	/**
	 * notes is stored as an int; getNotes defaults to 1, not 0, for a slot that was never saved.
	 */
	public void SaveNotes(int notes, int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("notes" + slot, notes);
		editor.commit();
	}

	/**
	 * Per-slot boolean read by getIsupdate, which yields false for an unsaved slot.
	 */
	public void Saveisupdate(boolean isupdate, int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("isupdate" + slot, isupdate);
		editor.commit();
	}

	public String getFood(int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getString("Food" + slot, "");
	}

	public String getPhotoId(int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getString("PhotoId" + slot, "");
	}

	/**
	 * Unlike the other string getters, this one defaults to null, so callers must handle a null
	 * value for an empty slot.
	 */
	public String getFile(int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getString("Img" + slot, null);
	}

	public boolean getIsupdate(int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getBoolean("isupdate" + slot, false);
	}

	public int getNotes(int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getInt("notes" + slot, 1);
	}

	public int getPhotoNum(int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getInt("PhotoNum" + slot, 0);
	}

	public String getDraftid(int slot) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getString("Draftid" + slot, "");
	}


	/**
	 * Only non-null fields are written, and email must also be non-empty. A skipped key keeps
	 * whatever was stored before, because the Editor changes only the keys it is given. For
	 * example, a User with only userId 7 set and receiveMail false overwrites those two keys and
	 * leaves the stored email, token, avatar, nickname and city in place. receiveMail is written
	 * on every call.
	 */
	public void Save(User user) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (user.getUserId() != null)
			editor.putInt("userId", user.getUserId());
		if (!"".equals(user.getEmail()) && user.getEmail() != null)
			editor.putString("email", user.getEmail());
		if (user.getToKen() != null)
			editor.putString("toKen", user.getToKen());
		if (user.getAvatar() != null)
			editor.putString("avatar", user.getAvatar());
		if (user.getNickName() != null)
			editor.putString("nickName", user.getNickName());
		if (user.getCityId() != null)
			editor.putInt("cityId", user.getCityId());
		if (user.getCity() != null)
			editor.putString("city", user.getCity());
		editor.putBoolean("receiveMail", user.isReceiveMail());
		editor.commit();
	}

	/**
	 * A null or empty avatar leaves the stored value unchanged; commit still runs even when
	 * nothing was put.
	 */
	public void saveAvatar(String avatar) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (avatar != null && !avatar.equals(""))
			editor.putString("avatar", avatar);
		editor.commit();
	}

	/**
	 * A cityid of 0 is ignored, which matches the 0 that getPreferences returns when no city id is
	 * stored.
	 */
	public void saveCityid(int cityid) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (cityid != 0)
			editor.putInt("cityId", cityid);
		editor.commit();
	}

	/**
	 * Calls equals on city, so city must not be null; an empty string leaves the stored city as it
	 * is.
	 */
	public void saveCity(String city) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		if (!city.equals(""))
			editor.putString("city", city);
		editor.commit();
	}

	public void saveMail(boolean isMail) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("receiveMail", isMail);
		editor.commit();
	}

	/**
	 * Builds a fresh User from the stored keys and fills gaps with defaults: 0 for userId and
	 * cityId, empty strings for the text fields, and true for receiveMail. A user who was never
	 * saved therefore comes back with userId 0 rather than null.
	 */
	public User getPreferences() {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		User user = new User();
		user.setUserId(preferences.getInt("userId", 0));
		user.setEmail(preferences.getString("email", ""));
		user.setToKen(preferences.getString("toKen", ""));
		user.setAvatar(preferences.getString("avatar", ""));
		user.setNickName(preferences.getString("nickName", ""));
		user.setCityId(preferences.getInt("cityId", 0));
		user.setCity(preferences.getString("city", ""));
		user.setReceiveMail(preferences.getBoolean("receiveMail", true));
		return user;
	}

	/**
	 * A single value under "savefood", not tied to a slot, so each call overwrites the previous
	 * one; getSaveFood returns it, or an empty string.
	 */
	public void SetSaveFood(String food) {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("savefood", food);
		editor.commit();
	}

	public String getSaveFood() {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getString("savefood", "");
	}
	public String getSaveContext() {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getString("savecontext", "");
	}

	/**
	 * The String parameter shadows the Context field, so this.context is needed here to reach the
	 * stored Context; the value goes under "savecontext", which getSaveContext reads.
	 */
	public void SaveContext(String context) {
		SharedPreferences preferences = this.context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("savecontext", context);
		editor.commit();
	}

	public String getbackContext() {
		SharedPreferences preferences = context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		return preferences.getString("saveback", "");
	}

	/**
	 * Same shadowing as in SaveContext; stores under "saveback", which getbackContext reads.
	 */
	public void Saveback(String context) {
		SharedPreferences preferences = this.context.getSharedPreferences(
				"yami", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("saveback", context);
		editor.commit();
	}
}
