/*
 * Text field that draws a thin black line near its bottom edge, on top of the normal EditText
 * drawing.
 */
package com.quadeza.xsj.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {
	
	private Paint paint;
	
	public LineEditText(Context context,AttributeSet attrs){
		super(context,attrs);
		paint=new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Drawn after super.onDraw so the line sits on top, 2 pixels above the bottom edge.
		canvas.drawLine(0,getHeight()-2,getWidth()-2,getHeight()-2,paint);
	}
}
