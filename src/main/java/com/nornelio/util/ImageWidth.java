/*
 * For example, replacing IMG_S with IMG_100_100 turns "s_1.jpg" into "100_100_1.jpg".
 */
package com.nornelio.util;

/**
 * 服务器图片尺寸前缀，用 String.replace 替换图片地址中的 IMG_S。
 */
public class ImageWidth {

	public static final String IMG_S = "s_";

	public static final String HAND_ICON_180 = "180_180_";

	public static final String IMG_100_100 = "100_100_";

	public static final String IMG_420_630 = "420_630_";

	public static final String IMG_670_1000 = "670_1000_";

}
