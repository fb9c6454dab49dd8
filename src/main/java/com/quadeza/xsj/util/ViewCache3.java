/*
 * Holder for a layout with a title, a time and three images (R.id.img1 to R.id.img3). Each getter
 * searches baseView with findViewById on its first call and returns the stored reference
 * afterwards, so the tree is walked at most once per child while lookups succeed.
 */
package com.quadeza.xsj.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadeza.xsj.R;

public class ViewCache3 {  
    private View baseView;  
      
    private TextView textTitle;
    private TextView textTime;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
  
    public ViewCache3(View baseView) {  
        this.baseView = baseView;  
    }  
  
    public TextView getTextTitle() {  
        if(textTitle == null){  
        	textTitle = baseView.findViewById(R.id.title);  
        }  
        return textTitle;  
    }
    
    public TextView getTextTime() {  
        if(textTime == null){  
        	textTime = baseView.findViewById(R.id.time);  
        }  
        return textTime;  
    }
    
    public ImageView getImageView1() {  
        if(imageView1 == null){  
        	imageView1 = baseView.findViewById(R.id.img1);  
        }  
        return imageView1;  
    }
    
    public ImageView getImageView2() {  
        if(imageView2 == null){  
        	imageView2 = baseView.findViewById(R.id.img2);  
        }  
        return imageView2;  
    }
    
    /**
     * img3 is the only child this holder adds over ViewCache2, and it is fetched with the same
     * lazy, cached lookup.
     */
    public ImageView getImageView3() {  
        if(imageView3 == null){  
        	imageView3 = baseView.findViewById(R.id.img3);  
        }  
        return imageView3;  
    }

}
