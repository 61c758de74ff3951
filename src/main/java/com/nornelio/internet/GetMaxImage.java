/*
 * Hands the image view, file path and context to GetImage, always passing false as its fourth
 * argument.
 */
package com.nornelio.internet;

import android.content.Context;
import android.widget.ImageView;

/**
 * 详情页的大图：只在本地缓存文件不存在时使用，下载原尺寸图片、保存并显示。
 */
public class GetMaxImage extends GetImage
{

	public GetMaxImage(ImageView imageView, String filepath, Context context)
	{
		super(imageView, filepath, context, false);
	}
}
