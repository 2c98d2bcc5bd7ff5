/*
 * Draws group bands and a pinned top header for a vertical RecyclerView backed by a
 * ContactCompanyAdapter, which reports group-first rows, group names, header rows and a footer.
 * getItemOffsets opens a gap of groupHeaderHeight above each group-first row and onDraw fills it
 * with the band and name. onDrawOver then paints the current group's header over the list,
 * shortening it as the next group's band reaches the top. Any other adapter type leaves all three
 * methods doing nothing beyond super.
 */
package com.android.steadywork.ui.adapter.contact;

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

import u7.ThemeUtil;

/**
 *  Item分割线 LinearLayoutManager 竖向
 */
public class ContactItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Horizontal text start in pixels, set in the constructor; the band itself always spans the
     * parent's padded width.
     */
    private float headLeftMargin = 0;
    private Paint headPaint;
    private Paint textPaint;
    private Rect textRect;
    /**
     * Off means no gap above group-first rows, no band text and no pinned header.
     */
    private boolean hasHeader = true;

    /**
     * Shared by the offset and the band, so the drawn band exactly fills the reserved gap.
     */
    private int groupHeaderHeight = DensityUtil.dpToPx(35f);

    public ContactItemDecoration(Context context) {
        headLeftMargin = DensityUtil.dpToPx(21f);
        headPaint = new Paint();
        textPaint = new Paint();
        textPaint.setTextSize(App.Companion.getInstance().getResources().getDimension(R.dimen.text_size_6));
        textPaint.setTypeface(Typeface.DEFAULT);
        textRect = new Rect();

        // Colours are picked once from the theme at construction time.
        if(ThemeUtil.isDarkMode(context)){
            headPaint.setColor(Color.parseColor("#171717"));
            textPaint.setColor(ContextCompat.getColor(App.Companion.getInstance().getApplicationContext(), R.color.color_FFFFFF));
        }else{
            headPaint.setColor(Color.parseColor("#FFFFFF"));
            textPaint.setColor(ContextCompat.getColor(App.Companion.getInstance().getApplicationContext(), R.color.color_2d2d2d));
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getAdapter() instanceof ContactCompanyAdapter) {
            ContactCompanyAdapter adapter = (ContactCompanyAdapter) parent.getAdapter();
            // Subtracting the header row count maps the layout position to a data index; header
            // rows come out negative and are skipped.
            int position = parent.getChildLayoutPosition(view);
            if (adapter.hasHeaderLayout()) {
                position -= adapter.getHeaderLayoutCount();
            }
            if (adapter.hasFooterLayout()) {
                // The footer row sits at index data size and keeps super's zero offset.
                if (position == adapter.getData().size()) {
                    return;
                }
            }
            if (position < 0) {
                return;
            }
            if (adapter.isGroupHeader(position)) {
                // With hasHeader off, group-first rows keep super's zero offset as well.
                if(hasHeader){
                    outRect.set(0, groupHeaderHeight, 0, 0);
                }
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (parent.getAdapter() instanceof ContactCompanyAdapter) {
            ContactCompanyAdapter adapter = (ContactCompanyAdapter) parent.getAdapter();
            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int position = parent.getChildLayoutPosition(view);
                if (adapter.hasHeaderLayout()) {
                    position -= adapter.getHeaderLayoutCount();
                }
                if (adapter.hasFooterLayout()) {
                    if (position == adapter.getData().size()) {
                        // Reaching the footer stops the loop entirely; header rows only skip to
                        // the next child.
                        return;
                    }
                }
                if (position < 0) {
                    continue;
                }
                if (adapter.isGroupHeader(position)) {
                    // Only bands lying fully below the top padding are drawn.
                    if (view.getTop() - groupHeaderHeight - parent.getPaddingTop() >= 0) {
                        String groupName = adapter.getGroupName(position);
                        c.drawRect(left, view.getTop() - groupHeaderHeight, right, view.getTop(), headPaint);
                        textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);
                        // Integer arithmetic: a 105 px band, view top 500 and text height 30 give
                        // 500 - 52 + 15 = 463, and each halving drops any odd remainder.
                        if(hasHeader) c.drawText(groupName, headLeftMargin, view.getTop() - groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                    }
                } else {
                    // Plain rows get a 4 px strip in the band colour just above them.
                    if (view.getTop() - groupHeaderHeight - parent.getPaddingTop() >= 0) {
                        c.drawRect(left, view.getTop() - 4, right, view.getTop(), headPaint);
                    }
                }
            }
        }
    }

    /**
     * Paints the pinned header for the group of the first visible row on top of the children.
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if(hasHeader){
            if (parent.getAdapter() instanceof ContactCompanyAdapter) {
                ContactCompanyAdapter adapter = (ContactCompanyAdapter) parent.getAdapter();
                // Requires a LinearLayoutManager; another type fails this cast, since nothing here
                // catches it.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)parent.getLayoutManager();
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                String groupName;
                boolean isNextGroupFirstItem;
                if (adapter.hasHeaderLayout()) {
                    // Position 0 is the header row, so nothing is pinned; otherwise one row is
                    // subtracted to reach the data index.
                    if (position < 1) {
                        return;
                    }
                    // The first visible row's own position serves here as the data index of the
                    // row after it.
                    groupName = adapter.getGroupName(position - 1);
                    isNextGroupFirstItem = adapter.isGroupHeader(position);
                } else {
                    if (position < 0) {
                        return;
                    }
                    groupName = adapter.getGroupName(position);
                    // With one child on screen, index 0 is checked rather than position + 1.
                    if(parent.getChildCount() == 1) isNextGroupFirstItem = adapter.isGroupHeader(0);
                    else isNextGroupFirstItem = adapter.isGroupHeader(position + 1);
                }
                // Whitespace-only or empty names produce no pinned header.
                if(groupName.trim().isEmpty()) return;
                // The holder is looked up by the layout position that findFirstVisibleItemPosition
                // gives.
                View view = parent.findViewHolderForLayoutPosition(position).itemView;
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                int top = parent.getPaddingTop();
                if (isNextGroupFirstItem) {
                    // Band height becomes the smaller of the full height and the first row's
                    // bottom below the padding: band 105 and row bottom 60 with paddingTop 0 give
                    // a 60 px band that slides upward.
                    top += Math.min(groupHeaderHeight, view.getBottom() - parent.getPaddingTop());
                    c.drawRect(left, parent.getPaddingTop(), right, top, headPaint);
                    // Keeps the text within the shortened band; the clip is restored afterwards.
                    c.save();
                    c.clipRect(left, parent.getPaddingTop(), right, top);
                    textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);
                    // The baseline follows the band's bottom: bottom 60 gives 60 - 52 + 15 = 23
                    // with integer halving.
                    c.drawText(groupName, headLeftMargin, top - groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                    c.restore();
                } else {
                    c.drawRect(left, top, right, groupHeaderHeight + top, headPaint);
                    textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);
                    // A full band at the top padding with centred text when no group boundary is
                    // close.
                    c.drawText(groupName, headLeftMargin, top + groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                }
            }
        }
    }

    /**
     * Just stores the flag, which later layout and draw passes read.
     */
    public void setHasHeader(boolean hasHeader){
        this.hasHeader = hasHeader;
    }
}
