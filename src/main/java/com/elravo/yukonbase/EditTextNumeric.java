package com.elravo.yukonbase;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

// Numeric EditText input field
// Can enforce min/max values

public class EditTextNumeric extends EditText 
{
	/**
	 * Integer.MAX_VALUE and Integer.MIN_VALUE mean no limit, so a limit set to either value is
	 * ignored.
	 */
	protected int max_value = Integer.MAX_VALUE;
    protected int min_value = Integer.MIN_VALUE;

    public EditTextNumeric(Context context)
    {
        super(context);
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public EditTextNumeric(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public EditTextNumeric(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

	/**
	 * Clamps as the user types. With max 99, typing "150" becomes "99" and the cursor is cut back
	 * to 2. A min clamps an entry only once no further digit could bring it into range: with min 10
	 * and max 99, "5" waits for its next digit, while with max 50, "6" turns into "10". setText
	 * re-enters this method with the clamped value, which then passes.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        if (max_value != Integer.MAX_VALUE)
        {
            try
            {
                int input_val = Integer.parseInt(this.getText().toString());
                if (input_val > max_value)
                {
                    int position = this.getSelectionStart();
                    this.setText(String.valueOf(max_value));

                    // The cursor cannot go past the end of the shorter clamped text.
                    if (position >= this.getText().toString().length()) position = this.getText().toString().length();
                    this.setSelection(position);
                }
            }
            catch(NumberFormatException e)
            {
                // Empty or non-numeric text is left unchanged.
                super.onTextChanged(text, start, lengthBefore, lengthAfter);
            }
        }

        if (min_value != Integer.MIN_VALUE)
        {
            try
            {
                int input_val = Integer.parseInt(this.getText().toString());
                if (input_val < min_value && (long) input_val * 10 > max_value)
                {
                    int position = this.getSelectionStart();
                    this.setText(String.valueOf(min_value));

                    if (position >= this.getText().toString().length())
                        position = this.getText().toString().length();
                    this.setSelection(position);
                }
            }
            catch(NumberFormatException e)
            {
                super.onTextChanged(text, start, lengthBefore, lengthAfter);
            }
        }

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public void setMaxValue(int value)
    {
        max_value = value;
    }

    public void setMinValue(int value)
    {
        min_value = value;
    }

    /**
     * Empty or non-numeric text reads as 0.
     */
    public int getValue()
    {
    	int ret = 0;
    	try
    	{
    		ret = Integer.parseInt(this.getText().toString().trim());
    	}
    	catch(NumberFormatException e)
    	{
    	}
    	return ret;
    }
}
