/*
 * Draws group headers for a RecyclerView whose adapter is a BaseAdapter. getItemOffsets reserves a
 * band above each group's first item, and onDraw paints those bands with the group name plus thin
 * strips above other items. onDrawOver pins the current group's header at the top, shrinking it as
 * the next group's header scrolls up. hasHeader switches off the reserved space and the text.
 */
package com.android.steadywork.ui.adapter.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c8.DensityUtil;

import com.android.steadywork.R;
import com.android.steadywork.app.App;
import com.android.steadywork.ui.adapter.friend.BaseAdapter;

import u7.ThemeUtil;

public class ContactsDecoration extends RecyclerView.ItemDecoration {

    /**
     * Header band height in pixels, shared by offsets, inline headers and the pinned header so
     * they line up.
     */
    private int groupHeaderHeight = DensityUtil.dpToPx(35.0F);
    private Paint headPaint;
    private Paint textPaint;
    private float headLeftMargin = 0;
    private Rect textRect;
    /**
     * Read on every offset and draw pass; false keeps the inline band painting but drops its
     * reserved space, its text and the whole pinned header.
     */
    private boolean hasHeader = true;

    public ContactsDecoration(Context context) {
        headLeftMargin = DensityUtil.dpToPx(21.0F);
        headPaint = new Paint();
        textPaint = new Paint();
        App.Companion companion =App.Companion;
        textPaint.setTextSize(companion.getInstance().getResources().getDimension(R.dimen.text_size_6));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textRect = new Rect();
        // Band and text colours are fixed at construction, so a later night-mode change needs a
        // new decoration.
        if (ThemeUtil.isDarkMode(context)) {
            headPaint.setColor(Color.parseColor("#171717"));
            textPaint.setColor(ContextCompat.getColor(companion.getInstance().getApplicationContext(), R.color.color_FFFFFF));
        } else {
            headPaint.setColor(Color.parseColor("#FFFFFF"));
            textPaint.setColor(ContextCompat.getColor(companion.getInstance().getApplicationContext(), R.color.color_2d2d2d));
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Other adapter types get only the default offsets from super.
        if (parent.getAdapter() instanceof BaseAdapter) {
            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            int pos = parent.getChildLayoutPosition(view);
            // Negative layout positions belong to views leaving the layout and are skipped.
            if (pos >= 0) {
                if (adapter.isGroupHeader(pos)) {
                    if (hasHeader) {
                        outRect.set(0, groupHeaderHeight, 0, 0);
                    }
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }


    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (parent.getAdapter() instanceof BaseAdapter) {
            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();

            int childCount = parent.getChildCount();

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int pos = parent.getChildLayoutPosition(view);

                if (pos >= 0) {
                    // Paints only when the band fits below the top padding, e.g. padding 0 and
                    // band 100 px needs the view top at 100 or more; otherwise the pinned header
                    // covers that area.
                    if (adapter.isGroupHeader(pos) && view.getTop() - groupHeaderHeight - parent.getPaddingTop() >= 0) {

                        c.drawRect(left, view.getTop() - groupHeaderHeight, right, view.getTop(), headPaint);

                        String groupName = adapter.getGroupName(pos);
                        textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);

                        if (hasHeader) {
                            // The baseline is the band's vertical centre plus half the text
                            // height, e.g. top 300, band 100, text 30 gives 300-50+15 = 265.
                            c.drawText(groupName, headLeftMargin, view.getTop() - groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                        }
                    } else {
                        if (view.getTop() - groupHeaderHeight - parent.getPaddingTop() >= 0) {
                            // Non-header items get a 4 px strip in the header colour just above
                            // them.
                            c.drawRect(left, view.getTop() - 4, right, view.getTop(), headPaint);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (hasHeader && parent.getAdapter() instanceof BaseAdapter) {

            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();

            // Requires a LinearLayoutManager; any other layout manager throws ClassCastException
            // here.
            int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();

            if (pos >= 0) {
                View view = parent.findViewHolderForLayoutPosition(pos).itemView;

                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                int adjust = parent.getPaddingTop();

                // When the next item starts a new group, the band is cut to the first visible
                // view's bottom, e.g. padding 0, band 100, view bottom 60 gives adjust 60. With
                // only one child, position 0 is tested instead.
                if (parent.getChildCount() == 1 ? adapter.isGroupHeader(0) : adapter.isGroupHeader(pos + 1)) {
                    adjust += Math.min(groupHeaderHeight, view.getBottom() - parent.getPaddingTop());

                    c.drawRect(left, parent.getPaddingTop(), right, adjust, headPaint);

                    // Clipping to the shrunken band keeps the text, drawn at adjust-50+half its
                    // height, from spilling below the band as it slides up; restored after.
                    c.save();
                    c.clipRect(left, parent.getPaddingTop(), right, adjust);

                    String groupName = adapter.getGroupName(pos);

                    textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);

                    c.drawText(groupName, headLeftMargin, adjust - groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                    c.restore();

                } else {
                    // No group change is next, so a full-height band is pinned at the top padding.
                    c.drawRect(left, parent.getPaddingTop(), right, parent.getPaddingTop() + groupHeaderHeight, headPaint);

                    String groupName = adapter.getGroupName(pos);

                    textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);

                    c.drawText(groupName, headLeftMargin, parent.getPaddingTop() + groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                }
            }
        }
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }
}
