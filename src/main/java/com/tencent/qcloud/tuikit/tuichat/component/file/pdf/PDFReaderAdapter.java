/*
 * Rows over the page bitmaps that PDFReaderActivity renders; it fills the list this adapter was
 * built over and then notifies it, and convert puts each bitmap into its row's image view.
 */
package com.tencent.qcloud.tuikit.tuichat.component.file.pdf;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tencent.qcloud.tuikit.tuichat.R;

import java.util.List;

/**
 * Binds each rendered PDF page bitmap to one pdf_item row.
 */
public class PDFReaderAdapter extends BaseQuickAdapter<Bitmap, BaseViewHolder> {
    public PDFReaderAdapter(@Nullable List<Bitmap> data) {
        super(com.android.steadywork.R.layout.pdf_item, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Bitmap page) {
        ImageView imageView = helper.getView(R.id.imageView);
        // Binding shows the bitmap already rendered, so scrolling back to a page does not render
        // it again.
        imageView.setImageBitmap(page);
    }
}
