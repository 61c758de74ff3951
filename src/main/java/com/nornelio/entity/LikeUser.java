/*
 * Response holder with a Status, a LikeUserList as Data and an ErrMsg; the status setter sits last
 * but works like the other plain accessors.
 */
package com.nornelio.entity;

public class LikeUser {

		private int Status;
		
		private LikeUserList Data;
		
		private String ErrMsg;

		public int getStatus() {
			return Status;
		}

		public LikeUserList getData() {
			return Data;
		}

		public void setData(LikeUserList data) {
			Data = data;
		}

		public String getErrMsg() {
			return ErrMsg;
		}

		public void setErrMsg(String errMsg) {
			ErrMsg = errMsg;
		}

		public void setStatus(int status) {
			Status = status;
		}
		
		
}
