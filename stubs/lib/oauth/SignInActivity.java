/*
 * Stand-in for the sign-in (authorisation) pages of Sina Weibo, Tencent Weibo and QZone, which the
 * app reaches only through the request and result codes its screens test (no SDK is named). A plain
 * page without network: type an account name and press the button; it returns, through setResult,
 * the openid (the same for the same account on the same service), a fresh access token and refresh
 * token, and the expiry in seconds. Back returns RESULT_CANCELED without data. Declare it in the
 * manifest.
 */
package oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.UUID;

public class SignInActivity extends Activity {

	/** Intent extra: the service, one of SINA_WEIBO, TENCENT_WEIBO, QZONE. */
	public static final String PLATFORM = "platform";
	public static final String SINA_WEIBO = "SinaWeibo";
	public static final String TENCENT_WEIBO = "TxWeibo";
	public static final String QZONE = "Qzone";

	/** Result extras. */
	public static final String OPENID = "openid";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String EXPIRES_IN = "expires_in";

	/**
	 * Opens the page for a result. Request codes: Sina Weibo 70, Tencent Weibo 2, QZone 3; the result
	 * code is 2 for Tencent Weibo and RESULT_OK for the others.
	 */
	public static void authorize(Activity activity, String platform) {
		Intent intent = new Intent(activity, SignInActivity.class);
		intent.putExtra(PLATFORM, platform);
		int requestCode = SINA_WEIBO.equals(platform) ? 70 : TENCENT_WEIBO.equals(platform) ? 2 : 3;
		activity.startActivityForResult(intent, requestCode);
	}

	private String platform;
	private EditText account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = getIntent().getStringExtra(PLATFORM);
		String name = SINA_WEIBO.equals(platform) ? "新浪微博" : TENCENT_WEIBO.equals(platform) ? "腾讯微博" : "QQ空间";

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		TextView title = new TextView(this);
		title.setText(name + " 账号登录");
		layout.addView(title);
		account = new EditText(this);
		account.setId(android.R.id.edit);
		account.setHint("账号");
		account.setSingleLine(true);
		layout.addView(account);
		Button button = new Button(this);
		button.setId(android.R.id.button1);
		button.setText("授权");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		layout.addView(button);
		setContentView(layout);
	}

	private void signIn() {
		String name = account.getText().toString().trim();
		if (name.length() == 0) {
			account.setError("请输入账号");
			return;
		}
		Intent data = new Intent();
		data.putExtra(OPENID, hex(UUID.nameUUIDFromBytes((platform + "/" + name).getBytes(Charset.forName("UTF-8")))));
		data.putExtra(ACCESS_TOKEN, hex(UUID.randomUUID()));
		data.putExtra(REFRESH_TOKEN, hex(UUID.randomUUID()));
		data.putExtra(EXPIRES_IN, String.valueOf(90L * 24 * 3600));
		setResult(TENCENT_WEIBO.equals(platform) ? 2 : RESULT_OK, data);
		finish();
	}

	private static String hex(UUID uuid) {
		return uuid.toString().replace("-", "");
	}
}
