/*
 * Drives ActivityLogin through its refusals and then a successful login. submit fills both fields
 * and presses the button without waiting. login, which other tests use, waits for the screen to
 * finish with RESULT_OK. The button's enabled state shows whether a request is in flight. Only a
 * successful login saves an account, with the password stored encrypted under Const.CRYPT_KEY.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.com.brisarex.utils.SecretUtils;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.com.lordelor.hongdou.ui.ActivityLogin;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J10: login and its refusals, through ActivityLogin against the server stand-in. */
public class LoginTest extends TestBase {

	/** Fills the login screen and presses its button; the screen stays open. */
	static ActivityLogin submit(ActivityLogin a, String user, String psw) {
		((EditText) a.findViewById(R.id.login_username)).setText(user);
		((EditText) a.findViewById(R.id.login_password)).setText(psw);
		a.findViewById(R.id.login_submit).performClick();
		return a;
	}

	/** Logs in the way the app does (other tests use it). */
	static void login(String user, String psw) {
		ActivityLogin a = submit(Robolectric.buildActivity(ActivityLogin.class).setup().get(), user, psw);
		// The server gets up to ten seconds to answer. A refusal keeps the screen open, so the
		// wait fails here.
		assertTrue("login answered", waitFor(a::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void refusesEmptyAndWrongThenLogsIn() {
		ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		submit(a, "test", "");
		// An empty password is refused on the screen with login_empty, and no request goes out.
		assertEquals(a.getString(R.string.login_empty), lastToast());
		assertTrue("nothing sent: the form stays usable", a.findViewById(R.id.login_submit).isEnabled());

		submit(a, "test", "wrong");
		// A sent request disables the button until the answer arrives. The answer re-enables it
		// and shows the server's message.
		assertFalse(a.findViewById(R.id.login_submit).isEnabled());
		assertTrue(waitFor(() -> "用户名或密码错误".equals(lastToast()), 10000));
		assertTrue(a.findViewById(R.id.login_submit).isEnabled());
		assertFalse(a.isFinishing());
		// A refused login stores no AccountVo.
		assertTrue("nothing saved", HD.FAccountdb.findAll(AccountVo.class).isEmpty());

		submit(a, "test", "test123");
		assertTrue(waitFor(a::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		AccountVo account = App.getAccount();
		// The saved account carries uid 1005 and both cookie strings. Decrypting psw with
		// Const.CRYPT_KEY gives back the typed password.
		assertEquals("1005", account.getUid());
		assertEquals("test", account.getUsername());
		assertTrue(account.getSso_auth().startsWith("sso_auth="));
		assertTrue(account.getSso_client().startsWith("sso_client="));
		assertEquals("test123", SecretUtils.decrypt(account.getPsw(), Const.CRYPT_KEY));
		// Exactly one account is saved.
		assertEquals(1, HD.FAccountdb.findAll(AccountVo.class).size());
	}
}
