/*
 * Base fragment that fetches one URL through HttpAsyn and keeps the latest parsed reply. onCreate
 * reads "url" and "auto" from the arguments and builds one reusable HttpRequest that has this
 * fragment as its delegate. It also creates a FrmLoad cover that doubles as the load-failure
 * listener. onViewCreated starts a load when auto is set and no vo exists yet, and shows the cover
 * meanwhile. requestFinished caches a timestamped Result in HttpEntity and passes the JSON to the
 * subclass parse(). isDestroy is cleared in onCreateView and set in onDestroyView, so a reply that
 * arrives after the view is gone drops vo instead of being parsed.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpDelegate;
import cn.com.lordelor.hongdou.http.HttpEntity;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.http.HttpResp;
import cn.com.lordelor.hongdou.http.Result;

public abstract class FrmBaseNet<T> extends FrmBase implements HttpDelegate {

    /**
     * Last successful reply with its insert and expiry times; it stays null until the first
     * success, which makes isDataExpired report true.
     */
    protected Result result;

    protected T vo;

    protected StringBuilder addrBuilder;

    private String url;

    private boolean loading;

    private boolean autoLoad;

    protected HttpRequest request;

    public interface OnLoadFaileEvent {
        public void onLoadFailed();
    }

    private FrmLoad frmLoad;

    protected OnLoadFaileEvent onLoadListener;

    protected View contentView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != savedInstanceState && !TextUtils.isEmpty(url)) {
            url = savedInstanceState.getString("url");
        } else {
            Bundle b = getArguments();
            url = b.getString("url");
            autoLoad = b.getBoolean("auto");
            // Starts as the base url; subclasses can append to it before calling load().
            addrBuilder = new StringBuilder(url);
            frmLoad = new FrmLoad();

            request = new HttpRequest();
            request.setAddr(url);
            request.setType(0);
            request.setDelegate(this);
            // The same FrmLoad instance is both the cover fragment and the target of onLoadFailed.
            onLoadListener = frmLoad;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        isDestroy = false;

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // vo survives view recreation, so a returning view with data hides the cover and skips the
        // network call.
        if (null == vo) {
            if (autoLoad) {
                load();
            }

            showCoverPanel();
        } else {
            hideCoverPanel();
        }
    }

    @Override
    public void onDestroyView() {
        isDestroy = true;
        super.onDestroyView();
    }

    protected String getUrl() {
        return url;
    }

    @Override
    public void load() {
        loading = true;
        // The full address is copied into the request before the builder is trimmed, so a suffix
        // appended since the last load is sent once. For example, base "…/list" plus "&page=2" is
        // sent as a whole, and the builder is then cut back to the base length.
        request.setAddr(addrBuilder.toString());
        // Reset the builder back to the base url
        addrBuilder.delete(url.length(), addrBuilder.length());
        HttpAsyn.getInstance().doRequest(request);
    }

    public abstract void parse(String json);

    @Override
    public void requestFinished(HttpRequest httpRequest) {
        // Once the view is destroyed the reply is discarded and vo cleared; loading is not reset
        // on this path.
        if (isDestroy) {
            vo = null;
        } else {
            HttpResp response = httpRequest.getResponse();
            String return_code = response.valueForKey("error_code");

            if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
                String res = response.valueForKey("results");
                // An empty "results" field parses nothing, keeps the previous vo and result, and
                // raises no failure callback.
                if (!TextUtils.isEmpty(res)) {
                    Result newResult = new Result();
                    newResult.result = res;
                    newResult.insertTime = System.currentTimeMillis();
                    // Expiry is set to now plus Const.EXPIRED_LONG; isDataExpired later checks
                    // against it.
                    newResult.expiredTime = System.currentTimeMillis()
                            + Const.EXPIRED_LONG;
                    // The cache key is the base url, not the full address with any appended
                    // suffix.
                    HttpEntity.getInstance().saveResult(url, newResult);
                    result = newResult;
                    parse(newResult.result);
                }

            } else {
                TipUtils.ShowShort(response.valueForKey("error_msg"));
                onLoadListener.onLoadFailed();
            }
            loading = false;
        }

    }

    public boolean isDataExpired() {
        return result == null ? true : result.isExpired();
    }

    public boolean isLoading() {
        return loading;
    }

    protected void addCoverPanel(int coverid) {
        childFmgr.beginTransaction().replace(coverid, frmLoad)
                .commitAllowingStateLoss();
    }

    protected void hideCoverPanel() {
        // The detached-state check keeps repeated hide or show calls from committing redundant
        // transactions; commitAllowingStateLoss lets this run even after state is saved.
        if (!frmLoad.isDetached() && !isDestroy) {
            childFmgr.beginTransaction().detach(frmLoad)
                    .commitAllowingStateLoss();

        }
    }

    protected void showCoverPanel() {
        if (frmLoad.isDetached() && !isDestroy) {
            childFmgr.beginTransaction().attach(frmLoad)
                    .commitAllowingStateLoss();
        }
    }

}
