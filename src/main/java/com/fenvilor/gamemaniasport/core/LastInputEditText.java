/*
 * EditText that moves a collapsed cursor to the end of the text and leaves range selections as
 * they are.
 */
package com.fenvilor.gamemaniasport.core;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 当 EditText 获取焦点后，光标定位的位置只会在最后一个字符后面，或选择文本
 */
public class LastInputEditText extends AppCompatEditText {

    public LastInputEditText(Context context) {
        super(context);
    }

    public LastInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a caret is moved. For example, tapping between "a" and "b" in "abc" gives 1,1, and
        // the cursor goes to 3; a drag selection of 0,2 stays.
        if (selStart == selEnd) {
            setSelection(getText().length());//将光标移到文本末尾
        }

    }
}
