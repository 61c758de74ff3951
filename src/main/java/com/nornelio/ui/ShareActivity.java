/*
 * Reads a link, an image address and a text from the launching intent's extras and opens the
 * one-key share dialog with them. The text is cut to 120 UTF-8 bytes before the link is added to
 * it. The activity sets no layout and finishes as soon as the dialog is shown.
 */
package com.nornelio.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nornelio.R;

import java.io.UnsupportedEncodingException;

public class ShareActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		 super.onCreate(savedInstanceState);
		 Intent intent  = this.getIntent();
		 Bundle bundle = intent.getExtras();
		 String footlink = bundle.getString("footlink");
		 String img  =bundle.getString("img");
		 // The text is read under the key "context". A missing key yields null, and trimToBytes
		 // turns null or blank input into an empty string.
		 String content = bundle.getString("context");
		 
		 showShare(footlink ,img, content);
	}

	
	private void showShare(String footlink , String img,String content ) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.logo, "分享");
		oks.setTitle("味客厨房");
		oks.setTitleUrl(footlink);

		 try {
			oks.setText("味客厨房♥分享给小伙伴们：  "+trimToBytes(content,120)+" "+footlink);
	    } catch (UnsupportedEncodingException e) {
		      e.printStackTrace();
	    }
		 
		 oks.setImageUrl(img);
		 oks.setUrl(footlink);
		 oks.setSiteUrl(footlink);
		 oks.show(this);
		 
		 // This runs right after show, so the activity closes once the share dialog has been
		 // opened.
		 this.finish();
	}
	
	
	// Truncates the text to at most byteLen UTF-8 bytes, appending "..." when cut
    protected String trimToBytes(String str, int byteLen) throws UnsupportedEncodingException{
        String result = "";
        String encoding = "utf-8";
        boolean isRightTruncation = true;
        if (str != null && !"".equals(str.trim())){
            if (encoding == null || "".equals(encoding)){
                throw new UnsupportedEncodingException("subStrByByteLen方法，必须指定编码格式");
            }

            byte [] bytes = str.getBytes(encoding);
            if(byteLen <= 0){
                result = "";
            }else if(byteLen < bytes.length){
                String rstr;
                int tmpLen;
                if(isRightTruncation){
                    // Decoding the first byteLen bytes counts how many characters fit. A character
                    // whose bytes are split decodes to one extra replacement character, so the
                    // count can be one too high. Example: three 3-byte characters with byteLen 4.
                    // The 4 bytes decode to 2 characters, and that prefix takes 6 bytes, which is
                    // more than 4. The check below then keeps 1 character, giving that character
                    // plus "...".
                    tmpLen = new String(bytes,0,byteLen,encoding).length();
                    rstr = str.substring(0,tmpLen);
                    if(rstr != null && !"".equals(rstr.trim()) && rstr.getBytes(encoding).length > byteLen){
                        rstr = str.substring(0,tmpLen-1);
                    }
                    result = rstr;
                }else{
                    tmpLen = bytes.length - byteLen + 1;
                    tmpLen = new String(bytes,0,tmpLen,encoding).length() - 1;
                    rstr = str.substring(tmpLen);
                    if(rstr != null && !"".equals(rstr.trim()) && rstr.getBytes(encoding).length > byteLen){
                        rstr = str.substring(tmpLen+1);
                    }
                    result = rstr;
                }
                result = result + "...";
            }else{
                result = str;
            }
        }

        return result;
    }
}
