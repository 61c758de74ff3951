/*
 * Runs the message-centre requests, one new thread per call, and posts each result to
 * MsgActivity's mHandler. There are four requests: the unread count, a page of the list, marking
 * one message read, and deleting one message or clearing all. Every runnable follows the same
 * path. It calls HttpUtility, turns the response texts under prompt keys 1.013 and 1.014 into
 * statuses 9.01 and 9.02 without parsing, and otherwise parses the JSON with Gson. It then wraps
 * the result in a Message whose what code tells the activity which request finished. Calls do not
 * wait for each other, so results can arrive in any order.
 */
package com.nornelio.dao;

import android.os.Message;

import com.google.gson.Gson;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.MessageData;
import com.nornelio.ui.MsgActivity;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

public class MsgDao {
	/**
	 * The activity whose public mHandler receives all results; worker threads read it, so it must
	 * stay set until every started request has finished.
	 */
	MsgActivity mContext = null;

	public MsgDao(MsgActivity context) {
		mContext = context;
	}

	/**
	 * 消息计数显示
	 */
	public void MessageCount() {
		// Returns at once; the count arrives later as a BaseBack in message HANDEL1.
		MessageCountSo messageCountSo = new MessageCountSo();
		Thread thread = new Thread(messageCountSo);
		thread.start();
	}

	public class MessageCountSo implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// The user id comes from GlobalContext.user at run time, not from the caller, so a
			// user must be set there before this thread runs.
			params.put("userid", GlobalContext.user.getUserId() + "");
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String data = httpUtility.executeNormalTask(HttpMethod.Post, "https://api.service.example/v1/message/getUnreadCount", params);
				BaseBack baseData = null;
				// A response equal to the prompt text under 1.013 or 1.014 is not JSON, so it gets
				// a fixed status instead of going to Gson.
				if (data.equals(PrompUtil.promp.get("1.013"))) {
					baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.01"));
				} else if (data.equals(PrompUtil.promp.get("1.014"))) {
					baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.02"));
				} else {
					Gson gson = new Gson();
					baseData = gson.fromJson(data, BaseBack.class);
					// Besides the parsed status, the whole raw response text is stored on the
					// BaseBack, so the handler gets both.
					baseData.setMessage(data);
				}
				Message Msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL1, baseData);
				Msg.sendToTarget();
			} catch (YamiException e) {
				// Errors matching either prompt key give the same statuses as the plain-text
				// responses; any other error sends nothing to HANDEL1.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.01"));
					Message msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL1, baseData);
					msg.sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.02"));
					Message msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL1, baseData);
					msg.sendToTarget();
				}

			}

		}

	}

	// 显示消息
	public void MessageList(int page) {
		// Each call starts its own thread, so loading several pages quickly can deliver their
		// HANDEL2 results out of order.
		MsgSo msgSo = new MsgSo(page);
		Thread thread = new Thread(msgSo);
		thread.start();

	}

	/**
	 * 查询消息列表接口调用处理
	 */
	public class MsgSo implements Runnable {
		/**
		 * The page number to request, sent as its decimal text; for example, 3 is sent as "3".
		 */
		int page = 0;

		public MsgSo(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("page", page + "");
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				// Unlike the count request, this is a GET and sends no user id, only the page.
				String data = httpUtility.executeNormalTask(HttpMethod.Get, "https://api.service.example/v1/message/getList", params);
				MessageData messageData = null;
				if (data.equals(PrompUtil.promp.get("1.013"))) {
					messageData = new MessageData();
					messageData.setStatus(StatusUtil.status.get("9.01"));
				} else if (data.equals(PrompUtil.promp.get("1.014"))) {
					messageData = new MessageData();
					messageData.setStatus(StatusUtil.status.get("9.02"));
				} else {
					Gson gson = new Gson();
					BaseBack baseData = gson.fromJson(data, BaseBack.class);
					// The BaseBack parse reads the status first. Any status other than the one
					// under 0.00 carries only status and errMsg, so a MessageData with list
					// content comes only from that one status.
					if (baseData.getStatus() != StatusUtil.status.get("0.00")) {
						messageData = new MessageData();
						messageData.setStatus(baseData.getStatus());
						messageData.setErrMsg(baseData.getErrMsg());
					} else {
						messageData = gson.fromJson(data, MessageData.class);
					}
				}

				// Every outcome above, including errors, reaches the activity as message HANDEL2.
				Message Msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL2, messageData);
				Msg.sendToTarget();
			} catch (YamiException e) {
				// Only these two error texts produce a message; for other errors the activity is
				// never told that the list request ended.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					MessageData messageData = new MessageData();
					messageData.setStatus(StatusUtil.status.get("9.01"));
					Message msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL2, messageData);
					msg.sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					MessageData messageData = new MessageData();
					messageData.setStatus(StatusUtil.status.get("9.02"));
					Message msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL2, messageData);
					msg.sendToTarget();
				}

			}

		}
	}

	// 单项阅读
	public void MessageRead(int messageid) {
		// Returns at once; the outcome arrives as a BaseBack in message what 7, which is written
		// as a literal here rather than a MsgActivity constant.
		MessageOnly messageOnly = new MessageOnly(messageid);
		Thread thread = new Thread(messageOnly);
		thread.start();
	}

	public class MessageOnly implements Runnable {
		int messageid = 0;

		public MessageOnly(int messageid) {
			this.messageid = messageid;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// The key is spelled messageId here, while the field is messageid.
			params.put("messageId", messageid + "");
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String data = httpUtility.executeNormalTask(HttpMethod.Post, "https://api.service.example/v1/message/readed", params);
				BaseBack baseData = null;
				if (data.equals(PrompUtil.promp.get("1.013"))) {
					baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.01"));
				} else if (data.equals(PrompUtil.promp.get("1.014"))) {
					baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.02"));
				} else {
					Gson gson = new Gson();
					baseData = gson.fromJson(data, BaseBack.class);
				}
				// The parsed BaseBack is sent as is, whatever its status, so the handler must
				// check the status itself.
				Message Msg = mContext.mHandler.obtainMessage(7, baseData);
				Msg.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.01"));
					Message msg = mContext.mHandler.obtainMessage(7, baseData);
					msg.sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.02"));
					Message msg = mContext.mHandler.obtainMessage(7, baseData);
					msg.sendToTarget();
				}

			}

		}
	}

	// 删除消息或者清空消息
	public void MessageDel(int messageid) {
		// A messageid of -1 clears all messages instead of deleting one; both cases report through
		// HANDEL6.
		MessageDelete messageDelete = new MessageDelete(messageid);
		Thread thread = new Thread(messageDelete);
		thread.start();
	}

	public class MessageDelete implements Runnable {
		/**
		 * The id to delete, or -1 to clear everything; run branches on this value.
		 */
		int messageId = 0;

		public MessageDelete(int messageId) {
			this.messageId = messageId;
		}

		@Override
		public void run() {
			// 不为-1时，删除单条消息
			if (messageId != -1) {

				Map<String, String> params = new HashMap<String, String>();
				params.put("messageId", messageId + "");
				HttpUtility httpUtility = HttpUtility.getInstance();
				try {
					// Deletes the single message given by messageId; the response is handled the
					// same way as in MessageOnly.
					String data = httpUtility.executeNormalTask(HttpMethod.Post, "https://api.service.example/v1/message/delete", params);
					BaseBack baseData = null;
					if (data.equals(PrompUtil.promp.get("1.013"))) {
						baseData = new BaseBack();
						baseData.setStatus(StatusUtil.status.get("9.01"));
					} else if (data.equals(PrompUtil.promp.get("1.014"))) {
						baseData = new BaseBack();
						baseData.setStatus(StatusUtil.status.get("9.02"));
					} else {
						Gson gson = new Gson();
						baseData = gson.fromJson(data, BaseBack.class);
					}
					// A single delete and a full clear post the same what code, so the handler
					// cannot tell which one finished from the code alone.
					Message Msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL6, baseData);
					Msg.sendToTarget();
				} catch (YamiException e) {
					if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
						BaseBack baseData = new BaseBack();
						baseData.setStatus(StatusUtil.status.get("9.01"));
						Message msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL6, baseData);
						msg.sendToTarget();
					} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
						BaseBack baseData = new BaseBack();
						baseData.setStatus(StatusUtil.status.get("9.02"));
						Message msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL6, baseData);
						msg.sendToTarget();
					}

				}
			}
			// 为-1时，清空全部消息
			else {
				HttpUtility httpUtility = HttpUtility.getInstance();
				try {
					// Clearing sends no parameters at all (null), so which messages are cleared
					// rests on the server and the HttpUtility session.
					String data = httpUtility.executeNormalTask(HttpMethod.Post, "https://api.service.example/v1/message/clear", null);
					BaseBack baseData = null;
					if (data.equals(PrompUtil.promp.get("1.013"))) {
						baseData = new BaseBack();
						baseData.setStatus(StatusUtil.status.get("9.01"));
					} else if (data.equals(PrompUtil.promp.get("1.014"))) {
						baseData = new BaseBack();
						baseData.setStatus(StatusUtil.status.get("9.02"));
					} else {
						Gson gson = new Gson();
						baseData = gson.fromJson(data, BaseBack.class);
					}
					// The clear result goes to HANDEL6 just like a single delete.
					Message Msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL6, baseData);
					Msg.sendToTarget();
				} catch (YamiException e) {
					// As in the single-delete branch, any other error sends no message.
					if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
						BaseBack baseData = new BaseBack();
						baseData.setStatus(StatusUtil.status.get("9.01"));
						Message msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL6, baseData);
						msg.sendToTarget();
					} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
						BaseBack baseData = new BaseBack();
						baseData.setStatus(StatusUtil.status.get("9.02"));
						Message msg = mContext.mHandler.obtainMessage(MsgActivity.HANDEL6, baseData);
						msg.sendToTarget();
					}

				}
			}

		}
	}

}
