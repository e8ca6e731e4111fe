/*
 * Compose screen for a private message. Intent extras can fill in and lock the receiver, which is
 * a quick PM when a receiver id is present and also shows that user's picture. They can also fill
 * in and lock the title, which is a reply when a reply title is present. submit requires all three
 * fields, prepends any quote to the body, sends the message asynchronously with the session
 * cookies and disables the form. requestFinished closes the screen on success or re-enables the
 * form on failure, showing the server's message either way.
 */
package cn.com.lordelor.hongdou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpDelegate;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.http.HttpResp;

import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发送短消息
 * 
 * 
 */
public class ActivityPM extends Activity implements HttpDelegate {

	@ViewInject(id = R.id.content_receiver)
	EditText receiver;
	@ViewInject(id = R.id.content_title)
	EditText title;
	@ViewInject(id = R.id.content_msg)
	EditText msg;
	@ViewInject(id = R.id.user_pic)
	ImageView pic;
	@ViewInject(id = R.id.user_pic_cell)
	View piccell;
	@ViewInject(click = "submit", id = R.id.submit)
	Button submit;

	private String quote;// 快速回复带引用内容
	private String replytitle;// 快速回复标题（带前缀）
	/**
	 * True only when the pmreceiverid extra is non-empty; the receiver field then stays locked for
	 * the screen's whole life.
	 */
	private boolean isQuickPM;// 快速
	/**
	 * True only when the replytitle extra is non-empty; the title field then stays locked.
	 */
	private boolean isReply;// 快速


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postmsg);
		FinalActivity.initInjectedView(this);

		Intent srcIntent = getIntent();
		String usernms = srcIntent.getStringExtra("pmreceiver");
		String userid = srcIntent.getStringExtra("pmreceiverid");
		quote = srcIntent.getStringExtra("pmquote");
		replytitle = srcIntent.getStringExtra("replytitle");
		isQuickPM = !TextUtils.isEmpty(userid);
		isReply = !TextUtils.isEmpty(replytitle);
		if (isQuickPM) {
			receiver.setEnabled(false);
			receiver.setText(usernms);
			piccell.setVisibility(View.VISIBLE);
			HD.FB.display(pic, App.buildPicUrl(userid));
		}
		if (isReply) {
			title.setEnabled(false);
			title.setText(replytitle);
			msg.requestFocus();
		}
	}

	public void submit(View view) {
		String usernms = receiver.getText().toString();
		String pmtitle = title.getText().toString();
		String pmcontent = msg.getText().toString();
		// Fields are read after locking, so pre-filled values count. Any empty field stops the
		// send with a tip.
		if (TextUtils.isEmpty(usernms) || TextUtils.isEmpty(pmtitle) || TextUtils.isEmpty(pmcontent)) {
			TipUtils.ShowShort(R.string.msg_send_error);
		} else {
			if (!TextUtils.isEmpty(quote)) {
				// The quote is joined with no separator: quote "Q" and body "hi" give "Qhi".
				pmcontent = quote + pmcontent;
			}
			// 短消息动作
			HttpRequest request = new HttpRequest();
			request.setType(1);
			request.setAddr("http://hd.example/api/index.php?model=postmsg&do=insertpm");
			request.addParam("touser", usernms);
			request.addParam("title", pmtitle);
			request.addParam("message", pmcontent);
			request.setCookie(App.getCookies());
			request.setUmevent("Event_Msg_Send");
			request.setDelegate(this);
			HttpAsyn.getInstance().doRequest(request);
			// The form is disabled right after the request is queued, so a second tap cannot send
			// twice while waiting.
			updateUI(true);
		}
	}

	/**
	 * Locked fields are never re-enabled here, so a failed send leaves a quick PM's receiver and a
	 * reply's title read-only.
	 */
	private void updateUI(boolean isSending) {
		if (!isQuickPM) {
			receiver.setEnabled(!isSending);
		}
		if(!isReply){
			title.setEnabled(!isSending);
		}
		msg.setEnabled(!isSending);
		submit.setEnabled(!isSending);
		submit.setText(isSending ? R.string.msg_send_submiting : R.string.msg_send_submit);
	}

	@Override
	public void requestFinished(HttpRequest httpRequest) {
		HttpResp response = httpRequest.getResponse();
		final String return_code = response.valueForKey("error_code");
		final String return_msg = response.valueForKey("error_msg");
		// Success is judged only by error_code matching Const.RETURNCODE_SUCCESS; any other code,
		// or none, counts as failure.
		if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
			// 发送成功
			finish();
		} else {
			updateUI(false);
		}
		// Shown on both paths, including after finish() on success.
		TipUtils.ShowShort(return_msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		HD.FB.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		HD.FB.onPause();
		MobclickAgent.onPause(this);
	}

}
