/*
 * Shows the notes list: a pull-to-refresh list whose first adapter row is a search box and whose
 * other rows come from listItems, a list of string maps filled from database cursors. refreshlist
 * loads pinned records and then read, unpinned ones. refreshListResult picks that load or a search
 * query depending on the box's text, and both rebuild listItems before notifying RecordAdapter. A
 * long press stores the record in itemselect and offers pinning, editing, deleting with undo,
 * copying or sharing; each database change is followed by a RecordManager sync. Pulling the list
 * or tapping the menu item syncs with the cloud for a logged-in account and otherwise asks the
 * user to log in, while localuserinfo, set in onCreateView and onResume, filters the list queries.
 */
package com.quadeza.xsj;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iamhabib.easy_preference.EasyPreference;
import com.quadeza.xsj.Event.NewRecord;
import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.DBRecordOperator_records;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.MyApplication;
import com.quadeza.xsj.util.RecordManager;
import com.quadeza.xsj.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    private PullToRefreshListView pListView;
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener;
    /**
     * Inner ListView of pListView; item listeners and scroll selection go through it.
     */
    private ListView mlist;
    private RecordAdapter adapter;
    /**
     * Backs RecordAdapter: adapter row n shows listItems[n-1], and list position p maps to
     * listItems[p-2]. Each map holds record_title, record_content, record_time (epoch millis as
     * text) and record_top, which is either the pin marker or empty.
     */
    private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
    /**
     * Search row inflated once and returned by the adapter for row 0, so the same EditText and its
     * text survive list rebuilds.
     */
    private View searchView;
    private EditText tvsearch;
    /**
     * Record picked by the last long click; the dialog, copy and delete callbacks read this field
     * at the time they run, undo the record its delete took.
     */
    Map<String, String> itemselect;
    /**
     * Clear icon in the search row; refreshListResult shows it only while the search text is
     * non-empty.
     */
    private ImageView deleteImage;
    /**
     * Account passed to the list queries; when nobody is logged in it is a placeholder whose
     * fields are all empty strings.
     */
    public UserInfo localuserinfo;

    /**
     * Rebuilds the list after every change to the search text, including changes made in code
     * through setText.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshListResult();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_home, null);

        // Without this, onCreateOptionsMenu is not called and the sync item never appears.
        setHasOptionsMenu(true);

        // Inflated without a parent because the adapter returns this view directly as row 0.
        searchView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search, null);
        deleteImage = searchView.findViewById(R.id.image_delete);
        deleteImage.setVisibility(View.INVISIBLE);
        // Acts on every touch event on the icon, not only a completed tap, and consumes it.
        // Clearing the text fires the watcher, which hides the icon and restores the full list.
        deleteImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvsearch.setText("");
                tvsearch.setCursorVisible(false);
                if(getActivity() != null) {
                    Utils.hideSoftKeyboard(getActivity(),getView());
                }
                return true;
            }
        });
        tvsearch = searchView.findViewById(R.id.tvsearch);
        tvsearch.addTextChangedListener(textWatcher);
        // The box sits inside a list row, so touch-mode focus and the cursor are switched on only
        // when the user taps it.
        tvsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tvsearch != null) {
                tvsearch.setFocusableInTouchMode(true);
                tvsearch.setCursorVisible(true);
                tvsearch.requestFocus();
                }
            }
        });

        // Without a stored user, a profile with empty fields is used so that the queries still
        // receive a non-null account.
        UserInfo userinfo = LocalUserInfo.getUserInfo();
        localuserinfo = new UserInfo();
        if(userinfo == null){
            userinfo = new UserInfo();
            userinfo.setContact("");
            userinfo.setInterest("");
            userinfo.setSex("");
            userinfo.setLocation("");
            userinfo.setName("");
            userinfo.setPassword("");
            userinfo.setArticle("");
            localuserinfo = userinfo;
        }
        else {
            localuserinfo = userinfo;
            Log.i("LOGCAT", "登录账户 is:" + userinfo.getName());
        }

       pListView = v.findViewById(R.id.pull_to_refresh_listview);
        mlist = pListView.getRefreshableView();

        pListView.getLoadingLayoutProxy().setRefreshingLabel("正在同步");
        pListView.getLoadingLayoutProxy().setPullLabel("下拉同步");
        pListView.getLoadingLayoutProxy().setReleaseLabel("释放开始同步");

        FloatingActionButton fabImageButton = v.findViewById(R.id.fab_image_button);
        fabImageButton.requestFocus();
        fabImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
               intent.setClass(getActivity(), NewRecordActivity.class);
                startActivity(intent);
            }
        });

        // Fills listItems before the adapter exists; refreshlist skips its notify in that case.
        refreshlist();
        adapter = new RecordAdapter();
        pListView.setAdapter(adapter);

        // Positions 0 and 1 come before the records: position 1 is the search row (adapter row 0),
        // so listItems entry i sits at position i + 2.
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // A tap on position 0 does nothing; a tap on position 1 focuses the search box.
               if(position < 2) {
                   if (position == 1)
                   {
                       tvsearch.setFocusableInTouchMode(true);
                       tvsearch.setCursorVisible(true);
                       tvsearch.requestFocus();
                   }
                }
                else {
                   // A tap on a record first hides the search cursor and keyboard.
                   tvsearch.setCursorVisible(false);
                   if(getActivity() != null) {
                       Utils.hideSoftKeyboard(getActivity(),getView());
                   }
                   // Builds a holder over the tapped row to reach its views, then toggles between
                   // mDesc and mName, which getView fills with the same content.
                   ViewHolder viewHolder = new ViewHolder(view);
                   if(viewHolder.mDesc.getVisibility()==View.GONE) {
                        viewHolder.mDesc.setVisibility(View.VISIBLE);
                        viewHolder.mName.setVisibility(View.GONE);
                    } else
                    {
                        viewHolder.mDesc.setVisibility(View.GONE);
                        viewHolder.mName.setVisibility(View.VISIBLE);

                        // When a row is collapsed and its top lies at or above the first visible
                        // position, the list jumps so that the row starts at the top. For example,
                        // with first visible 7 and a click on 7, setSelection(7) is called.
                        int firstposition= mlist.getFirstVisiblePosition();

                        if (position <= firstposition) {
                            mlist.setSelection(position);
                        }
                    }
                }
            }
        });

        // Positions 0 and 1 are ignored. For a record, the map is kept in itemselect, and the menu
        // array is chosen by whether record_top holds the pin marker; the switch cases follow that
        // array's item order.
        mlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(position >= 2) {
                    tvsearch.setCursorVisible(false);
                    if(getActivity() != null) {
                        Utils.hideSoftKeyboard(getActivity(),getView());
                    }
                    Log.i("LOGCAT", "position is:" + position);
                    itemselect = listItems.get(position - 2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    if (itemselect.get("record_top").toString().equals("置顶")) {
                        builder.setItems(R.array.menuzd, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Log.i("LOGCAT", "选择了取消置顶");
                                        // Unpinning is keyed by the record's content text. After
                                        // the database changes, the list is reloaded from the
                                        // database rather than edited in place.
                                        DBRecordOperator_records.getInstance().resettotop(itemselect.get("record_content").toString());
                                        DBRecordOperator_records.getInstance().resetalltopvalue();
                                        RecordManager.getInstance().syncRecords(null);
                                        listItems.clear();
                                        adapter.notifyDataSetChanged();
                                        refreshlist();
                                        adapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), EditrecordActivity.class);
                                        // The editor receives the record only through its content
                                        // and title extras.
                                        intent.putExtra("content",itemselect.get("record_content").toString());
                                        intent.putExtra("title",itemselect.get("record_title").toString());
                                        startActivity(intent);
                                        break;
                                    case 2:
                                        Log.i("LOGCAT", "选择了删除");
                                        Log.i("LOGCAT", "position content is:" + itemselect.get("record_content"));
                                        // position - 2 is the listItems index at press time;
                                        // deleteRecord keeps it for undo.
                                        deleteRecord(position-2);
                                        break;
                                    case 3:
                                        Log.i("LOGCAT", "选择了删除");
                                        Log.i("LOGCAT", "position content is:" + itemselect.get("record_content"));
                                        copyRecord();
                                        break;
                                    case 4:
                                        // Sharing opens a chooser over ACTION_SEND with the
                                        // content as plain text.
                                        Intent intentSend = new Intent(Intent.ACTION_SEND);
                                        intentSend.setType("text/plain");
                                        intentSend.putExtra(Intent.EXTRA_TEXT, itemselect.get("record_content").toString());
                                        startActivity(Intent.createChooser(intentSend, "分享"));
                                        break;
                                }
                            }

                        });
                    } else {
                        builder.setItems(R.array.menuwzd, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Log.i("LOGCAT", "选择了置顶");
                                        // Pinning gives the record one more than the largest top
                                        // value in the database; for example, with 3 as the
                                        // largest, the record gets 4.
                                        int lasttopvalue = DBRecordOperator_records.getInstance().biggesttopitemvalue();
                                        Log.i("LOGCAT", "lasttopvalue is:" + lasttopvalue);
                                        DBRecordOperator_records.getInstance().settop_content(lasttopvalue + 1, itemselect.get("record_content").toString());
                                        DBRecordOperator_records.getInstance().resetalltopvalue();
                                        RecordManager.getInstance().syncRecords(null);
                                        listItems.clear();
                                        adapter.notifyDataSetChanged();
                                        refreshlist();
                                        adapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), EditrecordActivity.class);
                                        intent.putExtra("content",itemselect.get("record_content").toString());
                                        intent.putExtra("title",itemselect.get("record_title").toString());
                                        startActivity(intent);
                                        break;
                                    case 2:
                                        Log.i("LOGCAT", "选择了删除");
                                        Log.i("LOGCAT", "position content is:" + itemselect.get("record_content"));
                                        deleteRecord(position - 2);
                                        break;
                                    case 3:
                                        copyRecord();
                                        break;
                                    case 4:
                                        Intent intentSend = new Intent(Intent.ACTION_SEND);
                                        intentSend.setType("text/plain");
                                        intentSend.putExtra(Intent.EXTRA_TEXT, itemselect.get("record_content").toString());
                                        startActivity(Intent.createChooser(intentSend, "分享"));
                                        break;
                                }
                            }
                        });
                    }
                    builder.show();
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire; this holds for the two leading positions as well.
                return true;
            }
        });

        // Only a pull down from the top of the list starts a refresh.
        pListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pListView.setOnRefreshListener(refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                final String str = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // The last-synced label takes the time at which the pull begins, whether or not
                // the sync later succeeds.
                pListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后同步时间:" + str);
                // Checked on each pull, so a login made in another screen takes effect without
                // recreating the view.
                if(LocalUserInfo.getUserInfo() == null)
                {
                    showLoginDialog();
                    // onRefreshComplete is posted to the main thread's queue so that it runs after
                    // this listener returns; the login dialog's buttons also complete the refresh.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            pListView.onRefreshComplete();
                            // This allows for reverse direction of
                            // scrolling
                            ListView mlist = pListView.getRefreshableView();
                            if (!mlist.isStackFromBottom()) {
                                mlist.setStackFromBottom(true);
                            }
                            mlist.setStackFromBottom(false);
                        }
                    });
                }
                else {
                    // For a logged-in account, the cloud sync runs through RecordManager and
                    // reports back through afterExecute.
                    RecordManager.getInstance().syncRecords(new RecordManager.CallBack() {
                        @Override
                        public void preExecute() {
                            //do nothing
                        }

                        @Override
                        public void afterExecute(boolean result) {
                            // Only a successful sync rebuilds the list, keeping any search text
                            // applied; the toast is skipped once the fragment has no activity.
                            if(result)
                            {
                                refreshListResult();
                                if(getActivity() != null) {
                                    Toast.makeText(getActivity(), "同步成功", Toast.LENGTH_LONG).show();
                                }
                            }

                            // The pull indicator is closed whether the sync succeeded or failed.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    pListView.onRefreshComplete();
                                    // This allows for reverse direction of
                                    // scrolling
                                    ListView mlist = pListView.getRefreshableView();
                                    if (!mlist.isStackFromBottom()) {
                                        mlist.setStackFromBottom(true);
                                    }
                                    mlist.setStackFromBottom(false);
                                }
                            });
                        }
                    });
                }
            }
        });

        // Registered here and unregistered in onDestroyView, so each view lifetime registers
        // exactly once; EventBus throws when the same subscriber registers twice.
        EventBus.getDefault().register(this);

        return v;
    }

    /**
     * Copies the content of itemselect, so it relies on a long press having set that field first.
     */
    private void copyRecord() {
        ClipboardManager clipboardManager = (ClipboardManager) MyApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("content",itemselect.get("record_content"));
        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the main thread whichever thread posts NewRecord, and resets the pull view's own
     * scroll offset to the origin.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewRecord event) {
        if(pListView != null) {
            pListView.scrollTo(0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * position is the listItems index at press time and is where undo puts the record back. The
     * record leaves the list and database at once. When the "prompt_switch" preference is off (it
     * defaults to on), no undo bar is offered.
     */
    private void deleteRecord(final int position) {
       // Captured first because a later long press may replace itemselect before undo is tapped.
       final Map<String, String> deleted = itemselect;
       // The Snackbar appears before the removal below, but its action runs only later, after the
       // record is gone.
       if( EasyPreference.with(getActivity()).getBoolean("prompt_switch",true)) {
           Snackbar.make(pListView, "笔记已删除", Snackbar.LENGTH_LONG)
                   .setAction("撤销", new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // Undo puts the same map back at its old index, restores the record by
                           // content and syncs again.
                           listItems.add(position,deleted);
                           DBRecordOperator_records.getInstance().restore(deleted.get("record_content").toString());
                           RecordManager.getInstance().syncRecords(null);
                           adapter.notifyDataSetChanged();
                       }
                   }).show();
       }
           // remove(Object) compares maps by their entries, so it removes the first map whose four
           // entries equal those of the pressed one.
           listItems.remove(itemselect);
           // The database delete, like restore, is keyed by the content text.
           DBRecordOperator_records.getInstance().delete(itemselect.get("record_content").toString());
           RecordManager.getInstance().syncRecords(null);
           adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 1 is the id that onOptionsItemSelected checks for.
        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "同步");

        menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the indicator and runs the same listener as a pull, including the login check.
        // setRefreshing of pulltorefresh 2.1.1 only shows the indicator, so the listener is called here.
        if(item.getItemId() == 1 && !pListView.isRefreshing()){
            pListView.setRefreshing();
            refreshListener.onRefresh(pListView);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fields stay package-private so that the generated binding can assign them; getView and the
     * click listener each build a fresh holder over a row view.
     */
    static class ViewHolder {
        @BindView(R.id.main_text1Z)
        TextView mMainText1Z;
        @BindView(R.id.text_time)
        TextView mTextTime;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.desc)
        TextView mDesc;

        @BindView(R.id.divider_line)
        View mDividerLine;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Jumps the inner list to its first row; it does nothing before onCreateView has set mlist.
     */
    public void scrollToTop() {
        if(mlist != null){
            mlist.setSelection(0);
        }
    }

    /**
     * Returns true only when the box had text, after clearing it, hiding the cursor and restoring
     * the full list; false leaves everything unchanged. The setText call also fires the watcher,
     * which rebuilds the list as well.
     */
    public boolean needClearSearch() {
        boolean searched = false;
        if(!TextUtils.isEmpty(tvsearch.getText().toString())) {
            tvsearch.setText("");
            tvsearch.setCursorVisible(false);
            refreshListResult();
            searched = true;
        }

        return searched;
    }

    /**
     * Rebuilds listItems in display order: pinned records first, then read, unpinned ones, each
     * from its own cursor with columns 1, 2 and 6 as title, content and time. With an empty
     * cursor, moveToFirst leaves it after the last row, so the loop does not run.
     */
    private void refreshlist() {
        listItems.clear();
        Cursor result = DBRecordOperator_records.getInstance().topitems(localuserinfo);
        result.moveToFirst();
        while (!result.isAfterLast()) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("record_title", result.getString(1));
            item.put("record_content",result.getString(2));
            item.put("record_time",result.getString(6));
            // Rows from topitems get the pin marker; rows from the second query get empty text.
            item.put("record_top","置顶");
            listItems.add(item);
            result.moveToNext();
        }
        if (result != null) {
            result.close();
        }

        result = DBRecordOperator_records.getInstance().readednottopitems(localuserinfo);
        result.moveToFirst();
        while (!result.isAfterLast()) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("record_title", result.getString(1));
            item.put("record_content", result.getString(2));
            item.put("record_time",result.getString(6));
            item.put("record_top","");
            listItems.add(item);
            result.moveToNext();
        }
        if (result != null) {
            result.close();
        }

        // adapter is still null on the first call, made from onCreateView.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the account each time the fragment resumes, because a login may have happened in
     * another activity, and rebuilds the list with that account.
     */
    @Override
    public void onResume() {
        UserInfo userinfo = LocalUserInfo.getUserInfo();
        localuserinfo = new UserInfo();
        if(userinfo == null){
            userinfo = new UserInfo();
            userinfo.setContact("");
            userinfo.setInterest("");
            userinfo.setSex("");
            userinfo.setLocation("");
            userinfo.setName("");
            userinfo.setPassword("");
            userinfo.setArticle("");
            localuserinfo = userinfo;
        }
        else {
            localuserinfo = userinfo;
            Log.i("LOGCAT", "登录账户 is:" + userinfo.getName());
        }

        refreshListResult();

        UserInfo userInfo = LocalUserInfo.getUserInfo();
        if(userInfo == null )
        {
            // launch_time counts resumes while logged out, and the hint shows while the new count
            // is below 3. A stored 0 becomes 1 and shows it, a stored 1 becomes 2 and shows it,
            // and a stored 2 becomes 3 and does not.
            int times = EasyPreference.with(MyApplication.getContext()).getInt("launch_time",0);
            EasyPreference.with(MyApplication.getContext()).addInt("launch_time",times+1).save();
            if(times + 1 < 3) {
                Snackbar.make(pListView, "设置帐号，即可备份笔记到云端！", Snackbar.LENGTH_LONG)
                        .setAction("试试吧", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }).show();
            }
        }
        super.onResume();
    }

    /**
     * Empty search text hides the clear icon and loads the normal list; any other text replaces
     * the list with search results, in the order the query returns them.
     */
    private void refreshListResult() {
        if (TextUtils.isEmpty(tvsearch.getText().toString())) {
            deleteImage.setVisibility(View.INVISIBLE);
            refreshlist();
        }else {
            deleteImage.setVisibility(View.VISIBLE);
            listItems.clear();
            Cursor result = DBRecordOperator_records.getInstance().selectsearch(tvsearch.getText().toString(), localuserinfo);
            result.moveToFirst();
            while (!result.isAfterLast()) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("record_title", result.getString(1));
                item.put("record_content", result.getString(2));
                item.put("record_time", result.getString(6));
                // Search rows carry their own pin state: a non-empty column 4 marks the record as
                // pinned.
                if(!result.getString(4).equals("")) {
                    item.put("record_top", "置顶");
                }
                else {
                    item.put("record_top", "");
                }
                listItems.add(item);
                result.moveToNext();
            }
            if (result != null) {
                result.close();
            }
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adapter over listItems with the search row placed before them at row 0.
     */
    public class RecordAdapter extends BaseAdapter {
        /**
         * Milliseconds in 24 hours, used to step back whole days from today's midnight.
         */
        final long oneDayMS = 24L * 60 * 60 * 1000;
        final SimpleDateFormat formatter;
        final SimpleDateFormat shortFormatter;

        public RecordAdapter() {
            // The full-date pattern also serves to cut a time down to its local midnight in
            // getTimeString.
            formatter = new SimpleDateFormat("yyyy-MM-dd");
            shortFormatter = new SimpleDateFormat("MM-dd");
        }

        @Override
        public int getCount() {
            // One extra row for the search box, so an empty listItems still gives a count of 1.
            int count = (listItems != null ? listItems.size() : 0) + 1;
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Row 0 has no record behind it and yields null.
            return position > 0 ? listItems.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // convertView is never reused: with the default single view type, a recycled view
            // could be the shared search row, so each record row is inflated anew.
            if (position == 0) {
                view = searchView;
            } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
                Map<String, String> record = listItems.get(position - 1);
                String content = record.get("record_content");
                // Name and desc get the same content; the item click listener toggles which one is
                // visible.
                viewHolder.mName.setText(content);
                viewHolder.mDesc.setText(content);

                viewHolder.mMainText1Z.setText(record.get("record_top"));
                viewHolder.mTextTime.setText(getTimeString(record.get("record_time")));
            }
            return view;
        }

        /**
         * Turns epoch millis text into a label: empty for null, non-numeric or 0; a day label for
         * today and each of the seven days before; otherwise MM-dd within the current year and
         * yyyy-MM-dd outside it.
         */
        private String getTimeString(String time) {
            long timeStamp;
            try {
                timeStamp = Long.valueOf(time);
                if (timeStamp == 0){
                    return "";
                }
            } catch (NumberFormatException ne) {
                return "";
            }

            String returnTime = "";
            try {
                // Formatting and then parsing drops the time of day, leaving local midnight, so
                // two times on the same calendar day give equal Dates. For example, a record from
                // three days ago in the evening becomes that day's midnight, equals today minus 3
                // * oneDayMS, and gets the 3-day label.
                Date dateday = formatter.parse(formatter.format(new Date(timeStamp)));
                Date today = formatter.parse(formatter.format(new Date()));

                Date sevenDaysBefore = new Date(today.getTime() - 7 * oneDayMS);
                if (dateday.equals(sevenDaysBefore)) {
                    returnTime = "7天前";
                } else if (dateday.equals(new Date(today.getTime() - 6 * oneDayMS))) {
                    returnTime = "6天前";
                } else if (dateday.equals(new Date(today.getTime() - 5 * oneDayMS))) {
                    returnTime = "5天前";
                } else if (dateday.equals(new Date(today.getTime() - 4 * oneDayMS))) {
                    returnTime = "4天前";
                } else if (dateday.equals(new Date(today.getTime() - 3 * oneDayMS))) {
                    returnTime = "3天前";
                } else if (dateday.equals(new Date(today.getTime() - 2 * oneDayMS))) {
                    returnTime = "2天前";
                } else if (dateday.equals(new Date(today.getTime() - oneDayMS))) {
                    returnTime = "昨天";
                } else if (dateday.equals(today)) {
                    returnTime = "今天";
                } else {
                    // Dates more than seven days old and dates after today fall here; getYear
                    // compares their calendar years.
                    if (dateday.getYear() == today.getYear()) {
                        returnTime = shortFormatter.format(dateday);
                    } else {
                        returnTime = formatter.format(dateday);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return returnTime;
        }
    }

    /**
     * Fetches up to three unread records in the background. Each pass counts the unread records
     * again, takes the first one and marks it read by its column 0 id, so the next pass finds a
     * different record.
     */
    private class MyTask extends AsyncTask<Void, Void, ArrayList<Map<String, String>>> {
        @Override
        protected ArrayList<Map<String, String>> doInBackground(Void... params) {
            ArrayList<Map<String, String>> mArrayList = new ArrayList<Map<String, String>>();
            int items = 0;
            for (int i = 0; i < 3; i++) {
                items = DBRecordOperator_records.getInstance().unreaditems(localuserinfo);
                Log.i("LOGCAT", "unread items num. is:" + items);
                if(items > 0 ) {
                    Cursor result = DBRecordOperator_records.getInstance().firstunreaditems(localuserinfo);
                    // A pass whose cursor has no row marks nothing as read.
                    if (result.moveToFirst()) {
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("record_title", result.getString(1));
                        item.put("record_content", result.getString(2));
                        item.put("record_time", result.getString(6));
                        item.put("record_top", "");
                        mArrayList.add(item);
                        DBRecordOperator_records.getInstance().setreaditems(result.getInt(0));
                    }
                    if (result != null) {
                        result.close();
                    }
                }
            }
            return mArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Map<String, String>> result) {
            // Each record is inserted at index 0, which reverses the order: the last one fetched
            // ends up first.
            for (Map<String, String> string : result) {
                listItems.add(0, string);
            }
            pListView.onRefreshComplete();

            // This allows for reverse direction of
            // scrolling
            ListView mlist = pListView.getRefreshableView();
            if (!mlist.isStackFromBottom()) {
                mlist.setStackFromBottom(true);
            }
            mlist.setStackFromBottom(false);
            // The adapter is notified last, after the inserts and the refresh completion.
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    /**
     * Shows a horizontal dialog scaled from 0 to 100 and returns it to the caller, which updates
     * its progress and dismisses it. Back cancels it; a tap outside does not.
     */
    public ProgressDialog showSyncProgressDialog(){
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("云同步进度");
        progressDialog.setIcon(android.R.drawable.ic_dialog_alert);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.show();
        return  progressDialog;
    }

    /**
     * Shows the failure alert at once; the returned builder has already been used to show it.
     */
    protected  AlertDialog.Builder showSyncFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());//定义了构造器builder。
        builder.setMessage("云同步失败，请检查网络设置！");
        builder.setTitle("提示");

        builder.setPositiveButton("确定", //确定按钮的点击事件。
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();//display出此Alert对话框。
        return builder;
    }

    /**
     * Asks the user to log in; confirming opens LoginActivity.
     */
    protected  AlertDialog.Builder showNotLoggedInDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());//定义了构造器builder。
        builder.setMessage("亲，账户未登录，无法执行云备份！现在登录？");
        builder.setTitle("提示");

        builder.setPositiveButton("确定", //确定按钮的点击事件。
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton("取消", //取消按钮的点击事件。
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();//display出此Alert对话框。
        return builder;
    }

    protected  AlertDialog.Builder showUploadDoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());//定义了构造器builder。
        builder.setMessage("上传本地记录到云备份完成！");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", //确定按钮的点击事件。
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();//display出此Alert对话框。
        return builder;
    }

    /**
     * Confirming opens MainActivity after a download has finished.
     */
    protected  AlertDialog.Builder showDownloadDoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());//定义了构造器builder。
        builder.setMessage("下载云备份到本地完成！");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", //确定按钮的点击事件。
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(),MainActivity.class);
                        startActivity(intent);
                    }
                });
        builder.create().show();//display出此Alert对话框。
        return builder;
    }

    /**
     * Called by the pull listener when nobody is logged in. Both buttons end the pull indicator,
     * and confirming also opens LoginActivity.
     */
    protected  AlertDialog.Builder showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());//定义了构造器builder。
        builder.setMessage("登录帐号即可在多设备之间同步备份笔记到云端，赶快试试吧！");
        builder.setTitle("登录或注册");
        builder.setPositiveButton("确定", //确定按钮的点击事件。
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pListView.onRefreshComplete();
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),LoginActivity.class);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton("取消", //取消按钮的点击事件。
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pListView.onRefreshComplete();
                    }
                });
        builder.create().show();//display出此Alert对话框。
        return builder;
    }

}
