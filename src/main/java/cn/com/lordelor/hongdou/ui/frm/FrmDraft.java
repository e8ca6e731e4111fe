/*
 * Lists locally saved drafts and reopens one in ActivityEditor. Each onResume reloads the list
 * from HD.FDraftdb.findAll ordered by "id desc" and hands it to the adapter. The same list backs
 * the click handler, so row positions match draft entries. A reply draft is one with a thread id:
 * it is labelled as a reply in the list and opened with reply=true. load and onShow do nothing
 * here.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.DraftVo;
import cn.com.lordelor.hongdou.ui.ActivityEditor;
import cn.com.lordelor.hongdou.view.XListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FrmDraft extends FrmBase implements AdapterView.OnItemClickListener,
        FrmVp.OnFragmentShow {
    @ViewInject(id = R.id.list_view)
    XListView listview;

    private DraftAdapter adapter;

    private ArrayList<DraftVo> data;

    private class DraftAdapter extends BaseAdapter {
        protected ArrayList<DraftVo> mList;
        protected LayoutInflater mInflater;

        public DraftAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<DraftVo> data) {
            mList = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view can be attached before onResume
            // supplies data.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public DraftVo getItem(int position) {
            return mList.size() != 0 ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            final DraftVo bean = mList.get(position);
            ViewDraftHolder holder;

            // A new row is inflated only when there is no recycled view; otherwise the holder
            // cached in the tag is reused.
            if (v == null) {
                holder = new ViewDraftHolder();
                v = mInflater.inflate(R.layout.item_draft_layout, null);
                holder.title = (TextView) v.findViewById(R.id.draft_title);
                holder.detail = (TextView) v.findViewById(R.id.draft_detail);
                holder.divider = (ImageView) v.findViewById(R.id.divider);

                v.setTag(holder);
            } else {
                holder = (ViewDraftHolder) v.getTag();
            }

            // Colors are reapplied on every bind, so recycled rows follow the current mode.
            holder.title.setTextColor(Mode.Color_Tx_Main);
            holder.detail.setTextColor(Mode.Color_Tx_Sub);
            holder.divider.setBackgroundResource(Mode.ID_List_Div);

            String titleStr = bean.getTitle();
            String threadid = bean.getThreadid();

            // Label rule: a thread id means a reply; otherwise a title marks a new post; if
            // neither is present, a fixed untitled label is shown.
            if (!TextUtils.isEmpty(threadid)) {
                titleStr = "[回复] " + titleStr;
            } else if (!TextUtils.isEmpty(titleStr)) {
                titleStr = "[新帖] " + titleStr;
            } else {
                titleStr = "[新帖] 未指定标题";
            }
            holder.title.setText(titleStr);
            holder.detail.setText("保存于：" + bean.getDate());

            return v;
        }

        private class ViewDraftHolder {
            public TextView title;
            public TextView detail;
            public ImageView divider;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created in onCreate, so it outlives view recreation and keeps its data.
        adapter = new DraftAdapter(acvitiy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle state) {
        // Unlike the other fragments, a fresh view is inflated on every call.
        View view = inflater.inflate(R.layout.xlist, null);
        FinalActivity.initInjectedView(this, view);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        // The list is re-queried on every resume, so drafts saved or removed in the editor show up
        // on return.
        data = (ArrayList<DraftVo>) HD.FDraftdb.findAll(DraftVo.class, "id desc");
        adapter.setData(data);
        super.onResume();
    }

    public static FrmDraft newInstance(String title) {
        FrmDraft drfFrm = new FrmDraft();
        drfFrm.setRetainInstance(false);
        drfFrm.setTitle(title);
        return drfFrm;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Header rows are subtracted so the position indexes data; with one header, position 1 is
        // the first draft.
        position = position - listview.getHeaderViewsCount();
        DraftVo bean = data.get(position);

        // This uses the same thread-id test as the list label, so a row shown as a reply opens in
        // reply mode.
        boolean reply = !TextUtils.isEmpty(bean.getThreadid());
        Intent draftIntent = new Intent(acvitiy, ActivityEditor.class);
        draftIntent.putExtra("reply", reply);
        draftIntent.putExtra("title", bean.getTitle());
        draftIntent.putExtra("fourmNm", bean.getForumnm());
        draftIntent.putExtra("threadId", bean.getThreadid());
        draftIntent.putExtra("fourmId", bean.getForumid());
        draftIntent.putExtra("quote", bean.getQuote());
        // The draft id goes to the editor so it can refer back to this stored draft.
        draftIntent.putExtra("draftid", bean.getId());
        startActivity(draftIntent);
    }

    @Override
    public void load() {

    }

    @Override
    public void onShow() {
    }

}
