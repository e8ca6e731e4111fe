/*
 * Shows the user centre: the signed-in account's name, gender icon, bean balances, experience,
 * sign-in record and avatar. It also sends each panel button to login, logout, refresh, daily
 * sign-in, or the post, collection, draft, message, search and settings screens. One HttpRequest,
 * with this fragment as its delegate, serves both the user-info fetch and sign-in: refresh or sign
 * sets its address and event, load sends it, and requestFinished parses the reply, caches it with
 * an expiry and redraws through updateView. The Result field carries that cache's lifetime, so
 * refresh(false) only refetches when it has expired. App calls back onFoundNewMsg and
 * onFoundNewDraft after checkMsg and checkDraft.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.com.lordelor.hongdou.entity.DraftVo;
import cn.com.lordelor.hongdou.entity.SignInfoVo;
import cn.com.lordelor.hongdou.entity.UserInfoVo;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpDelegate;
import cn.com.lordelor.hongdou.http.HttpEntity;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.http.HttpResp;
import cn.com.lordelor.hongdou.http.Result;
import cn.com.lordelor.hongdou.ui.ActivityCell;
import cn.com.lordelor.hongdou.ui.ActivityLogin;
import cn.com.lordelor.hongdou.ui.ActivitySearch;
import cn.com.lordelor.hongdou.ui.ActivitySettings;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * <p>
 * 标题：FrmUser.java
 * </p>
 * <p>
 * 描述：用户中心
 * </p>
 */
public class FrmUser extends FrmBase implements HttpDelegate, App.OnTipListener {
    @ViewInject(id = R.id.user_username)
    TextView username;
    @ViewInject(id = R.id.user_green)
    TextView greenbean;
    @ViewInject(id = R.id.user_golden)
    TextView goldenbean;
    @ViewInject(id = R.id.user_exp)
    TextView exp;
    @ViewInject(id = R.id.sign_detail)
    TextView detail;
    @ViewInject(id = R.id.ctrl_panel)
    View ctrl;

    @ViewInject(id = R.id.user_pic, click = "btClick")
    ImageView pic;

    @ViewInject(id = R.id.user_daynight, click = "btClick")
    Button mode;
    @ViewInject(id = R.id.user_settings, click = "btClick")
    Button settings;
    @ViewInject(id = R.id.user_logoff, click = "btClick")
    Button logout;
    @ViewInject(id = R.id.user_login, click = "btClick")
    Button login;
    @ViewInject(id = R.id.user_refresh, click = "btClick")
    Button refresh;

    @ViewInject(id = R.id.user_msg, click = "btClick")
    Button msg;
    @ViewInject(id = R.id.user_upgrade, click = "btClick")
    Button upgrade;
    @ViewInject(id = R.id.user_collect, click = "btClick")
    Button collect;
    @ViewInject(id = R.id.user_draft, click = "btClick")
    Button draft;
    @ViewInject(id = R.id.user_post, click = "btClick")
    Button posts;
    @ViewInject(id = R.id.user_check, click = "btClick")
    Button sign;
    @ViewInject(id = R.id.user_search, click = "btClick")
    Button search;

    /**
     * Click target named in the ViewInject click attributes; dispatches on view id. The avatar is
     * wired here too but falls to the default branch and does nothing.
     */
    public void btClick(View v) {
        switch (v.getId()) {
        case R.id.user_login:
            login();
            break;
        case R.id.user_refresh:
            refresh(true);
            break;
        case R.id.user_check:
            sign();
            break;
        case R.id.user_logoff:
            logout();
            break;
        case R.id.user_collect:
            showCollect();
            break;
        case R.id.user_post:
            showPost();
            break;
        case R.id.user_draft:
            showDraft();
            break;
        case R.id.user_daynight:
            switchMode();
            break;
        case R.id.user_msg:
            showMsg();
            break;
        case R.id.user_settings:
            showSettings();
            break;
        case R.id.user_search:
            showSearch();
            break;
        case R.id.user_upgrade:
            App.checkNewVersion(true);
            break;
        default:
            break;
        }
    }

    /**
     * Last parsed user info; null means logged out or nothing parsed yet, and updateView then
     * blanks every field.
     */
    private UserInfoVo userinfo;
    private AccountVo account;
    /**
     * Format strings read once in onCreate; each is given exactly one value in updateView.
     */
    private String greenFormat;
    private String goldenFormat;
    private String expFormat;
    private View view;

    /**
     * Shared by refresh and sign, which overwrite its address and event before each load, so only
     * one of the two is described at a time.
     */
    private HttpRequest request;
    /**
     * Reused cache entry whose expiredTime decides whether refresh(false) fetches again.
     */
    private Result result;

    /**
     * Rebuilds the panel from App.getAccount and userinfo. The control panel is made visible again
     * after load hid it, and the sign button starts hidden, shown only when sign info reports not
     * yet signed in.
     */
    private void updateView() {
        account = App.getAccount();
        boolean hasLogin = account != null;
        ctrl.setVisibility(View.VISIBLE);
        sign.setVisibility(View.GONE);
        login.setVisibility(hasLogin ? View.GONE : View.VISIBLE);
        logout.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
        refresh.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
        // 升级按钮
        String currentVerNm = getString(R.string.app_ver_name);
        // The stored "version" defaults to this build's version name, so with nothing stored the
        // upgrade button stays invisible; any other value is shown in red on the button. The
        // compare ignores case.
        String localVerNm = HD.Setting.getString("version",
                getString(R.string.app_ver_name));
        if (currentVerNm.equalsIgnoreCase(localVerNm)) {
            upgrade.setVisibility(View.INVISIBLE);
        } else {
            upgrade.setVisibility(View.VISIBLE);
            upgrade.setTextColor(Color.RED);
            upgrade.setText(localVerNm);
        }
        // 用户信息
        if (userinfo != null) {
            username.setText(userinfo.getUsername());
            // Gender 1 shows the male icon; every other value shows the female one.
            username.setCompoundDrawablesWithIntrinsicBounds(
                    userinfo.getGender() == 1 ? R.drawable.sex_male
                            : R.drawable.sex_female, 0, 0, 0);
            greenbean.setText(String.format(greenFormat, userinfo.getMoney()));
            goldenbean.setText(String.format(goldenFormat,
                    userinfo.getGoldenmoney()));
            exp.setText(String.format(expFormat, userinfo.getExpoint()));
            // 签到
            SignInfoVo svo = userinfo.getSignin_info();
            if (svo != null) {
                // SIGNFORMAT takes five values in this order: total, continuous, update time,
                // added count, total_ld; the result is rendered as HTML.
                String signStr = String.format(Const.SIGNFORMAT,
                        svo.getTotal_num(), svo.getContinue_num(),
                        svo.getUpdatetime(), svo.getAdd_num(),
                        svo.getTotal_ld());
                detail.setText(Html.fromHtml(signStr));
                // Issignin 1 means already signed today, so the button is hidden.
                sign.setVisibility(svo.getIssignin() == 1 ? View.GONE
                        : View.VISIBLE);
            }
            // logo
            HD.FB.display(pic, App.buildPicUrl(userinfo.getUserid()), null,
                    null);
        } else {
            username.setText("");
            username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            greenbean.setText("");
            goldenbean.setText("");
            exp.setText("");
            // Logged-out branch feeds five empty strings so the format's fixed labels still
            // display.
            String signStr = String.format(Const.SIGNFORMAT, "", "", "", "", "");
            detail.setText(Html.fromHtml(signStr));
            sign.setVisibility(View.GONE);
            pic.setImageResource(R.drawable.avatar_defualt);
        }
        // Runs on every redraw; the draft badge is updated later through onFoundNewDraft.
        App.checkDraft();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The request must exist before onViewCreated, because checkTip there may call refresh and
        // load at once.
        super.onCreate(savedInstanceState);
        request = new HttpRequest();
        request.setType(1);
        request.setDelegate(this);
        result = new Result();
        Resources res = getResources();
        greenFormat = res.getString(R.string.user_detail_greenbean);
        goldenFormat = res.getString(R.string.user_detail_goldenbean);
        expFormat = res.getString(R.string.user_detail_exp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated once and reused. It is detached from an old parent other than
        // container, since a view can have only one parent, and injection plus the mode label
        // happen only on first inflate.
        if (view != null) {
            View oldParent = (View) view.getParent();
            if (oldParent != null && oldParent != container) {
                ((ViewGroup) oldParent).removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_user_panel, null, false);
            FinalActivity.initInjectedView(this, view);
            boolean curMode = App.getMode();
            // When App.getMode is true the button shows the day label; switchMode keeps the same
            // mapping after flipping.
            mode.setText(getString(curMode ? R.string.user_detail_day
                    : R.string.user_detail_night));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for App's message and draft callbacks before checkTip may trigger checks that
        // call back.
        App.setOnTipListener(this);
        checkTip();
    }

    @Override
    public void load() {
        // Hides the controls while the request is out; updateView in requestFinished shows them
        // again.
        ctrl.setVisibility(View.INVISIBLE);
        // The cookie is attached only when the last-read account is non-null.
        if (account != null) {
            request.setCookie(App.getCookies());
        }
        HttpAsyn.getInstance().doRequest(request);
    }

    @Override
    public void requestFinished(HttpRequest httpRequest) {
        // On success the "results" string is cached under the user-info address for either
        // request, with expiry now plus EXPIRED_LONG, and then parsed into userinfo. On failure
        // userinfo is kept and error_msg is shown.
        HttpResp response = httpRequest.getResponse();
        String return_code = response.valueForKey("error_code");
        String return_msg = response.valueForKey("error_msg");
        if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
            String res = response.valueForKey("results");
            result.result = res;
            result.insertTime = System.currentTimeMillis();
            result.expiredTime = System.currentTimeMillis()
                    + Const.EXPIRED_LONG;
            HttpEntity.getInstance().saveResult(
                    "http://bbs-api.example/api/index.php?model=user&ac=index", result);
            parseUser(res);
            // 刷新用户信息时不提示
            if (httpRequest.getAddr().equals(
                    "http://bbs-api.example/api/index.php?model=user&ac=index")) {
                return_msg = "";
            }
        }
        // The reply may arrive after the fragment is detached; userinfo and the cache are already
        // updated, but the views are left alone and the refresh button stays disabled.
        if (isAdded()) {
            updateView();
            if (!TextUtils.isEmpty(return_msg)) {
                TipUtils.ShowShort(return_msg);
            }
            refresh.setEnabled(true);
        }
    }

    /**
     * Null JSON leaves userinfo null, which updateView treats as logged out.
     */
    private void parseUser(String json) {
        userinfo = null;
        if (json != null) {
            userinfo = JSON.parseObject(json, UserInfoVo.class);
        }
    }

    /** 登出 **/
    private void logout() {
        // Drops the cached user info and stamps both times with now, so the entry holds no data
        // and no lifetime. It then blanks the SSO fields and saves the account through FAccountdb
        // before redrawing.
        HttpEntity.getInstance().removeResult(
                "http://bbs-api.example/api/index.php?model=user&ac=index");
        result.result = null;
        result.insertTime = System.currentTimeMillis();
        result.expiredTime = result.insertTime;
        if (account != null) {
            account.setSso_auth("");
            account.setSso_client("");
            HD.FAccountdb.update(account);
        }
        userinfo = null;
        updateView();
    }

    /** 刷新 **/
    private void refresh(boolean isActive) {
        // An active refresh always fetches; a passive one, from checkTip, fetches only when the
        // cached result has expired. The button stays disabled until requestFinished re-enables
        // it.
        if (isActive || result.isExpired()) {
            refresh.setEnabled(false);
            request.setAddr("http://bbs-api.example/api/index.php?model=user&ac=index");
            request.setUmevent("Event_UserInfo");
            load();
        }
    }

    /** 登录 **/
    private void login() {
        // Request code 102 is handled in onActivityResult, which forces a refresh after a
        // successful login.
        startActivityForResult(
                new Intent(acvitiy, ActivityLogin.class), 
                102);
    }

    /** 签到 **/
    private void sign() {
        // Reuses the shared request, so the reply also lands in requestFinished and its user-info
        // handling.
        request.setAddr("http://bbs-api.example/api/index.php?model=signin&ac=dosignin");
        request.setUmevent("Event_Sign");
        load();
    }

    /** 回复 **/
    private void showPost() {
        // Same login guard as collect, draft and message: without an account only a tip is shown.
        if (account == null) {
            TipUtils.ShowShort(R.string.user_tip_unlogin);
        } else {
            // 回复和主题
            ArrayList<CharSequence> urls = new ArrayList<CharSequence>();
            // Order matters: replies first, then threads, one tab per URL in ActivityCell.
            urls.add("http://forum.example/api/index.php?model=user&ac=myreplies"); // 回复
            urls.add("http://forum.example/api/index.php?model=user&ac=mythread"); // 主题
            showCenter(getString(R.string.user_detail_posts), urls,
                    ActivityCell.TAB_CENTER);
        }
    }

    /** 收藏 **/
    private void showCollect() {
        if (account == null) {
            TipUtils.ShowShort(R.string.user_tip_unlogin);
        } else {
            // 收藏
            ArrayList<CharSequence> urls = new ArrayList<CharSequence>();
            urls.add("http://forum.example/api/index.php?model=user&ac=collectlist");
            showCenter(getString(R.string.user_detail_collection), urls,
                    ActivityCell.TAB_CENTER);
        }
    }

    /** 草稿箱 **/
    private void showDraft() {
        if (account == null) {
            TipUtils.ShowShort(R.string.user_tip_unlogin);
        } else {
            // Drafts are read newest id first only to test for emptiness; the list is not passed
            // to the draft screen.
            ArrayList<DraftVo> data = (ArrayList<DraftVo>) HD.FDraftdb
                    .findAll(DraftVo.class, "id desc");
            if (data == null || data.size() == 0) {
                TipUtils.ShowShort(R.string.user_draft_empty);
            } else {
                Intent showIntent = new Intent(acvitiy, ActivityCell.class);
                showIntent.putExtra("type", ActivityCell.TAB_DRAFT);
                showIntent.putExtra("title",
                        getString(R.string.user_detail_draft));
                // Code 103 makes onActivityResult re-run App.checkDraft so the badge reflects
                // edits.
                startActivityForResult(showIntent,
                        103);
            }
        }
    }

    /** 显示搜索界面 **/
    private void showSearch() {
        acvitiy.startActivity(new Intent(acvitiy, ActivitySearch.class));
    }

    /** 显示设置界面 **/
    private void showSettings() {
        acvitiy.startActivity(new Intent(acvitiy, ActivitySettings.class));
    }

    /** 显示用户中心 **/
    private void showCenter(String title, ArrayList<CharSequence> urls,
            int type) {
        // Started from the host activity without a result, so nothing is refreshed on return.
        Intent showIntent = new Intent(acvitiy, ActivityCell.class);
        showIntent.putExtra("type", type);
        showIntent.putExtra("title", title);
        showIntent.putExtra("urls", urls);
        acvitiy.startActivity(showIntent);
    }

    // 切换日夜模式
    private void switchMode() {
        // Flips the global mode, then sets the label from the new value, matching the mapping used
        // at inflate.
        boolean curMode = App.getMode();
        App.setMode(!curMode);
        mode.setText(getString(!curMode ? R.string.user_detail_day
                : R.string.user_detail_night));
    }

    /** 消息通知 **/
    private void showMsg() {
        if (account == null) {
            TipUtils.ShowShort(R.string.user_tip_unlogin);
        } else {
            // 收件和发件
            ArrayList<CharSequence> urls = new ArrayList<CharSequence>();
            // Inbox is folder 0 and outbox folder -1. Code 104 clears the cached inbox on return
            // so App.checkMsg reads fresh data.
            urls.add("http://forum.example/api/index.php?model=postmsg&do=box&folderid=0"); // 收件
            urls.add("http://forum.example/api/index.php?model=postmsg&do=box&folderid=-1"); // 发件
            Intent showIntent = new Intent(acvitiy, ActivityCell.class);
            showIntent.putExtra("type", ActivityCell.TAB_MSG);
            showIntent.putExtra("title", getString(R.string.user_detail_msg));
            showIntent.putExtra("urls", urls);
            startActivityForResult(showIntent, 104);
        }
    }

    /**
     * Rereads the account. With none it clears everything through logout; otherwise it refreshes
     * only if the cache expired and asks App to check for new messages.
     */
    public void checkTip() {
        account = App.getAccount();
        if (account == null) {
            logout();
        } else {
            refresh(false);
            App.checkMsg(); // 监测短消息
        }
    }

    @Override
    public void onFoundNewMsg(boolean hasNew) {
        // The unread label is HTML so it can carry markup; the plain label is restored when
        // nothing is new.
        if (hasNew) {
            msg.setText(Html
                    .fromHtml(getString(R.string.user_detail_msg_unread)));
        } else {
            msg.setText(getString(R.string.user_detail_msg));
        }
    }

    @Override
    public void onFoundNewDraft(boolean hasNew) {
        if (hasNew) {
            draft.setText(Html
                    .fromHtml(getString(R.string.user_detail_draft_unhandle)));
        } else {
            draft.setText(getString(R.string.user_detail_draft));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login the account is read again and a forced refresh runs only if it
        // is now set; other codes not listed here go to the superclass.
        if (requestCode == 102
                && resultCode == Activity.RESULT_OK) {
            account = App.getAccount();
            if (account != null) {
                refresh(true);
            }
        } else if (requestCode == 103) {
            App.checkDraft();
        } else if (requestCode == 104) {
            HttpEntity.getInstance().removeResult(
                    "http://forum.example/api/index.php?model=postmsg&do=box&folderid=0");
            App.checkMsg();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
