/*
 * Text view that narrows its measured width to its widest laid-out line, so wrapped text does not
 * keep the full width it was offered. The height stays as the superclass measured it.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoResizeTextView extends AppCompatTextView {
    private int mViewWidth;
    private int mLineY;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Walks every line of the layout, reads the line's last character from the full text and keeps
     * the largest width. A trailing space is subtracted: a 120px line ending in a 5px space counts
     * as 115px. When the text is empty, no character is taken.
     */
    private float getMaxLineWidth(Layout layout) {
        float max_width = 0.0f;
        int lineCount = layout.getLineCount();
        String contents = layout.getText().toString();
        for (int i = 0; i < lineCount; i++) {
            String lineStr = contents;
            if (lineStr.length() > 0) {
                lineStr = lineStr.substring(layout.getLineEnd(i) - 1, layout.getLineEnd(i));
            }
            // 行末为空格时，行宽中不计入该空格的宽度
            if (lineStr.equals(" ")) {
                max_width = Math.max(layout.getLineWidth(i) - getPaint().measureText(" "), max_width);
            } else {
                max_width = Math.max(layout.getLineWidth(i), max_width);
            }

        }
        return max_width;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rounds up so a fractional width is not cut short; 100.3px becomes 101px.
        int width = (int) Math.ceil(getMaxLineWidth(getLayout()));
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }
}
