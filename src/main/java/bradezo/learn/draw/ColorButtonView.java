package bradezo.learn.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ColorButtonView extends View 
{
	/**
	 * All fields are static, so every instance draws with whichever init ran last; the Main and
	 * Dotted inits overwrite each other.
	 */
	private static int Height;
	private static int Width;
	private static int DrawColor;
	private static RectF rect;
	private static RectF rect_out;
	private static RectF ControlRect;
	private static Paint ControlPaint;
	private static View v;

	/**
	 * This clears the shared state for all instances, so later draws hit a null and are swallowed
	 * by the catch in onDraw.
	 */
	public void Clean () 
	{
		rect = null;
		rect_out = null;
		ControlRect = null;
		ControlPaint = null;
		v = null;
	}
	
	
// Performs all of the initialization for the classe  
	public static void ControlButtonViewMainInit()
	{
		ViewGroup.LayoutParams bparams = Main.c1Button.getLayoutParams();

		v = Main.c1Button;
		DrawColor = Main.DrawColor;
		Height = bparams.height;  
		Width  = bparams.width;

		rect = new RectF();
		rect_out = new RectF();
		
		ControlRect = new RectF();
		ControlRect.top=Height;
		ControlRect.left=0;
		ControlRect.bottom=Main.drawViewParams.height-bparams.height;
		ControlRect.right=Width;
		ControlPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		ControlPaint.setColor(Color.BLACK);
	}	
	
// Performs all of the initialization for the classe  for 'Dotted' activity
	public static void  ControlButtonViewDottedInit()
	{
		ViewGroup.LayoutParams bparams = Dotted.c1Button.getLayoutParams();

		v = Dotted.c1Button;
		DrawColor = Dotted.DrawColor;
		Height = bparams.height;  
		Width  = bparams.width;

		rect = new RectF();
		rect_out = new RectF();
		
		ControlRect = new RectF();
		ControlRect.top=Height;
		ControlRect.left=0;
		ControlRect.bottom=Dotted.drawViewParams.height-bparams.height;
		ControlRect.right=Width;
		ControlPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		ControlPaint.setColor(Color.BLACK);
	}	
	
	
	public ColorButtonView(Context c, AttributeSet attrs) 
	{
			super(c, attrs);
			// We need to tell  the view we want to handle key events 
			this.setFocusable(true); 
			this.setFocusableInTouchMode(true);
	}
	
	protected void onDraw(Canvas c) 
	{
		try
		{
			// The disc shows the pen colour of the screen that owns the button
			DrawColor = v == Dotted.c1Button ? Dotted.DrawColor : Main.DrawColor;

			// Inner button rectangle
			rect.top = (Height-v.getHeight()+2);     // Sets the top
			rect.left = (v.getLeft()+2);                    // Sets the left
			rect.bottom = (Height-2);                    // Sets the bottom
			rect.right = (v.getLeft()+v.getWidth()-2);               // Sets the right
			
			rect_out.top = (Height-v.getHeight());     // Sets the top
			rect_out.left = (v.getLeft());                    // Sets the left
			rect_out.bottom = (Height);                    // Sets the bottom
			rect_out.right = (v.getLeft()+v.getWidth());   

//          DRAWING ROUND BUTTON	
			
			ControlPaint.setColor(Color.WHITE);
			// White goes first so the inner colored disc covers all but a 2 px ring.
			c.drawArc( rect_out,0f,360f,true,ControlPaint);
			
			ControlPaint.setColor(DrawColor );
			c.drawArc( rect,0f,360f,true,ControlPaint);
	
			ControlPaint.setColor(DrawColor);	
		}
		catch (NullPointerException e) 
		{
			Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
		}
		
	}
}
