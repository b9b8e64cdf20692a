/*
 * Builds a horizontal numeric input from a minus image, an editable text field and a plus image,
 * and keeps the field's value inside fMin..fMax. Presses on the images step the parsed value by
 * fStep and write it back into the field. After init, each text change that the watcher did not
 * make itself goes through one watcher, whether it was typed, stepped or set through a setter. The
 * watcher clamps the value, reformats it and, once handleOnValueChanged has stored a nonzero
 * window pointer and command, reports the change to native code. Values are shown as whole numbers
 * whenever the step has no fractional part.
 */
package com.midadex.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.midadex.R;

import java.text.DecimalFormat;

/**
 * Number picker with minus and plus buttons around an editable field.
 */

class LJHorizontalNumberPicker extends LinearLayout {
	
	/**
	 * Holds the current value as text; the getters parse it on each call, so they throw
	 * NumberFormatException while it holds text that is not a number.
	 */
	private EditText edit = null; 
	private ImageView minus = null;
	private ImageView plus = null;
	/**
	 * Bounds and step are plain fields with no checks between them; if min is above max, the
	 * watcher's clamp always ends at fMax because the max test runs second.
	 */
	private float fMin = 0; 
	private float fMax = 100; 
	private float fStep = 1; 
	/**
	 * Native window pointer and command id passed to nativeOnValueChanged; zero in either
	 * suppresses the call.
	 */
	private long pWindow =0; 
	private int iChangeCommand = 0; 
	/**
	 * Set while the watcher itself calls setText, so the text change it causes does not re-enter
	 * the clamping code.
	 */
	private boolean bIgnoreTextChange = false;
	private Context ctx;

	public LJHorizontalNumberPicker(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		init(true);
	}
	
	public LJHorizontalNumberPicker(Context context,
			boolean bBlackSkin) {
		super(context);
		ctx = context;
		init(bBlackSkin);
	}

	/**
	 * Only stores the pair; the watcher reads it on each later change, so changes made before this
	 * call are not reported.
	 */
	public void handleOnValueChanged( long pWindow, int iChangeCommand)
	{
		this.pWindow = pWindow;
		this.iChangeCommand = iChangeCommand;
	}

	public void setMinValue( float fValue)
	{
	   fMin = fValue;	
	}
	
	public void setMaxValue( float fValue)
	{
	   fMax = fValue;	
	}

	public void setMinValue( int iValue)
	{
	   fMin = iValue;	
	}
	
	public void setMaxValue( int iValue)
	{
	   fMax = iValue;	
	}
	
	public void setStep(float fValue)
	{
	   fStep = fValue;	
	}

	public void setStep(int iValue)
	{
	   fStep = iValue;	
	}
	
	/**
	 * Truncates toward zero, so text 7.9 gives 7 and -2.5 gives -2.
	 */
	public int getValue()
	{
		return (int) Float.parseFloat(edit.getText().toString());
	}
	
	/**
	 * Goes through the watcher like typed input, so a value outside the range is clamped and the
	 * change reported, e.g. 150 with fMax 100 leaves 100 in the field.
	 */
	public void setValue(int iValue)
	{
		edit.setText(String.valueOf(iValue));
	}
	
	/**
	 * String.valueOf always yields a decimal point, but the watcher then reformats, so 5.0 becomes
	 * 5 when the step is whole.
	 */
	public void setValueFloat(float fValue)
	{
		edit.setText(String.valueOf(fValue));
	}

	public float getValueFloat()
	{
		return Float.parseFloat(edit.getText().toString());
	}

	public int getMinValue()
	{
		return (int) fMin;
	}
	
	public int getMaxValue()
	{
		return (int) fMax;
	}

	public float getMinValueFloat()
	{
		return fMin;
	}

	public float getMaxValueFloat()
	{
		return fMax;
	}

	@SuppressLint("NewApi")
	public void setText(CharSequence value)
	{
		edit.setText(value);
	}
	
	@SuppressLint("NewApi")
	public CharSequence getText()
	{
		return edit.getText();
	}
	

    /**
     * Public, but the constructors already call it; a second call would add another set of three
     * children.
     */
    public void init(boolean bBlackSkin)
    {
 		minus = new ImageView(ctx);
 		minus.setImageResource(bBlackSkin ? R.drawable.minuswhite: R.drawable.minusblack);
 		minus.setOnTouchListener(new LJRepeatListener(500, 100, new OnClickListener() {
 		    @Override
 		    public void onClick(View v) {

 	 			// Marking the picker not focusable disables both buttons.
 	 			if ( getFocusable() == NOT_FOCUSABLE)
 	 				return;
 		        
 				// A step such as 1 or 2 gives whole-number output; a step of 0.5 keeps the
 				// decimal, so 3 stepped down becomes 2.5.
 				boolean bIsInteger = fStep%1 == 0;

 	            float fCurrent = Float.parseFloat(edit.getText().toString());
 	            // The bound is tested before stepping. With fMin 0, step 3 and value 1, the result
 	            // is -2, which the watcher clamps to 0.
 	            if (fCurrent > fMin) {

 	            	fCurrent -= fStep;

 					String sFormat = bIsInteger ? String.valueOf((int) fCurrent) : String.valueOf(fCurrent);

 	                edit.setText(sFormat);
 	            }
 		    }

 		}));

 		addView(minus);

 		edit = new EditText(ctx); 
		// Set before the watcher is attached, so this starting text is neither clamped nor
		// reformatted until the first change.
		edit.setText("00");
		edit.setTextAlignment(TEXT_ALIGNMENT_CENTER);
		edit.setGravity(Gravity.CENTER);
		
		edit.addTextChangedListener(textWatcher);

		addView(edit);

		plus = new ImageView(ctx);
		plus.setImageResource(bBlackSkin ? R.drawable.pluswhite: R.drawable.plusblack);
		plus.setOnTouchListener(new LJRepeatListener(500, 100, new OnClickListener() {
		    @Override
		    public void onClick(View v) {

	 			if ( getFocusable() == NOT_FOCUSABLE)
	 				return;
		        
	 			boolean bIsInteger = fStep%1 == 0;

	            float fCurrent = Float.parseFloat(edit.getText().toString());
	            // As on the minus side, the bound is checked first: fMax 100, step 3 and value 99
	            // gives 102, which the watcher clamps to 100.
	            if (fCurrent < fMax) {

	            	fCurrent += fStep;

					String sFormat = bIsInteger ? String.valueOf((int) fCurrent) : String.valueOf(fCurrent);

	                edit.setText(sFormat);
	            }
		    }
		}));

		addView(plus);

		// Without decimal or signed flags this input type accepts only digits from the keyboard,
		// so negative or fractional values arrive through the buttons or setters.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is taken here, before the input method sees it, and forwarded to the activity; the
        // context must be an Activity or the cast fails.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	        ((Activity) ctx).onBackPressed();
            return true;
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
 	    
	    final int iTouchTargetWidth = right - left;
	    final int iTouchTargetHeight = bottom - top;
	    
	    // Each button is square, up to a quarter of the width: 400 by 60 gives 60-wide buttons and
	    // a 280-wide field, and 200 by 80 gives 50 and 100.
	    int border = Math.min(iTouchTargetHeight, iTouchTargetWidth/4);
	    minus.setLayoutParams(new LinearLayout.LayoutParams(border, ViewGroup.LayoutParams.MATCH_PARENT));
	    edit.setLayoutParams(new LinearLayout.LayoutParams(iTouchTargetWidth-2*border, ViewGroup.LayoutParams.MATCH_PARENT));
	    plus.setLayoutParams(new LinearLayout.LayoutParams(border, ViewGroup.LayoutParams.MATCH_PARENT));
  
	    
	}

	private final TextWatcher textWatcher = new TextWatcher() {


	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	  		if ( bIgnoreTextChange )
				return;
	  		
	        bIgnoreTextChange = true;
	  		
	    	try {

				boolean bIsInteger = fStep%1 == 0;

		        String curTxt = edit.getText().toString();  
		        int pos = edit.getSelectionStart();
		        
		        // Clearing the field puts back fMin as String.valueOf(float), e.g. 0.0, and
		        // returns early; that text is not reformatted because the flag is still set, and
		        // native code is not notified.
		        if ( curTxt.isEmpty()){
	    			edit.setText(String.valueOf(fMin));
	    			bIgnoreTextChange = false;
		        	return;
		        }
		        
		        // If parsing fails, the catch skips the rest, so the text stays as typed and no
		        // notification is sent.
		        float fValue = Float.parseFloat(curTxt);
			    if (fValue < fMin)
			    	fValue = fMin;
			    if (fValue > fMax)
			    	fValue = fMax;

				// With bounds 0..100 and step 1, a typed 150 is clamped and shown as 100; with
				// step 0.5, 42 is shown as 42.0.
				String sFormat = bIsInteger ? String.valueOf((int) fValue) : String.valueOf(fValue);

		        edit.setText(sFormat);
		        // Puts the caret back at the position it had before reformatting, or at the end of
		        // the new text when that is shorter.
		        edit.setSelection(Math.min(pos, sFormat.length()));

		        // notify the native side
			    if ( pWindow != 0 && iChangeCommand != 0)
			    	nativeOnValueChanged( pWindow, iChangeCommand);
	    	}
	    	// e.g. text that is not a valid number
	    	catch (Exception e){
	        	Log.d("NCH", LJDebug.GetMethodName()+" Unexpected exception. Thread will be terminated. ", e);
			}
		    // Cleared on both the success and the exception path, so the next edit is handled
		    // again.
		    bIgnoreTextChange = false;
	    }

	    @Override
	    public void afterTextChanged(Editable editable) {


	    }

	};

    /**
     * Static helper for a platform NumberPicker that uses none of the fields above. When the range
     * starts below zero or the step is not 1, each index maps to fMinValue + index*fStep, e.g.
     * minimum -1 and step 0.5 show index 3 as 0.5, and the picker's children are kept from taking
     * focus. Otherwise the default formatter and focus behaviour are restored.
     */
    public static void setNumberPickerFormatter(NumberPicker np, final float fMinValue, final float fStep, final int iDecimalPlaces)
    {
		if ( fMinValue < 0 || fStep != 1)
		{
			np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np.setFormatter(new NumberPicker.Formatter() {
		        @Override
		        public String format(int value) {
		        	DecimalFormat format = new DecimalFormat();
		        	// Shows at least iDecimalPlaces and at most three fraction digits in the
		        	// default locale's format, e.g. 0.5 with one place as 0.5 and with two as
		        	// 0.50.
		        	format.setMinimumFractionDigits(iDecimalPlaces);
		        	format.setMaximumFractionDigits(3);
		            return format.format(fMinValue + value * fStep);
		        }
		    });
		}
		else
		{
			np.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS); 
			np.setFormatter(null);
		}
	    // clear the input filters of the picker's text field
	    final View child = np.getChildAt(0);
	    if(child instanceof EditText) {
	    	((EditText)child).setFilters(new InputFilter[0]);
	    }
    }
	/**
	 * Called from the watcher after each successful clamp, with the stored window pointer and
	 * command.
	 */
	public native boolean nativeOnValueChanged(long p, int command);

}
