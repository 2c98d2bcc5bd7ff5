/*
 * Draws grouped section headers for a ScheduleBaseAdapter user list, using the same offset,
 * in-list header and sticky header scheme as the friend list. getItemOffsets leaves a
 * groupHeaderHeight gap above each group's first item, and onDraw fills it with the group name.
 * onDrawOver pins the first visible item's group name at the top and pushes it up when the next
 * group arrives. Positions are shifted by the adapter's header layout count before any group
 * lookup. onDrawOver differs in that it catches its own exceptions and skips blank group names.
 */
package com.android.steadywork.ui.adapter.schedule;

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
import com.tencent.qcloud.tuicore.component.CustomLinearLayoutManager;

import java.util.Objects;

import u7.ThemeUtil;

public class ScheduleSelectUserItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint headPaint;
    private final Paint textPaint;
    private final Rect textRect;
    private final float headLeftMargin;
    private final int groupHeaderHeight;
    /**
     * When false, no band is reserved, in-list labels are not drawn, and onDrawOver returns early.
     */
    private boolean hasHeader;

    public ScheduleSelectUserItemDecoration(Context context) {
        this.hasHeader = true;
        this.groupHeaderHeight = DensityUtil.dpToPx(35.0F);
        this.headLeftMargin = (float)DensityUtil.dpToPx(21.0F);
        this.headPaint = new Paint();
        this.textPaint = new Paint();
        textPaint.setTextSize(App.Companion.getInstance().getResources().getDimension(R.dimen.text_size_6));
        // Labels use the regular typeface, not bold.
        textPaint.setTypeface(Typeface.DEFAULT);
        this.textRect = new Rect();
        // In night mode headPaint keeps Paint's default color. In day mode it is set to 0, which
        // is fully transparent, so only the label text shows.
        if (ThemeUtil.isDarkMode(context)) {
            textPaint.setColor(ContextCompat.getColor(App.Companion.getInstance().getApplicationContext(), R.color.color_FFFFFF));
        } else {
            headPaint.setColor(0);
            textPaint.setColor(Color.parseColor("#171717"));
        }

    }

    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Any adapter other than ScheduleBaseAdapter keeps the zero offsets set by the superclass.
        if (!(parent.getAdapter() instanceof ScheduleBaseAdapter)) {
            return;
        } else {
            ScheduleBaseAdapter adapter = (ScheduleBaseAdapter)parent.getAdapter();
            int position = parent.getChildLayoutPosition(view);
            if (adapter.hasHeaderLayout()) {
                // For example, one header layout maps child layout position 3 to data position 2.
                position -= adapter.getHeaderLayoutCount();
            }

            // The position just past the data is the footer, and it gets no band.
            if (adapter.hasFooterLayout() && position == adapter.getData().size()) {
                return;
            }
            if (position < 0) {
                return;
            }
            if (adapter.isGroupHeader(position)) {
                if (this.hasHeader) {
                    // With hasHeader false, group items keep the superclass's zero offset.
                    outRect.set(0, this.groupHeaderHeight, 0, 0);
                }
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }

    }

    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        if (!(parent.getAdapter() instanceof ScheduleBaseAdapter)) {
            return;
        } else {
            ScheduleBaseAdapter adapter = (ScheduleBaseAdapter)parent.getAdapter();
            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            for(int index = 0; index < childCount; ++index) {
                View view = parent.getChildAt(index);
                int position = parent.getChildLayoutPosition(view);
                if (adapter.hasHeaderLayout()) {
                    position -= adapter.getHeaderLayoutCount();
                }

                // Reaching the footer ends the whole loop rather than skipping one child.
                if (adapter.hasFooterLayout() && position == adapter.getData().size()) {
                    return;
                }

                if (position >= 0) {
                    if (adapter.isGroupHeader(position)) {
                        // A band that would cross the top padding is skipped, leaving that area to
                        // the sticky header.
                        if (view.getTop() - this.groupHeaderHeight - parent.getPaddingTop() < 0) {
                            continue;
                        }

                        String label = adapter.getGroupName(position);
                        canvas.drawRect((float)left, (float)(view.getTop() - this.groupHeaderHeight), (float)right, (float)view.getTop(), this.headPaint);
                        this.textPaint.getTextBounds(label, 0, label.length(), this.textRect);
                        if (this.hasHeader) {
                            // Float maths keeps the half pixel: top 200, height 105 and text
                            // height 30 give a baseline of 200 - 52.5 + 15 = 162.5.
                            canvas.drawText(label, this.headLeftMargin, (float)view.getTop() - (float)this.groupHeaderHeight / 2.0F + (float)this.textRect.height() / 2.0F, this.textPaint);
                        }
                    } else {
                        if (view.getTop() - this.groupHeaderHeight - parent.getPaddingTop() < 0) {
                            continue;
                        }

                        // Non-group items get a 4-pixel strip in headPaint's color above their top
                        // edge.
                        canvas.drawRect((float)left, (float)(view.getTop() - 4), (float)right, (float)view.getTop(), this.headPaint);
                    }
                }
            }

        }
    }

    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // Any exception, including a null check failing or a cast failing, is printed and only
        // this frame's sticky header is lost.
        try {
            if (!this.hasHeader || !(parent.getAdapter() instanceof ScheduleBaseAdapter)) {
                return;
            }

            ScheduleBaseAdapter adapter = (ScheduleBaseAdapter)parent.getAdapter();
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            Objects.requireNonNull(layoutManager);

            // The layout manager must be a CustomLinearLayoutManager, and the position returned
            // includes header layouts.
            int position = ((CustomLinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            String stickyLabel;
            boolean nextIsGroupHeader;
            // With a header layout, position 0 is the header and gets no sticky label. Otherwise
            // the label uses data index position - 1, and nextIsGroupHeader tests the following item.
            if (adapter.hasHeaderLayout()) {
                if (position < 1) {
                    return;
                }

                stickyLabel = adapter.getGroupName(position - 1);
                nextIsGroupHeader = adapter.isGroupHeader(position);
            } else {
                if (position < 0) {
                    return;
                }

                stickyLabel = adapter.getGroupName(position);
                // nextIsGroupHeader is true when the next item starts a new group. With a single child, index
                // 0 is tested.
                if (parent.getChildCount() == 1) {
                    nextIsGroupHeader = adapter.isGroupHeader(0);
                } else {
                    nextIsGroupHeader = adapter.isGroupHeader(position + 1);
                }
            }

            // Blank group names draw no sticky header at all, not even the background.
            if (stickyLabel.trim().isEmpty()) {
                return;
            }
            RecyclerView.ViewHolder viewHolder = parent.findViewHolderForLayoutPosition(position);
            Objects.requireNonNull(viewHolder);
            View view = viewHolder.itemView;
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int top = parent.getPaddingTop();
            if (nextIsGroupHeader) {
                // When pushed, the header ends at the first visible item's bottom. With bottom 40,
                // height 105 and padding 0, the band shrinks to 0..40.
                int bottom = top + Math.min(this.groupHeaderHeight, view.getBottom() - parent.getPaddingTop());
                canvas.drawRect((float)left, (float)top, (float)right, (float)bottom, this.headPaint);
                // The clip keeps the label inside the shortened band; restored after.
                canvas.save();
                canvas.clipRect(left, top, right, bottom);
                this.textPaint.getTextBounds(stickyLabel, 0, stickyLabel.length(), this.textRect);
                canvas.drawText(stickyLabel, this.headLeftMargin, (float)bottom - (float)this.groupHeaderHeight / 2.0F + (float)this.textRect.height() / 2.0F, this.textPaint);
                canvas.restore();
            } else {
                // With no group change below, a full-height band sits at the top padding.
                canvas.drawRect((float)left, (float)top, (float)right, (float)(top + this.groupHeaderHeight), this.headPaint);
                this.textPaint.getTextBounds(stickyLabel, 0, stickyLabel.length(), this.textRect);
                canvas.drawText(stickyLabel, this.headLeftMargin, (float)top + (float)this.groupHeaderHeight / 2.0F + (float)this.textRect.height() / 2.0F, this.textPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new value is read on the next draw and the next offset pass.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }
}
