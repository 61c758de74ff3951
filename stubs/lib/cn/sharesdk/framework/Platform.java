/*
 * Stand-in for Platform of ShareSDK (not served by any registry): one social network, known by
 * its name.
 */
package cn.sharesdk.framework;

public class Platform {
	private final String name;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/** What is posted to a platform; the app only names the type. */
	public static class ShareParams {
	}
}
