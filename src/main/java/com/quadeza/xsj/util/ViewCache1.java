/*
 * Holds one inflated view and looks up its title text, time text and image children by id on first
 * request, caching each so later calls skip findViewById.
 */
package com.quadeza.xsj.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadeza.xsj.R;

/**
 * 第一种界面样式
 */
public class ViewCache1 {  
    private View baseView;  
      
    private TextView textTitle;
    private TextView textTime;
    private ImageView imageView;
  
    public ViewCache1(View baseView) {  
        this.baseView = baseView;  
    }  
  
    public TextView getTextTitle() {  
        // If the lookup returns null the field stays null, so the next call searches again.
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
    
    public ImageView getImageView() {  
        if(imageView == null){  
        	imageView = baseView.findViewById(R.id.img);  
        }  
        return imageView;  
    }

}
