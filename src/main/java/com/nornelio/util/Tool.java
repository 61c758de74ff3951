package com.nornelio.util;

public class Tool {

	/**
	 * 把用户文字转成 Html.fromHtml 能原样显示的形式：转义 &amp; &lt; &gt; &quot;，
	 * 空格换成 \u00a0（不被合并），换行换成 &lt;br&gt;。
	 */
	public static String htmlEncode(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case ' ':
				sb.append('\u00a0');
				break;
			// Carriage returns are dropped, so "\r\n" gives a single "<br>".
			case '\r':
				break;
			case '\n':
				sb.append("<br>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
