/*
 * Draws grouped section headers for a FriendsAdapter list in a RecyclerView. getItemOffsets
 * reserves a band of groupHeaderHeight above each item that starts a group, onDraw paints each
 * group's background and name into that band, and onDrawOver paints a sticky header for the first
 * visible item's group at the top of the list. All three callbacks turn RecyclerView positions
 * into data positions by subtracting the adapter's header layout count, and stop at the footer.
 * The paints and colors are fixed at construction, and setHasHeader turns off both the reserved
 * band and the sticky header.
 */
package com.android.steadywork.ui.adapter.friend;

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

public class FriendItemDecoration extends RecyclerView.ItemDecoration {

    private Paint headPaint;
    private Paint textPaint;
    private Rect textRect;

    /**
     * When false, group items get no reserved band, no label is drawn in onDraw, and onDrawOver
     * draws nothing.
     */
    private boolean hasHeader = true;

    private float headLeftMargin = 0;
    /**
     * Pixel height shared by the offset and every drawn header rectangle, so the painted band
     * always matches the gap left above a group item.
     */
    private int groupHeaderHeight = DensityUtil.dpToPx(35);

    public FriendItemDecoration(Context context) {
        headLeftMargin = DensityUtil.dpToPx(21);
        headPaint = new Paint();
        textPaint = new Paint();
        // The label size comes from the App instance's resources; the context argument is used
        // only for the night-mode check.
        textPaint.setTextSize(App.Companion.getInstance().getResources().getDimension(R.dimen.text_size_6));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        textRect = new Rect();
        // 夜间模式
        if (ThemeUtil.isDarkMode(context)) {
            headPaint.setColor(Color.parseColor("#171717"));
            textPaint.setColor(ContextCompat.getColor(App.Companion.getInstance().getApplicationContext(), R.color.color_FFFFFF));
        } else { // 日间模式
            headPaint.setColor(Color.parseColor("#FFFFFF"));
            textPaint.setColor(ContextCompat.getColor(App.Companion.getInstance().getApplicationContext(), R.color.color_2d2d2d));
        }
    }

    /**
     * 处理间距
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only FriendsAdapter offers the group queries used below; any other adapter keeps the
        // zero offsets set by the superclass.
        if (!(parent.getAdapter() instanceof FriendsAdapter)) {
            return;
        }
        FriendsAdapter adapter = (FriendsAdapter) parent.getAdapter();
        int position = parent.getChildLayoutPosition(view);
        if (adapter.hasHeaderLayout()) {
            // For example, with one header layout, child layout position 5 becomes data position
            // 4, the index that isGroupHeader and getGroupName expect.
            position = position -adapter.getHeaderLayoutCount();
        }
        // A position equal to the data size is the footer, which gets no band.
        if (adapter.hasFooterLayout() && position == adapter.getData().size()) {
            return;
        }
        if (position < 0) {
            return;
        }
        if (adapter.isGroupHeader(position)) {
            // With hasHeader false the rect keeps the zero offsets from the superclass call.
            if (hasHeader) {
                outRect.set(0, groupHeaderHeight, 0, 0);
            }
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * 绘制各分组的标题栏和分隔条
     */
    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        if (!(parent.getAdapter() instanceof FriendsAdapter)) {
            return;
        }
        FriendsAdapter adapter = (FriendsAdapter) parent.getAdapter();
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int index = 0; index < childCount; index++) {
            View view = parent.getChildAt(index);
            int position = parent.getChildLayoutPosition(view);
            if (adapter.hasHeaderLayout()) {
                position = position -adapter.getHeaderLayoutCount();
            }
            // The loop ends at the footer instead of skipping it, so any children after it are not
            // drawn.
            if (adapter.hasFooterLayout() && position == adapter.getData().size()) {
                return;
            }
            if (position < 0) {
                continue;
            }
            if (adapter.isGroupHeader(position)) {
                // A band that would start above the top padding is left undrawn; for example, top
                // 80 with height 105 and padding 0 gives -25. The sticky header covers that area
                // instead.
                if (view.getTop() - groupHeaderHeight - parent.getPaddingTop() < 0) {
                    continue;
                }
                String label = adapter.getGroupName(position);
                canvas.drawRect(left, view.getTop() - groupHeaderHeight, right, view.getTop(), headPaint);
                textPaint.getTextBounds(label, 0, label.length(), textRect);
                if (hasHeader) {
                    // The label is centred vertically in the band. With top 200, height 105 and
                    // text height 30, the baseline is 200 - 52 + 15 = 163, because integer
                    // division drops the half.
                    canvas.drawText(label, headLeftMargin, view.getTop() - groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
                }
            } else {
                if (view.getTop() - groupHeaderHeight - parent.getPaddingTop() < 0) {
                    continue;
                }
                // Items that do not start a group get a 4-pixel strip in the header color along
                // their top edge.
                canvas.drawRect(left, view.getTop() - 4, right, view.getTop(), headPaint);
            }
        }
    }

    /**
     * 头部区域的绘制
     */
    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if ((!hasHeader) || (!(parent.getAdapter() instanceof FriendsAdapter))) {
            return;
        }

        FriendsAdapter adapter = (FriendsAdapter) parent.getAdapter();
        // The layout manager must be a LinearLayoutManager, and this position still counts header
        // layouts.
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        String stickyLabel;
        boolean nextIsGroupHeader;
        if (adapter.hasHeaderLayout()) {
            // Position 0 is the header layout itself. Otherwise the label comes from data index
            // position - 1, and nextIsGroupHeader tests data index position, which is the item after the
            // first visible one.
            if ( position < 1) {
                return;
            }
            stickyLabel = adapter.getGroupName(position - 1);
            nextIsGroupHeader = adapter.isGroupHeader(position);
        } else {
            if ( position < 0) {
                return;
            }
            stickyLabel = adapter.getGroupName(position);
            // nextIsGroupHeader is true when the next item starts a new group, so the sticky header must be
            // pushed up. With only one child, index 0 is tested instead.
            if (parent.getChildCount() == 1) {
                nextIsGroupHeader = adapter.isGroupHeader(0);
            } else {
                nextIsGroupHeader = adapter.isGroupHeader(position + 1);
            }
        }
        RecyclerView.ViewHolder viewHolder = parent.findViewHolderForLayoutPosition(position);
        View view = viewHolder.itemView;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        final int top = parent.getPaddingTop();
        if (nextIsGroupHeader) {
            // The pushed header ends at the first visible item's bottom. With height 105, padding
            // 0 and bottom 60, the band is 0..60 and the label rises with it; from bottom 105
            // onward it is full height.
            int bottom = top + Math.min(groupHeaderHeight, view.getBottom() - parent.getPaddingTop());
            canvas.drawRect(left, top, right, bottom, headPaint);
            // The clip keeps the label from drawing below the shortened band; restored after.
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            textPaint.getTextBounds(stickyLabel, 0, stickyLabel.length(), textRect);
            canvas.drawText(stickyLabel, headLeftMargin, bottom - groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
            canvas.restore();
        } else {
            canvas.drawRect(left, top, right, top + groupHeaderHeight, headPaint);
            textPaint.getTextBounds(stickyLabel, 0, stickyLabel.length(), textRect);
            canvas.drawText(stickyLabel, headLeftMargin, top + groupHeaderHeight / 2 + textRect.height() / 2, textPaint);
        }
    }


    /**
     * Every callback reads this flag; spacing changes appear only once items are laid out again.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }
}
