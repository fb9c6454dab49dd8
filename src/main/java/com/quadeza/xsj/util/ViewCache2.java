/*
 * Caches the title, time and two image children of one inflated layout, found under R.id.title,
 * R.id.time, R.id.img1 and R.id.img2. Each getter calls findViewById only while its field is still
 * null, so a reused row pays for each lookup once.
 */
package com.quadeza.xsj.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadeza.xsj.R;

public class ViewCache2 {  
    /**
     * The root whose descendants are searched, set once in the constructor.
     */
    private View baseView;  
      
    private TextView textTitle;
    private TextView textTime;
    private ImageView imageView1;
    private ImageView imageView2;
  
    public ViewCache2(View baseView) {  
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

}
