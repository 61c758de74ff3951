/*
 * Reuses ShareAttenActivity unchanged except for listUrl, so the follow list is fetched instead.
 */
package com.nornelio.ui;

/**
 * 关注列表：与粉丝列表 ShareAttenActivity 相同，只是请求 getFollowList（LoginUser.yamiid 关注的人）。
 */
public class AttenListActivity extends ShareAttenActivity {

	@Override
	protected String listUrl() {
		return "https://api.foodshare.example/v1/user/getFollowList";
	}
}
