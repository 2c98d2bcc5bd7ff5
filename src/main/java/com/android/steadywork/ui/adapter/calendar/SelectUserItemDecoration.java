/*
 * Draws grouped-list headers for a vertical RecyclerView whose adapter is a BaseAdapter that marks
 * group-first rows and supplies group names. getItemOffsets reserves a band of groupHeaderHeight
 * above every group-first row. onDraw paints that band and its name into the reserved gap, plus a
 * thin strip above other rows. onDrawOver paints a pinned header for the group of the first
 * visible row, which the next group's band pushes upward as it arrives. All three methods turn
 * layout positions into data indices by subtracting the adapter's header rows and skip the footer
 * row, and hasHeader switches the reserved space, band text and pinned header together.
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
import androidx.recyclerview.widget.RecyclerView;

import c8.DensityUtil;

import com.android.steadywork.R;
import com.android.steadywork.app.App;
import com.android.steadywork.ui.adapter.friend.BaseAdapter;
import com.tencent.qcloud.tuicore.component.CustomLinearLayoutManager;

import java.util.Objects;

import u7.ThemeUtil;

/**
 *  Item分割线 LinearLayoutManager 竖向
 */
public class SelectUserItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * When false, group-first rows get no reserved space, band text is not drawn and onDrawOver
     * draws nothing; changed only through setHasHeader.
     */
    private boolean hasHeader = true;

    /**
     * Used both as the reserved top offset and as the drawn band height, so the gap and the band
     * always match.
     */
    private final int groupHeaderHeight = DensityUtil.dpToPx(35f);

    private final float headLeftMargin = DensityUtil.dpToPx(21f);


    private final Paint headPaint;
    private final Paint textPaint;
    /**
     * Reused for every text measurement so drawing creates no Rect per frame; only its height is
     * read, to centre text vertically.
     */
    private final Rect textRect;

    public SelectUserItemDecoration(Context context) {
        headPaint = new Paint();

        textPaint = new Paint();
        textPaint.setTextSize(App.Companion.getInstance().getResources().getDimension(R.dimen.text_size_6));
        textPaint.setTypeface(Typeface.DEFAULT);

        textRect = new Rect();

        // The theme is read once here, so colours stay as chosen until a new instance is built.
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
        if (parent.getAdapter() instanceof BaseAdapter) {
            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            // Layout positions count the adapter's header rows; subtracting their count gives an
            // index into getData, e.g. layout position 3 with one header row is data index 2.
            int position = parent.getChildLayoutPosition(view);
            if (adapter.hasHeaderLayout()) {
                position -= adapter.getHeaderLayoutCount();
            }
            if (adapter.hasFooterLayout()) {
                // After the shift, an index equal to the data size is the footer row, which keeps
                // the zero offset set by super.
                if (position == adapter.getData().size()) {
                    return;
                }
            }
            // Negative indices are header rows and get no band.
            if (position < 0) {
                return;
            }
            if (adapter.isGroupHeader(position)) {
                // With hasHeader off, outRect keeps the zero offset from super.
                if(hasHeader){
                    outRect.set(0, groupHeaderHeight, 0, 0);
                }
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Runs beneath the child views, painting into the gaps left by getItemOffsets.
     */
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
                int position = parent.getChildLayoutPosition(view);
                if (adapter.hasHeaderLayout()) {
                    position -= adapter.getHeaderLayoutCount();
                }
                if (adapter.hasFooterLayout()) {
                    if (position == adapter.getData().size()) {
                        // Returning ends the whole loop at the footer row, whereas header rows
                        // below only skip to the next child.
                        return;
                    }
                }
                if (position < 0) {
                    continue;
                }
                if (adapter.isGroupHeader(position)) {
                    // A band is drawn only when it fits fully below the top padding, i.e. the view
                    // top is at least groupHeaderHeight plus paddingTop.
                    if (view.getTop() - groupHeaderHeight - parent.getPaddingTop() >= 0) {
                        String groupName = adapter.getGroupName(position);
                        c.drawRect(left, view.getTop() - groupHeaderHeight, right, view.getTop(), headPaint);
                        textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);
                        if(hasHeader){
                            // Baseline centres the text in the band: with a 105 px band, view top
                            // 500 and text height 30, the baseline is 500 - 52.5 + 15 = 462.5.
                            c.drawText(groupName, headLeftMargin, view.getTop() - groupHeaderHeight / 2f + textRect.height() / 2f, textPaint);
                        }
                    }
                } else {
                    // Other rows get a 4 px strip in the band colour right above them, under the
                    // same fit test.
                    if (view.getTop() - groupHeaderHeight - parent.getPaddingTop() >= 0) {
                        c.drawRect(left, view.getTop() - 4, right, view.getTop(), headPaint);
                    }
                }
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Any exception, such as a layout manager that is not a CustomLinearLayoutManager or a
        // missing view holder, is printed and the pinned header is skipped for this frame.
        try{
            if(hasHeader){
                if (parent.getAdapter() instanceof BaseAdapter) {
                    BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
                    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    Objects.requireNonNull(layoutManager);
                    // This is a layout position, so it still counts the adapter's header rows.
                    int position = ((CustomLinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
                    String groupName;
                    boolean isNextGroupFirstItem;
                    if (adapter.hasHeaderLayout()) {
                        // Position 0 is the header row, so nothing is pinned; otherwise position -
                        // 1 serves as the data index of the first visible row, a shift of exactly
                        // one row.
                        if (position < 1) {
                            return;
                        }
                        groupName = adapter.getGroupName(position - 1);
                        // The data index after the first visible row tells whether a new group
                        // starts right below it.
                        isNextGroupFirstItem = adapter.isGroupHeader(position);
                    } else {
                        if (position < 0) {
                            return;
                        }
                        groupName = adapter.getGroupName(position);
                        // With a single child on screen, data index 0 is checked instead of
                        // position + 1.
                        if(parent.getChildCount() == 1) isNextGroupFirstItem = adapter.isGroupHeader(0);
                        else isNextGroupFirstItem = adapter.isGroupHeader(position + 1);
                    }
                    // Blank names, whitespace-only included, get no pinned header.
                    if(groupName.trim().isEmpty()) return;
                    // Looked up by the layout position that findFirstVisibleItemPosition gives. A
                    // null holder throws here and falls into the catch, so nothing is drawn.
                    RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
                    Objects.requireNonNull(holder);
                    View view = holder.itemView;
                    int left = parent.getPaddingLeft();
                    int right = parent.getWidth() - parent.getPaddingRight();
                    int top = parent.getPaddingTop();
                    if (isNextGroupFirstItem) {
                        // The band shrinks to the space above the first row's bottom: paddingTop
                        // 0, band 105 and row bottom 60 give a 60 px band, so the header slides up
                        // as the next group arrives.
                        top += Math.min(groupHeaderHeight, view.getBottom() - parent.getPaddingTop());
                        c.drawRect(left, parent.getPaddingTop(), right, top, headPaint);
                        // The clip keeps the text inside the shrunken band; it is restored after.
                        c.save();
                        c.clipRect(left, parent.getPaddingTop(), right, top);
                        textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);
                        // The baseline is measured from the band's bottom, so the text moves with
                        // it: bottom 60 gives 60 - 52.5 + 15 = 22.5.
                        c.drawText(groupName, headLeftMargin, top - groupHeaderHeight / 2f + textRect.height() / 2f, textPaint);
                        c.restore();
                    } else {
                        // When no group boundary is near, a full-height band sits at the top
                        // padding with its text centred.
                        c.drawRect(left, top, right, top + groupHeaderHeight, headPaint);
                        textPaint.getTextBounds(groupName, 0, groupName.length(), textRect);
                        c.drawText(groupName, headLeftMargin, top + groupHeaderHeight / 2f + textRect.height() / 2f, textPaint);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only stores the flag; offsets and drawing pick it up on the next layout and draw pass.
     */
    public void setHasHeader(boolean hasHeader){
        this.hasHeader = hasHeader;
    }
}
