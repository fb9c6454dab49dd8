/*
 * Shows an article feed in a pull-to-refresh list, filled first from the local article table and
 * then extended with articles fetched as JSON from a server. When the view is created, the adapter
 * is built from up to totalhan stored rows. If the table is empty, a worker thread downloads and
 * stores articles, then rebuilds the adapter on the main thread. A pull gesture, or the first view
 * creation on a new calendar day, starts MyTask, whose background step calls getarticle to fetch
 * articles after the last stored id, insert them and turn them into Message items that
 * onPostExecute merges into listItems. The fields list, lastarticleid, user_contact and upordown
 * are shared by these paths, and tapping a row opens WebActivity with the article address.
 */
package com.quadeza.xsj;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iamhabib.easy_preference.EasyPreference;
import com.quadeza.xsj.bean.Message;
import com.quadeza.xsj.util.ChatAdapter;
import com.quadeza.xsj.util.DBRecordOperator_articles;
import com.quadeza.xsj.util.GetJSONReturn;
import com.quadeza.xsj.util.MyApplication;
import com.quadeza.xsj.util.ProperUtil;
import com.quadeza.xsj.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadFragment extends BaseFragment {

    /**
     * Replaced whenever getAdapter runs again, as in the background rebuild in getarticlehistory;
     * MyTask and the click listener read this field when they run, so they use whichever adapter
     * is current then.
     */
    private BaseAdapter adapter;

    private PullToRefreshListView lvData;
    private ListView mlist;
    /**
     * The list handed to ChatAdapter by getAdapter; onPostExecute adds to it in place and then
     * notifies the adapter, and a rebuild swaps in a new list.
     */
    private List<Message> listItems;
    /**
     * Holds "down" or "up", set just before each MyTask launch and read only in onPostExecute, so
     * the value at completion time decides between prepend and append.
     */
    private String upordown;
    /**
     * Article id from column 1 of the row returned by selectlastitem(), or 0 when the table is
     * empty; sent as the lastarticleid query parameter.
     */
    private int lastarticleid=0;
    private String user_contact;
    /**
     * Rows as maps keyed id, title, subscribe, catalog, content, img1, img2, img3 and createtime;
     * reassigned by both getarticle and getarticlehistory, and filled by getarticle's worker
     * thread.
     */
    private ArrayList<HashMap<String, Object>> list;
    /**
     * Volatile so that the write on the worker thread is seen by the polling loop in getarticle;
     * reset to false at the start of each call and set true only after a non-null reply is fully
     * parsed.
     */
    private volatile boolean getarticlefinish;//是否从服务器上获取数据完毕标志
    /**
     * Passed to selectlastitem as the row count for the initial history load.
     */
    private int totalhan=5;//第一次加载条数
    private int backclicktime = 0;
    private File Directory;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_read, null);

        setHasOptionsMenu(false);

        lvData = v.findViewById(R.id.pull_to_refresh_listview);
        // The click listener attaches to the inner ListView rather than to the pull-to-refresh
        // wrapper.
        mlist = lvData.getRefreshableView();
        mlist.setOnItemClickListener(mOnItemClickListener);

        // getAdapter performs the database read of getarticlehistory synchronously here on the UI
        // thread, and when the table is empty it also starts the background download.
        adapter = getAdapter();
        lvData.setAdapter(adapter);

        // In this mode only the pull from the start is offered, so onPullUpToRefresh is reached
        // only if the mode is changed to include the end.
        lvData.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = lvData.getLoadingLayoutProxy();
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setPullLabel("下拉刷新");  // 下拉时
        startLabels.setReleaseLabel("释放开始刷新");//释放时

        lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (getActivity()!=null&&!Utils.isNetworkAvailable(getActivity())) //检测到无网络，则显示toast，并且刷新动画结束
                {
                    Toast.makeText(getActivity(), "哎呀，网络不给力~", Toast.LENGTH_SHORT).show();
                    // The completion is posted to a later message on the main thread instead of
                    // ending the refresh from inside the library's own callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            lvData.onRefreshComplete();
                        }
                    });
                } else
                {
                    // "下拉刷新"显示的label
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    // 更新最后更新的时间
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);

                    // Set before execute, because onPostExecute reads it to insert the new items
                    // at the top.
                    upordown = "down";
                    new MyTask().execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (getActivity() != null && !Utils.isNetworkAvailable(getActivity())) //检测到无网络，则显示toast，并且刷新动画结束
                {
                    Toast.makeText(getActivity(), "哎呀，网络不给力~", Toast.LENGTH_SHORT).show();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            lvData.onRefreshComplete();
                        }
                    });
                }else  {
                    // "上拉加载更多"显示的label
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    // 更新最后更新的时间
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);

                    // "up" makes onPostExecute append the fetched items at the end of the list.
                    upordown = "up";
                    new MyTask().execute();
                }
            }
        });

        int lastDay = EasyPreference.with(getActivity())
                .getInt("last_update_day", -1);
        // The day is kept as yyyyMMdd, so each new date fetches. A stored -1 means the first
        // launch always fetches.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        // A stored value equal to today's number skips the fetch, so reopening the screen on the
        // same day shows only the local history until the user pulls.
        if(today!=lastDay)
        {
            upordown="down";
            new MyTask().execute();

            // Saved immediately after the task starts, before it finishes, so a fetch that fails
            // or times out is not retried by this check until the day number changes.
            EasyPreference.with(getActivity())
                    .addInt("last_update_day", today)
                    .save();
        }

        return v;
    }

    /**
     * Builds a new ChatAdapter over a fresh listItems loaded from the database; the caller must
     * still set it on lvData, as onCreateView and the rebuild in getarticlehistory do.
     */
    private BaseAdapter getAdapter() {
        listItems = getMyData();
        BaseAdapter adapter = new ChatAdapter(getActivity(), listItems,mlist);
        return adapter;
    }

    /**
     * Delegates the initial load to getarticlehistory; the empty list created first is replaced by
     * its result.
     */
    private List<Message> getMyData() {

        List<Message> mData = new ArrayList<Message>();
        //第一次加载，加载历史记录
        mData=getarticlehistory();

        return mData;
    }

    //点击条目--》跳转到显示详细内容的页面
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //获取与文章内容相关的各项参数：内容地址等
            Properties properties = ProperUtil.getProperties(getActivity().getApplicationContext());
            // The property is read again on every tap, and the item's stored content string is
            // appended directly to it to form weburl.
            String serverurl = properties.getProperty("serverUrlarticle");

            //因为列表上部有一个加载中的标签，所以所有的item从1开始
            Message msg=(Message)adapter.getItem(position-1);
            String content = msg.getContent().toString();

            //跳转到WebActivity，展现完整的文章内容
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebActivity.class);
            intent.putExtra("weburl",serverurl+content);
            // Both title and desc carry the item's value, which the list builders fill from the
            // subscribe field.
            intent.putExtra("title", msg.getValue());
            intent.putExtra("desc", msg.getValue());

            //如果有图片，把图片地址传给webactivty
            if(!TextUtils.isEmpty(msg.getPath1()))
            {
                // The value is the first image's full address, serverUrl1 plus the stored image
                // name, as set when the Message was built.
                intent.putExtra("image_url",msg.getPath1());
            }
            startActivity(intent);

        }
    };


    /**
     * Blocking fetch meant for a background thread. It reads the last stored id, starts a worker
     * that downloads and parses the newer rows into list, then polls until the worker signals or
     * about ten seconds pass. On success it inserts every fetched row and returns Message items
     * for the rows that have at least one image. On timeout or failure it returns an empty list
     * and inserts nothing.
     */
    public List<Message> getarticle() {
        //获取数据库当前数据的最后一条文章id号
        getarticlefinish=false;
        Cursor result_article= DBRecordOperator_articles.getInstance().selectlastitem();
        if(result_article.getCount()>0) {
            Log.i("LOGCAT","result_article.getCount() is:"+result_article.getCount());
            result_article.moveToFirst();
            // Column 1 holds the article id, the same column getarticlehistory reads as id.
            lastarticleid=result_article.getInt(1);
            Log.i("LOGCAT","lastarticleid is:"+lastarticleid);
        }else {
            lastarticleid=0;
        }
        // The cursor is closed before the worker starts; lastarticleid already holds the value the
        // request needs.
        if (result_article != null) {
            result_article.close();
            result_article = null;
        }

        List<Message> msgList = new ArrayList<Message>();

        // The contact parameter is always sent empty from this method.
        user_contact="";
        // A new list per call keeps rows from an earlier fetch from being inserted again.
        list=new ArrayList<HashMap<String, Object>>();
        list.clear();

        //开线程：从服务器端获取最新的文章列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Properties properties = ProperUtil.getProperties(MyApplication.getContext());
                    String serverurl = properties.getProperty("serverUrl");
                    // With lastarticleid 42 the request is serverUrl +
                    // "/getarticles?contact=&lastarticleid=42".
                    String path = serverurl + "/getarticles?contact="+user_contact+"&lastarticleid="+lastarticleid;
                    GetJSONReturn getjsondata = new GetJSONReturn();
                    String jsondata = getjsondata.get(path);
                    Log.i("LOGCAT","jsondata is:"+jsondata);
                    // A null reply leaves getarticlefinish false, so the caller waits out the full
                    // timeout and returns an empty list.
                    if(jsondata!=null)
                    {
                        int i = 0;
                        JSONArray array = new JSONArray(jsondata);
                        while (i < array.length()) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // getString throws if a key is missing; the catch below then leaves
                            // the flag false, so a partly filled list is never read.
                            map.put("id", jsonObject.getString("id"));
                            map.put("title", jsonObject.getString("title"));
                            map.put("subscribe", jsonObject.getString("subscribe"));
                            map.put("catalog", jsonObject.getString("catalog"));

                            map.put("content", jsonObject.getString("content"));
                            map.put("img1", jsonObject.getString("img1"));
                            map.put("img2", jsonObject.getString("img2"));
                            map.put("img3", jsonObject.getString("img3"));

                            map.put("createtime", jsonObject.getString("createtime"));

                            list.add(map);
                            i++;
                        }
                        // Set only after every element is added, so on the success path the
                        // polling thread never sees a half-filled list.
                        getarticlefinish = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        //获取回来消息的标志
        int time=0;
        while(true)
        {
            try {
                // Polls every 10 ms; the time counter below turns these sleeps into the timeout.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(getarticlefinish==true) {
                //将list（从服务器获取的最新增量）写入数据库
                for(int i=0;i<list.size();i++)
                {
                    String id = list.get(i).get("id").toString();
                    String title = list.get(i).get("title").toString();
                    String subscribe = list.get(i).get("subscribe").toString();
                    String catalog = list.get(i).get("catalog").toString();

                    String content = list.get(i).get("content").toString();
                    String img1 = list.get(i).get("img1").toString();
                    String img2 = list.get(i).get("img2").toString();
                    String img3 = list.get(i).get("img3").toString();

                    String createtime = list.get(i).get("createtime").toString();
                    DBRecordOperator_articles.getInstance().insert(id, title, subscribe, catalog, content, img1, img2, img3,createtime);
                }

                //从list中开始生成msgList
                int imgnum = 0;
                for (int i = 0; i < list.size(); i++) {
                    imgnum = 0;
                    for (int j = 1; j < 4; j++) {
                        if (!list.get(i).get("img" + j).toString().equals("")) {
                            imgnum++;
                        }
                    }
                    switch (imgnum) {
                        // No Message is built, so articles without images are stored but never
                        // shown in the list.
                        case 0://没有图片的状况
                            break;
                        case 1://一张图的情况
                            Message msg1 = new Message();
                            msg1.setType(1);
                            msg1.setValue(list.get(i).get("subscribe").toString());
                            msg1.setTime(list.get(i).get("createtime").toString());
                            msg1.setContent(list.get(i).get("content").toString());

                            Properties properties1 = ProperUtil.getProperties(MyApplication.getContext());
                            // Image names are prefixed with serverUrl1, a different property from
                            // the serverUrl used for the article request.
                            String serverurl1 = properties1.getProperty("serverUrl1");
                            // The first non-empty slot wins: if only img3 is set, path1 comes from
                            // img3.
                            for (int j = 1; j < 4; j++) {
                                if (!list.get(i).get("img" + j).toString().equals("")) {
                                    msg1.setPath1(serverurl1 + list.get(i).get("img" + j).toString());
                                    break;
                                }
                            }

                            msgList.add(msg1);
                            break;
                        case 2://2张图的情况
                            Message msg2 = new Message();
                            msg2.setType(2);
                            msg2.setValue(list.get(i).get("subscribe").toString());
                            msg2.setTime(list.get(i).get("createtime").toString());
                            msg2.setContent(list.get(i).get("content").toString());

                            Properties properties2 = ProperUtil.getProperties(MyApplication.getContext());
                            String serverurl2 = properties2.getProperty("serverUrl1");
                            // num11 tracks which path the next non-empty slot fills; the loop
                            // stops after the second one.
                            int num11 = 1;
                            for (int j = 1; j < 4; j++) {
                                if (!list.get(i).get("img" + j).toString().equals("")) {
                                    if (num11 == 1) {
                                        msg2.setPath1(serverurl2 + list.get(i).get("img" + j).toString());
                                        num11++;
                                    } else {
                                        msg2.setPath2(serverurl2 + list.get(i).get("img" + j).toString());
                                        break;
                                    }
                                }
                            }

                            msgList.add(msg2);
                            break;
                        case 3://3张图的情况
                            Message msg3 = new Message();
                            msg3.setType(3);
                            msg3.setValue(list.get(i).get("subscribe").toString());
                            msg3.setTime(list.get(i).get("createtime").toString());
                            msg3.setContent(list.get(i).get("content").toString());

                            Properties properties3 = ProperUtil.getProperties(MyApplication.getContext());
                            String serverurl3 = properties3.getProperty("serverUrl1");
                            int num12 = 1;
                            for (int j = 1; j < 4; j++) {
                                if (!list.get(i).get("img" + j).toString().equals("")) {
                                    if (num12 == 1) {
                                        msg3.setPath1(serverurl3 + list.get(i).get("img" + j).toString());
                                        num12++;
                                    } else if (num12 == 2) {
                                        msg3.setPath2(serverurl3 + list.get(i).get("img" + j).toString());
                                        num12++;
                                    } else {
                                        msg3.setPath3(serverurl3 + list.get(i).get("img" + j).toString());
                                        break;
                                    }
                                }
                            }

                            msgList.add(msg3);
                            break;
                    }
                }

                break;
            }

            //超过10s后加载取消
            if(time>1000)
            {
                break;
            }
            time++;
        }

        // Items keep the order of the server's JSON array.
        return msgList;
    }

    /**
     * Synchronously turns up to totalhan stored rows into Message items using the same image rules
     * as getarticle. When the table has no rows, it returns an empty list at once and leaves a
     * background download to store articles and rebuild the adapter.
     */
    public List<Message> getarticlehistory()
    {
            List<Message> msgList = new ArrayList<Message>();
            list = new ArrayList<HashMap<String, Object>>();
            user_contact = "";
            try {
                // Columns 1 to 9 map to id, title, subscribe, catalog, content, img1, img2, img3
                // and createtime, the same order as the insert arguments.
                Cursor result_articlehistory = DBRecordOperator_articles.getInstance().selectlastitem(totalhan);
                if (result_articlehistory.getCount() > 0) {//数据库中已经有了本地的文章列表了
                    result_articlehistory.moveToFirst();
                    while (!result_articlehistory.isAfterLast()) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // The int id is stored as a string so that these maps match the
                        // JSON-sourced ones.
                        map.put("id", String.valueOf(result_articlehistory.getInt(1)));//id字段是int类型，其余字段为string类型

                        map.put("title", result_articlehistory.getString(2));
                        map.put("subscribe", result_articlehistory.getString(3));
                        map.put("catalog", result_articlehistory.getString(4));

                        map.put("content", result_articlehistory.getString(5));
                        map.put("img1", result_articlehistory.getString(6));
                        map.put("img2", result_articlehistory.getString(7));
                        map.put("img3", result_articlehistory.getString(8));

                        map.put("createtime", result_articlehistory.getString(9));
                        list.add(map);

                        result_articlehistory.moveToNext();
                    }
                } else {
                    //如果本地没有文章列表，则开一个线程执行下载功能
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Properties properties = ProperUtil.getProperties(MyApplication.getContext());
                                String serverurl = properties.getProperty("serverUrl");
                                // Uses the current lastarticleid field, which is 0 unless
                                // getarticle has already set it.
                                String path = serverurl + "/getarticles?contact="+user_contact+"&lastarticleid="+lastarticleid;
                                GetJSONReturn getjsondata = new GetJSONReturn();
                                String jsondata = getjsondata.get(path);
                                Log.i("LOGCAT", "jsondata is:" + jsondata);
                                int i = 0;
                                JSONArray array = new JSONArray(jsondata);
                                // Rows are collected in a local list rather than the shared list
                                // field, and nothing waits on this thread.
                                ArrayList<HashMap<String, Object>> articlelist=new ArrayList<HashMap<String, Object>>();
                                while (i < array.length()) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", jsonObject.getString("id"));
                                    map.put("title", jsonObject.getString("title"));
                                    map.put("subscribe", jsonObject.getString("subscribe"));
                                    map.put("catalog", jsonObject.getString("catalog"));

                                    map.put("content", jsonObject.getString("content"));
                                    map.put("img1", jsonObject.getString("img1"));
                                    map.put("img2", jsonObject.getString("img2"));
                                    map.put("img3", jsonObject.getString("img3"));

                                    map.put("createtime", jsonObject.getString("createtime"));
                                    articlelist.add(map);
                                    i++;
                                }
                                for (int k = 0; k < articlelist.size(); k++) {
                                    String id = articlelist.get(k).get("id").toString();
                                    String title = articlelist.get(k).get("title").toString();
                                    String subscribe = articlelist.get(k).get("subscribe").toString();
                                    String catalog = articlelist.get(k).get("catalog").toString();

                                    String content = articlelist.get(k).get("content").toString();
                                    String img1 = articlelist.get(k).get("img1").toString();
                                    String img2 = articlelist.get(k).get("img2").toString();
                                    String img3 = articlelist.get(k).get("img3").toString();

                                    String createtime = articlelist.get(k).get("createtime").toString();
                                    DBRecordOperator_articles.getInstance().insert(id,title,subscribe,catalog,content,img1,img2,img3,createtime);
                                }
                                //刷新data
                                //同时刷新页面
                                if(articlelist.size()>0) {
                                    // This runs on a plain worker thread, so the handler is bound
                                    // to the application's main looper. The adapter swap then
                                    // happens on the UI thread, while the screen is still shown.
                                    new Handler(MyApplication.getContext().getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                // getAdapter calls getarticlehistory again, which
                                                // now finds the stored rows, and both adapter and
                                                // listItems are replaced.
                                                adapter = getAdapter();
                                                lvData.setAdapter(adapter);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                }

                // The cursor is closed on both branches; the download thread does not use it.
                if (result_articlehistory != null) {
                    result_articlehistory.close();
                    result_articlehistory = null;
                }

                //从list中开始生成msgList
                int imgnum=0;
                for(int i=0;i<list.size();i++)
                {   imgnum=0;
                    for(int j=1;j<4;j++)
                    {
                        if(!list.get(i).get("img"+j).toString().equals(""))
                        {
                            imgnum++;
                        }
                    }
                    switch(imgnum) {
                        case 0://没有图片的状况

                            break;
                        case 1://一张图的情况
                            Message msg1=new Message();
                            msg1.setType(1);
                            msg1.setValue(list.get(i).get("subscribe").toString());
                            msg1.setTime(list.get(i).get("createtime").toString());
                            msg1.setContent(list.get(i).get("content").toString());

                            // The image prefix is read through getActivity(), so this path needs
                            // the fragment to be attached.
                            String serverurl1=ProperUtil.getProperties(getActivity().getApplicationContext()).getProperty("serverUrl1");
                            for(int j=1;j<4;j++)
                            {
                                if(!list.get(i).get("img"+j).toString().equals(""))
                                {
                                    msg1.setPath1(serverurl1+list.get(i).get("img"+j).toString());
                                    break;
                                }
                            }
                            msgList.add(msg1);
                            break;
                        case 2://2张图的情况
                            Message msg2=new Message();
                            msg2.setType(2);
                            msg2.setValue(list.get(i).get("subscribe").toString());
                            msg2.setTime(list.get(i).get("createtime").toString());
                            msg2.setContent(list.get(i).get("content").toString());

                            String serverurl2 = ProperUtil.getProperties(getActivity().getApplicationContext()).getProperty("serverUrl1");
                            int num11=1;
                            for(int j=1;j<4;j++)
                            {
                                if(!list.get(i).get("img"+j).toString().equals(""))
                                {
                                    if(num11==1)
                                    {
                                        msg2.setPath1(serverurl2 + list.get(i).get("img" + j).toString());
                                        num11++;
                                    }else
                                    {
                                        msg2.setPath2(serverurl2+list.get(i).get("img"+j).toString());
                                        break;
                                    }
                                }
                            }
                            msgList.add(msg2);
                            break;
                        case 3://3张图的情况
                            Message msg3=new Message();
                            msg3.setType(3);
                            msg3.setValue(list.get(i).get("subscribe").toString());
                            msg3.setTime(list.get(i).get("createtime").toString());

                            msg3.setContent(list.get(i).get("content").toString());

                            String serverurl3 = ProperUtil.getProperties(getActivity().getApplicationContext()).getProperty("serverUrl1");
                            int num12=1;
                            for(int j=1;j<4;j++)
                            {
                                if(!list.get(i).get("img"+j).toString().equals(""))
                                {
                                    if(num12==1){
                                        msg3.setPath1(serverurl3 + list.get(i).get("img" + j).toString());
                                        num12++;
                                    }else if(num12==2){
                                        msg3.setPath2(serverurl3 + list.get(i).get("img" + j).toString());
                                        num12++;
                                    }else
                                    {
                                        msg3.setPath3(serverurl3 + list.get(i).get("img" + j).toString());
                                        break;
                                    }

                                }
                            }
                            msgList.add(msg3);
                            break;
                    }
                }

            }
            catch (Exception e) {
                // Any exception, from the cursor, the properties or a missing map key, ends the
                // load, and the method returns the items built so far.
                e.printStackTrace();
            }

        return msgList;
    }

    //AsycnTask 实现异步更新
    private class MyTask extends AsyncTask<Void, Void, List<Message>> {

        @Override
        protected List<Message> doInBackground(Void... params) {
            try {
                // The fixed two-second pause means even a fast reply takes at least two seconds to
                // appear, followed by up to about ten seconds of polling in getarticle.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            List<Message> mData = new ArrayList<Message>();//用于存放结果的中介mData

            mData=getarticle();
            return mData;
        }

        @Override
        protected void onPostExecute(List<Message> result) {

            // For "down", each item is inserted at index 0 in turn, so the batch order is
            // reversed: a result of A, B, C becomes C, B, A ahead of the old items. For "up",
            // items are appended in order.
            for (Message msg : result) {
                if (upordown.equals("down")) {//下拉
                    listItems.add(0, msg);

                    ListView mlist = lvData.getRefreshableView();
                    // The toggle always ends with stack-from-bottom off, the list's normal
                    // top-anchored layout.
                    if (mlist.isStackFromBottom() == false) {
                        mlist.setStackFromBottom(true);
                    }
                    mlist.setStackFromBottom(false);
                }
                else {//list动态加一个
                    listItems.add(msg);
                }
            }
            // One notification covers the whole batch, and onRefreshComplete ends the refresh
            // animation even when a timeout produced an empty result.
            adapter.notifyDataSetChanged();
            lvData.onRefreshComplete();

            super.onPostExecute(result);
        }

    }

}
