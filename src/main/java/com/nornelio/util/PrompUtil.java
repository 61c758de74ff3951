/*
 * Maps string keys to the Chinese prompt texts shown by the app, filled once when the class loads
 * and only read afterwards. Keys are not contiguous, so get on an unlisted key such as "1.007" or
 * "1.017" returns null. Several texts repeat under different keys, for example "邮箱已存在" under 1.008
 * and 1.026 and "加载中..." under 1.031, 1.046 and 1.049.
 */
package com.nornelio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示文字表，键为 "1.xxx"。只在静态块中填写，其他类的静态初始化也会读取它。
 * 1.013 和 1.014 也是 HttpUtility 报告超时和连接失败时返回的文字。
 */
public class PrompUtil {

	public static Map<String, String> promp = new HashMap<String, String>();

	static {
		// AccountTest checks screens against the exact texts of 1.003, 1.008, 1.012, 1.014, 1.016,
		// 1.021, 1.024, 1.025, 1.028, 1.036 and 1.040, so changing one of them here means changing
		// the test too.
		promp.put("1.001", "正在注册，请稍候...");
		promp.put("1.002", "请输入昵称");
		promp.put("1.003", "昵称只能包含中英文、数字和下划线");
		promp.put("1.004", "昵称不能超过20个字母或是10个中文字");
		promp.put("1.005", "请输入邮箱");
		promp.put("1.006", "邮箱格式错误");
		promp.put("1.008", "邮箱已存在");
		promp.put("1.009", "昵称已存在");
		promp.put("1.010", "不存在的openkey");
		promp.put("1.011", "邮箱不能超过40个字符");
		promp.put("1.012", "注册成功");
		promp.put("1.013", "网络连接超时，请稍后再试");
		promp.put("1.014", "网络连接失败，请检查网络");
		promp.put("1.015", "正在登录，请稍候...");
		promp.put("1.016", "登录成功");
		promp.put("1.018", "发现新版本，是否立即更新？");
		promp.put("1.019", "正在后台下载新版本...");
		promp.put("1.020", "请输入密码");
		promp.put("1.021", "密码不能包含中文");
		promp.put("1.022", "密码长度为6-16位");
		promp.put("1.023", "邮箱不存在");
		promp.put("1.024", "密码错误");
		promp.put("1.025", "介绍的内容不能超过400个字符或200个中文字");
		promp.put("1.026", "邮箱已存在");
		promp.put("1.027", "昵称已存在");
		promp.put("1.028", "修改成功");
		promp.put("1.029", "不存在的城市");
		promp.put("1.030", "个人");
		promp.put("1.031", "加载中...");
		promp.put("1.032", "保存中...");
		// 星座，拼写与 entity/Constellation 一致
		promp.put("1.033", "魔蝎座");
		promp.put("1.034", "水瓶座");
		promp.put("1.035", "双鱼座");
		promp.put("1.036", "白羊座");
		promp.put("1.037", "金牛座");
		promp.put("1.038", "双子座");
		promp.put("1.039", "巨蟹座");
		promp.put("1.040", "狮子座");
		promp.put("1.041", "处女座");
		promp.put("1.042", "天秤座");
		promp.put("1.043", "天蝎座");
		promp.put("1.044", "射手座");
		promp.put("1.045", "头像");
		promp.put("1.046", "加载中...");
		promp.put("1.047", "上传中...");
		promp.put("1.048", "分享绑定");
		promp.put("1.049", "加载中...");
		promp.put("1.050", "账号已经注册了");
		promp.put("1.051", "解除绑定");
		promp.put("1.052", "已绑定");
		promp.put("1.053", "已绑定");
		promp.put("1.054", "已绑定");
		promp.put("1.055", "未绑定");
		promp.put("1.056", "未绑定");
		promp.put("1.057", "未绑定");
		promp.put("1.058", "绑定中...");
		promp.put("1.059", "解除绑定中...");
		promp.put("1.060", "修改密码");
		promp.put("1.061", "请输入原密码");
		promp.put("1.062", "请输入新密码");
		promp.put("1.063", "原密码长度为6-16位");
		promp.put("1.064", "新密码长度为6-16位");
		promp.put("1.065", "原密码不能包含中文");
		promp.put("1.066", "新密码不能包含中文");
		promp.put("1.067", "新密码不能与原密码相同");
		promp.put("1.068", "邮件通知");
		promp.put("1.069", "分享不存在");
	}

}
