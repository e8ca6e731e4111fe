/*
 * Collects a user name and password, posts them to the login address with a server and action
 * parameter, and locks the form until the reply arrives. A success code with both sso cookie
 * values present stores the account, by updating the first saved record or adding one, and then
 * finishes with RESULT_OK. Any other reply unlocks the form and shows the server message or a
 * fallback. Replies that arrive after onDestroy are ignored.
 */
package cn.com.lordelor.hongdou.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.brisarex.utils.SecretUtils;
import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.constant.Url;
import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpDelegate;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.http.HttpResp;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 登录：成功后保存账号（含两个SSO Cookie），返回RESULT_OK并关闭
 */
public class ActivityLogin extends ActivityBase implements HttpDelegate {

	// 登录服务器与动作参数
	private static final String LOGIN_SERVER = "hongdou";
	private static final String LOGIN_ACTION = "login";

	@ViewInject(id = R.id.login_root)
	View root;
	@ViewInject(id = R.id.login_username)
	EditText username;
	@ViewInject(id = R.id.login_password)
	EditText password;
	@ViewInject(id = R.id.login_submit, click = "btClick")
	Button submit;

	/**
	 * Set in onDestroy and checked by requestFinished, so a late reply neither touches views nor
	 * finishes an activity that is already gone.
	 */
	private boolean isDestroy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		FinalActivity.initInjectedView(this);
		root.setBackgroundColor(Mode.Color_Ac_Bg);
		actionBar.setTitle(R.string.login_title);
		actionBar.show();
	}

	public void btClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit:
			load();
			break;
		}
	}

	/**
	 * 提交登录
	 */
	@Override
	public void load() {
		String name = username.getText().toString().trim();
		// The password is sent exactly as typed, without trimming, while the name is trimmed.
		String psw = password.getText().toString();
		// Blank input stops here with a tip, and no request is sent.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(psw)) {
			TipUtils.ShowShort(R.string.login_empty);
			return;
		}
		HttpRequest request = new HttpRequest();
		// 1 selects POST, so the parameters travel in the request body.
		request.setType(1);
		request.setAddr(Url.URL_LOGIN);
		request.addParam(Const.HTTP_PARAM_USERID, name);
		request.addParam(Const.HTTP_PARAM_USERPW, psw);
		request.addParam(Const.HTTP_PARAM_LOGIN_SERV, LOGIN_SERVER);
		request.addParam(Const.HTTP_PARAM_ACTION, LOGIN_ACTION);
		request.setUmevent(Const.UM_RQ_LOGIN);
		request.setDelegate(this);
		HttpAsyn.getInstance().doRequest(request);
		// Locks the form while the reply is pending. Only the failure branch of requestFinished
		// unlocks it, because success closes the activity.
		updateUI(true);
	}

	private void updateUI(boolean isLogining) {
		username.setEnabled(!isLogining);
		password.setEnabled(!isLogining);
		submit.setEnabled(!isLogining);
		submit.setText(isLogining ? R.string.login_submiting : R.string.login_submit);
	}

	@Override
	public void requestFinished(HttpRequest httpRequest) {
		if (isDestroy) {
			return;
		}
		HttpResp response = httpRequest.getResponse();
		String code = response.valueForKey(Const.RETURNCODE);
		String auth = response.getSso_auth();
		String client = response.getSso_client();
		// Success needs all three: the success code and both cookie values, since a stored login
		// counts as signed in only when both are set.
		if (Const.RETURNCODE_SUCCESS.equals(code) && !TextUtils.isEmpty(auth)
				&& !TextUtils.isEmpty(client)) {
			saveAccount(response.valueForKey("uid"), auth, client);
			setResult(RESULT_OK);
			finish();
		} else {
			updateUI(false);
			String msg = response.valueForKey(Const.RETURNMSG);
			// An empty server message falls back to the generic text.
			TipUtils.ShowShort(TextUtils.isEmpty(msg) ? Const.RETURNMSG_UNKNOWNERROR : msg);
		}
	}

	/**
	 * 保存账号：已有记录时更新第一条，否则新增
	 */
	private void saveAccount(String uid, String auth, String client) {
		// Only the first stored record is ever reused, so the store keeps one account even when a
		// different user logs in.
		List<AccountVo> accounts = HD.FAccountdb.findAll(AccountVo.class);
		boolean exists = accounts != null && accounts.size() > 0;
		AccountVo account = exists ? accounts.get(0) : new AccountVo();
		account.setUid(uid);
		// Read from the fields, which stay disabled during the request and so still hold what was
		// sent.
		account.setUsername(username.getText().toString().trim());
		// Only the encrypted form of the password is stored here.
		account.setPsw(SecretUtils.encrypt(password.getText().toString(), Const.CRYPT_KEY));
		account.setDate(System.currentTimeMillis());
		account.setSso_auth(auth);
		account.setSso_client(client);
		if (exists) {
			HD.FAccountdb.update(account);
		} else {
			// New records go through saveBindId, which fills the generated id into the object.
			HD.FAccountdb.saveBindId(account);
		}
	}

	@Override
	public void onDestroy() {
		// Set before super.onDestroy so the flag is already true for any reply handled afterwards.
		isDestroy = true;
		super.onDestroy();
	}
}
