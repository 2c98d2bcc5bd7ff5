/*
 * Draws a floating selection checkbox at the top of a RecyclerView of merged messages, pinned to
 * the first visible row. On every frame, onDrawOver finds that row and stores it in mPosition. It
 * tells the adapter about the row and asks it whether the row is selected, then picks the checked
 * or unchecked bitmap through setImageBitmap. It then draws a translucent circle and the bitmap
 * inside a band whose height shrinks as the row scrolls away. The drawn bounds stay in bitmapRect,
 * so isClickSelectImage can hit-test touches, and getPosition reports which row the checkbox
 * belongs to.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.yz.fastimage.FastImage;

import java.util.Objects;

public class MergerImageItemDecoration extends RecyclerView.ItemDecoration {

    // Group Header 的高度
    private final int groupHeaderHeight;
    // Group 背景
    private final Paint headPaint;
    // 选择按钮图片
    private final Paint imagePaint;
    /**
     * Needed by setImageBitmap to load assets, so it must be set before the first call in the
     * constructor.
     */
    private final Context mContext;
    // Group Header 左边距
    private float headLeftMargin = 0;
    /**
     * Square bitmap scaled to imageWidth; it stays null if no asset has loaded yet.
     */
    private Bitmap selectImg = null;
    private int imageWidth = 0;

    private int firstItemMarginTop = 0;

    private int quickReplyMarginTop = 0;
    private final int bottomOffset = ScreenUtil.dip2px(20);

    private String lastImageName = "";
    /**
     * Stays null until the first draw, so isClickSelectImage returns false before then.
     */
    private RectF bitmapRect = null;
    private int mPosition = 0;

    private Paint selectBgPaint;
    private RectF selectBgRectF = null;

    /**
     * All sizes are converted from dp here: band 60dp, left margin 28dp, icon 30dp. mContext and
     * imageWidth are assigned before setImageBitmap(false) because that call reads both.
     */
    public MergerImageItemDecoration(Context context) {

        mContext = context;

        firstItemMarginTop = ScreenUtil.dip2px(12);
        groupHeaderHeight = ScreenUtil.dip2px(60);
        headLeftMargin = ScreenUtil.dip2px(28);
        imageWidth = ScreenUtil.dip2px(30);
        quickReplyMarginTop = ScreenUtil.dip2px(8);

        setImageBitmap(false);

        headPaint = new Paint();
        imagePaint = new Paint();

        selectBgPaint = new Paint();

        selectBgPaint.setColor(ContextCompat.getColor(context, R.color.color_000000_20));
        selectBgPaint.setAntiAlias(true);
        selectBgPaint.setStyle(Paint.Style.FILL);

        headPaint.setColor(ContextCompat.getColor(context, R.color.transparent));

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Rows that are not laid out get no change; every other row gets zero offsets, so the
        // checkbox overlays content instead of reserving space.
        int position = parent.getChildLayoutPosition(view);
        if (position < 0) {
            return;
        }

        outRect.set(0, 0, 0, 0);
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Tests a touch point against the last drawn checkbox bounds, in the RecyclerView's own
     * coordinates.
     */
    public boolean isClickSelectImage(float x, float y) {
        if (bitmapRect != null) {
            return bitmapRect.contains(x, y);
        }
        return false;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof MergerImageMessageAdapter) {
            MergerImageMessageAdapter mergerMessageAdapter = (MergerImageMessageAdapter) adapter;
            if (parent.getLayoutManager() != null) {
                // The cast assumes a LinearLayoutManager; any other manager throws
                // ClassCastException.
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                mPosition = layoutManager.findFirstVisibleItemPosition();
                // An empty list has no row to float a checkbox for.
                if (mPosition == RecyclerView.NO_POSITION) {
                    // Before this return, mPosition has already been overwritten with NO_POSITION.
                    return;
                }
                int groupHeaderHeightNew = groupHeaderHeight;
                // The first row carries an extra 12dp top margin, so its band is 72dp instead of
                // 60dp.
                if (mPosition == 0) {
                    groupHeaderHeightNew = groupHeaderHeight + firstItemMarginTop;
                }

                RecyclerView.ViewHolder holderForLayoutPosition = parent.findViewHolderForLayoutPosition(mPosition);

                // Throws if the first visible position has no laid-out holder.
                View itemView = Objects.requireNonNull(holderForLayoutPosition).itemView;
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                int top = parent.getPaddingTop();
                int offset = groupHeaderHeightNew;
                // The band shrinks as the row leaves: with a 60dp header and the row bottom 50dp
                // below the top padding, the band is 50 - 20 = 30dp, and the checkbox rides up
                // with the row.
                offset = Math.min(offset, itemView.getBottom() - parent.getPaddingTop() - bottomOffset);
                mergerMessageAdapter.setFloatSelectImagePosition(mPosition);

                setImageBitmap(mergerMessageAdapter.isSelect(mPosition));

                c.drawRect(left, top, right, top + offset, headPaint);
                // The checkbox draws inside the band only; the clip is restored after it.
                c.save();
                // Anything drawn outside the band is cut off, so a partly scrolled checkbox
                // appears truncated.
                c.clipRect(left, top, right, top + offset);

                // Centres the 30dp icon in the band: with top 0 and a full 60dp band, 60 - 30 - 15
                // = 15dp. As the band shrinks, the icon moves up by the same amount.
                float item_top = top + offset - groupHeaderHeightNew / 2.0f - imageWidth / 2.0f;

                // The first row is pushed down by its 12dp margin, or by only 12 - 8 = 4dp when
                // that row has a quick reply.
                if (mPosition == 0) {
                    if (mergerMessageAdapter.hasQuickReply(mPosition)) {
                        item_top = item_top + firstItemMarginTop - quickReplyMarginTop;
                    } else {
                        item_top = item_top + firstItemMarginTop;
                    }

                }

                //选择按钮背景
                bitmapRect = new RectF(headLeftMargin, item_top, headLeftMargin + imageWidth, item_top + imageWidth);

                // The circle is inset 2px on each side so it stays inside the bitmap's square.
                selectBgRectF = new RectF(headLeftMargin + 2, item_top + 2, headLeftMargin + imageWidth - 2, item_top + imageWidth - 2);
                c.drawOval(selectBgRectF, selectBgPaint);
                //选择按钮转态
                c.drawBitmap(selectImg, headLeftMargin, item_top, imagePaint);
                c.restore();

            }
        }
    }


    /**
     * Chooses the asset by selection state, loads it through FastImage and scales it to an
     * imageWidth square with filtering. If loading returns null, the previous bitmap is kept. It
     * is called on every onDrawOver.
     */
    public void setImageBitmap(boolean isSelect) {
        String value = isSelect ? "message_check_box_sel.png" : "message_check_box_nor.png";
        if (!value.equals(lastImageName)) {
            Bitmap mImgBitmap = FastImage.getBitmap(mContext, value);
            if (mImgBitmap != null) {
                selectImg = Bitmap.createScaledBitmap(mImgBitmap, imageWidth, imageWidth, true);
            }
        }
    }

}
