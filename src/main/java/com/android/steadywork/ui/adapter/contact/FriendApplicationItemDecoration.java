/*
 * Draws group separators and a pinned group header for a vertical RecyclerView backed by a
 * FriendsApplicationAdapter. getItemOffsets opens groupHeaderHeight of space above rows the
 * adapter marks as group-first, and onDraw fills it with a band and the group name. onDrawOver
 * overlays the first visible row's group header at the top, shrinking it while the next group's
 * band scrolls into place. Positions are shifted past header rows and the footer row is left alone
 * in every method.
 */
package com.android.steadywork.ui.adapter.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c8.DensityUtil;

import com.android.steadywork.R;
import com.android.steadywork.app.App;
import com.android.steadywork.ui.adapter.friend.FriendsApplicationAdapter;

import u7.ThemeUtil;

/**
 *  Item分割线 LinearLayoutManager 竖向
 */
public class FriendApplicationItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Left edge of the text in pixels, set to DensityUtil.dpToPx(16f) in the constructor.
     */
    private float headLeftMargin = 0;
    private Paint headPaint;
    private Paint textPaint;
    private Rect textRect;
    /**
     * Off means no reserved gap, no band text and no pinned header.
     */
    private boolean hasHeader = true;

    private int groupHeaderHeight = DensityUtil.dpToPx(35f);

    public FriendApplicationItemDecoration(Context context) {
        headLeftMargin = DensityUtil.dpToPx(16f);
        headPaint = new Paint();
        textPaint = new Paint();
        // Text size comes from the app-wide resources, not from the passed context.
        textPaint.setTextSize(App.Companion.getInstance().getResources().getDimension(R.dimen.text_size_4));
        textRect = new Rect();

        // Both branches set the same band and text colours, so the result is the same in either
        // theme.
        if(ThemeUtil.isDarkMode(context)){
            headPaint.setColor(Color.parseColor("#FFFFFF"));
            textPaint.setColor(ContextCompat.getColor(App.Companion.getInstance().getApplicationContext(), R.color.color_747683));
        }else{
            headPaint.setColor(Color.parseColor("#FFFFFF"));
            textPaint.setColor(ContextCompat.getColor(App.Companion.getInstance().getApplicationContext(), R.color.color_747683));
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getAdapter() instanceof FriendsApplicationAdapter) {
            FriendsApplicationAdapter adapter = (FriendsApplicationAdapter) parent.getAdapter();
            // Layout positions include header rows; subtracting their count yields the data index,
            // with header rows going negative.
            int position = parent.getChildLayoutPosition(view);
            if (adapter.hasHeaderLayout()) {
                position -= adapter.getHeaderLayoutCount();
            }
            if (adapter.hasFooterLayout()) {
                // An index equal to the data size is the footer row, which keeps super's zero
                // offset.
                if (position == adapter.getData().size()) {
                    return;
                }
            }
            if (position < 0) {
                return;
            }
            if (adapter.isGroupHeader(position)) {
                // With hasHeader off, group-first rows also keep the zero offset.
                if(hasHeader){
                    outRect.set(0, groupHeaderHeight, 0, 0);
                }
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Paints beneath the children into the gaps reserved by getItemOffsets.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (parent.getAdapter() instanceof FriendsApplicationAdapter) {
            FriendsApplicationAdapter adapter = (FriendsApplicationAdapter) parent.getAdapter();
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
                        // Hitting the footer ends the loop for all remaining children.
                        return;
                    }
                }
                if (position < 0) {
                    continue;
                }
                if (adapter.isGroupHeader(position)) {
                    // A band is drawn only when all of it lies below the top padding.
                    if (view.getTop() - groupHeaderHeight - parent.getPaddingTop() >= 0) {
                        c.drawRect(left, view.getTop() - groupHeaderHeight, right, view.getTop(), headPaint);
                        String groupName = adapter.getGroupName(position);
                        textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);
                        // Integer centring: band 105, view top 500 and text height 30 give a
                        // baseline of 500 - 52 + 15 = 463.
                        if(hasHeader) c.drawText(groupName, headLeftMargin, view.getTop() - groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                    }
                } else {
                    if (view.getTop() - groupHeaderHeight - parent.getPaddingTop() >= 0) {
                        // Non-group rows get a 4 px strip in the band colour directly above them.
                        c.drawRect(left, view.getTop() - 4, right, view.getTop(), headPaint);
                    }
                }
            }
        }
    }

    /**
     * Overlays the pinned header of the first visible row's group above all children.
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if(hasHeader){
            if (parent.getAdapter() instanceof FriendsApplicationAdapter) {
                FriendsApplicationAdapter adapter = (FriendsApplicationAdapter) parent.getAdapter();
                // A layout manager that is not a LinearLayoutManager fails this cast with nothing
                // to catch it.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)parent.getLayoutManager();
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                String groupName;
                boolean isNextGroupFirstItem;
                if (adapter.hasHeaderLayout()) {
                    // Position 0 is the header row and pins nothing; otherwise one row is
                    // subtracted to get the data index.
                    if (position < 1) {
                        return;
                    }
                    groupName = adapter.getGroupName(position - 1);
                    isNextGroupFirstItem = adapter.isGroupHeader(position);
                } else {
                    if (position < 0) {
                        return;
                    }
                    groupName = adapter.getGroupName(position);
                    // With only one child on screen, index 0 decides instead of position + 1.
                    if(parent.getChildCount() == 1) isNextGroupFirstItem = adapter.isGroupHeader(0);
                    else isNextGroupFirstItem = adapter.isGroupHeader(position + 1);
                }
                // Every group name, blank included, gets a pinned band. The holder is looked up by
                // the layout position that findFirstVisibleItemPosition gives.
                View view = parent.findViewHolderForLayoutPosition(position).itemView;
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                int top = parent.getPaddingTop();
                if (isNextGroupFirstItem) {
                    // The band height is capped by the first row's bottom: band 105, paddingTop 0
                    // and row bottom 60 give a 60 px band, pushing the header up as the next group
                    // arrives.
                    top += Math.min(groupHeaderHeight, view.getBottom() - parent.getPaddingTop());
                    c.drawRect(left, parent.getPaddingTop(), right, top, headPaint);
                    // Confines the text to the shortened band; the clip is restored afterwards.
                    c.save();
                    c.clipRect(left, parent.getPaddingTop(), right, top);
                    textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);
                    // The baseline tracks the band's bottom: bottom 60 gives 60 - 52 + 15 = 23.
                    c.drawText(groupName, headLeftMargin, top - groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                    c.restore();
                } else {
                    // With no group boundary below, a full band sits at the top padding with
                    // centred text.
                    c.drawRect(left, top, right, groupHeaderHeight + top, headPaint);
                    textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);
                    c.drawText(groupName, headLeftMargin, top + groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                }
            }
        }
    }

    /**
     * Only records the flag; it takes effect on the next layout and draw pass.
     */
    public void setHasHeader(boolean hasHeader){
        this.hasHeader = hasHeader;
    }
}
