/*
 * Feeds a ListView with rows built from a list of Message beans. It picks one of three row layouts
 * from each message's type and shows one, two or three images plus a title and a time. getView
 * either inflates a layout and stores a ViewCache in the row's tag, or reuses a recycled row's
 * ViewCache, and then fills it. Each image is requested from one shared AsyncImageLoader: a
 * returned Drawable is shown at once, otherwise a placeholder is shown and a callback later finds
 * the ImageView by its URL tag inside the list. The message list is held by reference, so getCount
 * and getView read the caller's later changes at their next call.
 */
package com.quadeza.xsj.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadeza.xsj.R;
import com.quadeza.xsj.bean.Message;

import java.net.URL;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	public final static String KEY="key";
	public final static String VALUE="value";
	private Bitmap bm;
	public Bitmap bitmap4=null,bitmap5=null,bitmap6=null,bitmap7=null,bitmap8=null,bitmap9=null,bitmap10=null,bitmap11=null,bitmap12=null,bitmap1=null,bitmap2=null,bitmap3=null;
	public URL url1,url2,url3,url4,url5,url6;
	public Message msg1,msg2,msg3,msg4,msg5,msg6;
	private LayoutInflater mInflater;
	public ViewHolderOneImg holderLeftText1;
	public ViewHolderTwoImg holderLeftImg1;
	public ViewHolderThreeImg holderLeftAudio1;
	public ViewHolderOneImg holderLeftText4;
	public ViewHolderTwoImg holderLeftImg4;
	public ViewHolderThreeImg holderLeftAudio4;
	public ViewHolderThreeImg holderLeftImg6;
	private int width;//控件宽度
	private int screenWidth;
	private ViewGroup.LayoutParams lp;
	private List<Message> myList;//Message:自定义bean，储存消息的具体内容
	private Activity activity;//上下文对象
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * These values are compared with Message.getType() in getView and also serve as ListView
	 * view-type ids, so each must stay below getViewTypeCount().
	 */
	public final static int ONE_IMG=1;//一张图片的消息
	public final static int TWO_IMG=2;//两张图片的消息
	public final static int THREE_IMG=3;//三张图片的消息
	
	/**
	 * The context must be an Activity, because it is cast to one and its inflater builds the rows.
	 * mlist is the ListView the image callbacks search with findViewWithTag, so it should be the
	 * list this adapter is set on.
	 */
	public ChatAdapter(Context context,List<Message> myList,ListView mlist){
		this.myList=myList;
		this.listView=mlist;
		this.activity=(Activity)context;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获得布局对象
		DisplayMetrics dm=new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
	    width=dm.widthPixels;//获取屏幕的宽度
	    // Width left after a 40dp margin: on a 1080-pixel-wide screen where dip2px gives 120 for
	    // 40dp, width becomes 960.
	    width=width-DensityUtil.dip2px(MyApplication.getContext(), 40);//控件宽度
		// One loader per adapter, shared by every row, so all image requests of this list go
		// through the same instance.
		asyncImageLoader=new AsyncImageLoader();
	}
	/**
	 * Row count follows the live size of myList, which is the caller's list and not a copy.
	 */
	public int getCount(){
		return myList.size();
	}

	@Override
	public Object getItem(int position){
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a message's id changes when messages before it are
		// inserted or removed.
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取当前消息Bean
		Message msg=myList.get(position);
		msg1=msg;
		msg2=msg;
		msg3=msg;
		msg4=msg;
		msg5=msg;
		msg6=msg;
		// 根据消息类型加载不同的布局
		int type=getItemViewType(position);
		View rowView=convertView;
		// A null convertView means a fresh row: inflate the layout for this type and keep a
		// ViewCache in the tag, so later reuse skips the view lookups.
		if(rowView==null){
			switch(type){
			case ONE_IMG:
        		rowView=activity.getLayoutInflater().inflate(R.layout.list_item1, null);
        		ViewCache1 cache1=new ViewCache1(rowView);
        		rowView.setTag(cache1);
        		//使用异步加载类的代码
        		String imageurl=msg.getPath1();
        		ImageView imgv=cache1.getImageView();
        		// Tagging the ImageView with its URL is what lets the callback find this exact
        		// view later, after the loader finishes.
        		imgv.setTag(imageurl);
        		// loadDrawable returns a Drawable when one is already available. Otherwise the
        		// callback, when run, sets the image on whichever view in the list still carries
        		// this URL as its tag.
        		Drawable cached=asyncImageLoader.loadDrawable(imageurl, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl){
                		// findViewWithTag compares tags with equals, so the match is by URL text.
                		// A null result means no view in the list carries this URL any more, and
                		// the image is dropped.
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
                // A null result shows the placeholder until the callback supplies the real image.
                if(cached==null) imgv.setImageResource(R.drawable.test);
                else imgv.setImageDrawable(cached);
                TextView tvtitle1=cache1.getTextTitle();
                tvtitle1.setText(msg.getValue());
                TextView tvtime1=cache1.getTextTime();
                tvtime1.setText(msg.getTime());
				break;
			case TWO_IMG:
				rowView=activity.getLayoutInflater().inflate(R.layout.list_item2, null);
        		ViewCache2 cache2=new ViewCache2(rowView);
        		rowView.setTag(cache2);
        		// Two-image rows repeat the tag, load and placeholder steps for path1 and path2,
        		// with each image keyed by its own URL.
        		String imageurl1=msg.getPath1();
				ImageView imgv1=cache2.getImageView1();
				imgv1.setTag(imageurl1);
				Drawable cached1=asyncImageLoader.loadDrawable(imageurl1, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl1){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl1);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
				if(cached1==null) imgv1.setImageResource(R.drawable.test);
                else imgv1.setImageDrawable(cached1);
				TextView tvtitle2=cache2.getTextTitle();
				tvtitle2.setText(msg.getValue());
				TextView tvtime2=cache2.getTextTime();
                tvtime2.setText(msg.getTime());
                
        		String imageurl2=msg.getPath2();
				ImageView imgv2=cache2.getImageView2();
				imgv2.setTag(imageurl2);
				Drawable cached2=asyncImageLoader.loadDrawable(imageurl2, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl2){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl2);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
				if(cached2==null) imgv2.setImageResource(R.drawable.test);
                else imgv2.setImageDrawable(cached2);
				break;
			case THREE_IMG:
				rowView=activity.getLayoutInflater().inflate(R.layout.list_item3, null);
        		ViewCache3 cache3=new ViewCache3(rowView);
        		rowView.setTag(cache3);
        		//使用异步加载类的代码
        		String imageurl3=msg.getPath1();
				ImageView imgv3=cache3.getImageView1();
				imgv3.setTag(imageurl3);
				Drawable cached3=asyncImageLoader.loadDrawable(imageurl3, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl3){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl3);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
				if(cached3==null) imgv3.setImageResource(R.drawable.test);
                else imgv3.setImageDrawable(cached3);
				TextView tvtitle3=cache3.getTextTitle();
				tvtitle3.setText(msg.getValue());
				TextView tvtime3=cache3.getTextTime();
                tvtime3.setText(msg.getTime());
				
				String imageurl4=msg.getPath2();
				ImageView imgv4=cache3.getImageView2();
				imgv4.setTag(imageurl4);
				Drawable cached4=asyncImageLoader.loadDrawable(imageurl4, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl4){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl4);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
				if(cached4==null) imgv4.setImageResource(R.drawable.test);
                else imgv4.setImageDrawable(cached4);
				String imageurl5=msg.getPath3();
				ImageView imgv5=cache3.getImageView3();
				imgv5.setTag(imageurl5);
				Drawable cached5=asyncImageLoader.loadDrawable(imageurl5, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl5){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl5);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
				if(cached5==null) imgv5.setImageResource(R.drawable.test);
                else imgv5.setImageDrawable(cached5);
				break;
			}
		}
		else{
			// Inside this branch convertView is never null, so this always logs false.
			Log.d("baseAdapter","Adapter_:"+(convertView == null));
			switch(type){
			case ONE_IMG://一张照片消息
				// The cast relies on ListView handing back only a convertView made for the same
				// view type, as reported by getItemViewType. A row cached as ViewCache1 is
				// therefore reused only for ONE_IMG messages.
				ViewCache1 viewCache=(ViewCache1)rowView.getTag();
				String imageurl6=msg.getPath1();
        		ImageView imageApop=viewCache.getImageView();
        		// Retagging with the new URL stops a pending callback for the row's previous
        		// message from finding and overwriting this view.
        		imageApop.setTag(imageurl6);
        		Drawable cachedApop=asyncImageLoader.loadDrawable(imageurl6, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl6){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl6);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
                // Setting the placeholder here also clears the image left over from the row's
                // previous message.
                if(cachedApop==null) imageApop.setImageResource(R.drawable.test);
                else imageApop.setImageDrawable(cachedApop);
        		
                TextView tvtitleApop=viewCache.getTextTitle();
                tvtitleApop.setText(msg.getValue());
                TextView tvtimeApop=viewCache.getTextTime();
                tvtimeApop.setText(msg.getTime());
                break;
			case TWO_IMG://两张照片消息
				// Recycled two-image rows refresh the title, the time and both images, since every
				// field may still show the previous message.
				ViewCache2 viewCache2=(ViewCache2)rowView.getTag();
				String imageurl7=msg.getPath1();
        		ImageView imageBpop=viewCache2.getImageView1();
        		imageBpop.setTag(imageurl7);
        		Drawable cachedBpop=asyncImageLoader.loadDrawable(imageurl7, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl7){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl7);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
                if(cachedBpop==null) imageBpop.setImageResource(R.drawable.test);
                else imageBpop.setImageDrawable(cachedBpop);
                TextView tvtitleBpop=viewCache2.getTextTitle();
                tvtitleBpop.setText(msg.getValue());
                TextView tvtimeBpop=viewCache2.getTextTime();
                tvtimeBpop.setText(msg.getTime());
				String imageurl8=msg.getPath2();
        		ImageView imageCpop=viewCache2.getImageView2();
        		imageCpop.setTag(imageurl8);
        		Drawable cachedCpop=asyncImageLoader.loadDrawable(imageurl8, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl8){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl8);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
                if(cachedCpop==null) imageCpop.setImageResource(R.drawable.test);
                else imageCpop.setImageDrawable(cachedCpop);
				break;
			case THREE_IMG://三张照片消息
				// The same full refresh runs for all three images of a recycled three-image row.
				ViewCache3 viewCache3=(ViewCache3)rowView.getTag();
				String imageurl9=msg.getPath1();
        		ImageView imageDpop=viewCache3.getImageView1();
        		imageDpop.setTag(imageurl9);
        		Drawable cachedDpop=asyncImageLoader.loadDrawable(imageurl9, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl9){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl9);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
                if(cachedDpop==null) imageDpop.setImageResource(R.drawable.test);
                else imageDpop.setImageDrawable(cachedDpop);
                TextView tvtitleDpop=viewCache3.getTextTitle();
                tvtitleDpop.setText(msg.getValue());
                TextView tvtimeDpop=viewCache3.getTextTime();
                tvtimeDpop.setText(msg.getTime());
				String imageurl10=msg.getPath2();
        		ImageView imageEpop=viewCache3.getImageView2();
        		imageEpop.setTag(imageurl10);
        		Drawable cachedEpop=asyncImageLoader.loadDrawable(imageurl10, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl10){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl10);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
                if(cachedEpop==null) imageEpop.setImageResource(R.drawable.test);
                else imageEpop.setImageDrawable(cachedEpop);
				String imageurl11=msg.getPath3();
        		ImageView imageFpop=viewCache3.getImageView3();
        		imageFpop.setTag(imageurl11);
        		Drawable cachedFpop=asyncImageLoader.loadDrawable(imageurl11, new AsyncImageLoader.ImageCallback(){
                	@Override
                	public void imageLoaded(Drawable imageDrawable,String imageUrl11){
                		ImageView imageViewByTag=listView.findViewWithTag(imageUrl11);
                		if(imageViewByTag!=null){
                			imageViewByTag.setImageDrawable(imageDrawable);
                		}
                	}
                });
                if(cachedFpop==null) imageFpop.setImageResource(R.drawable.test);
                else imageFpop.setImageDrawable(cachedFpop);
				break;
			}
		}
		// A switch with only a default runs for every type, so the divider is updated for fresh
		// and recycled rows alike.
		switch(type){
		default:
			// 设置分割线的可见性
            View divider=rowView.findViewById(R.id.divider_line);
            // Both branches are needed because a recycled row may carry the other state. With 5
            // messages, position 4 hides the divider and positions 0 to 3 show it.
            if(position==myList.size()-1) divider.setVisibility(View.INVISIBLE);
            else divider.setVisibility(View.VISIBLE);
			break;
		}
		return rowView;
	}
	
	/**
	 * 获取当前信息Type .
	 * 
	 * @param position
	 * @return type
	 */
	public int getItemViewType(int position) {
		// The row type is the message's own type field, read on each call, so changing a message's
		// type changes its layout at the next getView.
		Message msg=myList.get(position);
		int type=msg.getType();
		Log.e("TYPE:", ""+type);
		return type;
	}

	/**
	 * 信息Type的总数 .
	 * 
	 * @return count
	 */
	public int getViewTypeCount() {
		// ListView keeps a recycle pool per type and needs every getItemViewType result to lie
		// from 0 up to one below this count. The message types 1 to 3 fit within 7.
		return 7;
	}

	/**
	 * 文本消息ViewHolder .
	 */
	class ViewHolderRightText {
		private Button btnRightText;
		private ImageView ivRightIcon;
	}
	class ViewHolderOneImg{
		private ImageView img;
		private TextView title;
		private TextView time;
	}
	class ViewHolderTwoImg{
		private ImageView img1;
		private ImageView img2;
		private TextView title;
		private TextView time;
	}
	class ViewHolderThreeImg{
		private ImageView img1;
		private ImageView img2;
		private ImageView img3;
		private TextView title;
		private TextView time;
	}

	/**
	 * 图片消息ViewHolder .
	 */
	class ViewHolderRightImg {
		private ImageView ivRightIcon;
		private ImageView ivRightImage;
	}

	/**
	 * 语音消息ViewHolder .
	 */
	class ViewHolderRightAudio {
		private Button btnRightAudio;
		private ImageView ivRightIcon;
		private TextView tvRightAudioTime;
	}

	/**
	 * 时间ViewHolder .
	 */
	class ViewHolderTime {
		private TextView tvTimeTip;
	}
}
