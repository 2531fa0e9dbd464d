/*
 * Draws a gray rectangular frame over the normal check box. It calls the base drawing first, then
 * draws four 3-pixel lines inset from the view's edges, so the frame follows the current size on
 * every draw.
 */
package busy.ranshine.yijuantong.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** 
 * 自定义checkbox 
 */  
public class GrayCheckBox extends CheckBox {  
    public GrayCheckBox(Context context, AttributeSet attrs) {    
        super(context, attrs);    
    }    
      
    public GrayCheckBox(Context context) {    
        super(context);    
    }    
    @Override   
    protected void onDraw(Canvas canvas) {    
        super.onDraw(canvas);    
        Paint paint = new Paint();    
        paint.setColor(Color.GRAY);    
        paint.setTextSize(100L);    
        Typeface typeface= Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);    
        paint.setTypeface(typeface);    
          
        /*画框*/    
        paint.setStrokeWidth(3);//框的线条宽        
        // For a 100 by 60 view, the top edge runs from (7,16) to (93,16) and the bottom edge from
        // (7,44) to (93,44).
        canvas.drawLine(7, 16, getWidth()-7, 16, paint);//上   
        canvas.drawLine(8, 15, 8, getHeight()-15, paint);//左   
        canvas.drawLine(getWidth()-9, 16, getWidth()-8, getHeight()-14, paint);//右   
        canvas.drawLine(7, getHeight()-16, getWidth()-7, getHeight()-16, paint);//下   
    }    
}
