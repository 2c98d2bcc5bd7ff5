/*
 * Displays a local PDF as a vertical list of page images. openActivity passes a path and display
 * name as intent extras, onCreate reads them, sets the title and starts a background thread
 * running openPDF. openPDF renders every page into a screen-width bitmap, then hands the whole
 * array to the UI thread, which appends it to mBitmapList (the list the PDFReaderAdapter was built
 * over) and refreshes the RecyclerView. The back icon finishes the activity, and the more icon
 * passes the same path and name to FileUtil.openFile.
 */
package com.tencent.qcloud.tuikit.tuichat.component.file.pdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.steadywork.app.util.StatusBarUtil;
import com.tencent.qcloud.tuicore.util.FileUtil;
import com.tencent.qcloud.tuikit.tuichat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PDFReaderActivity extends AppCompatActivity {
    /**
     * The adapter reads this list and openPDF's UI-thread callback fills it, so it is only
     * modified on the main thread.
     */
    private final List<Bitmap> mBitmapList = new ArrayList<>();
    private TextView mTitleView;
    private PDFReaderAdapter mPDFReaderAdapter;
    private String filePath;
    private String fileName;

    /**
     * The extra keys "path" and "name" must match the ones onCreate reads; a null or empty path
     * leaves the page list empty because openPDF then does nothing.
     */
    public static void openActivity(Context context, String path, String name) {
        Intent intent = new Intent(context, PDFReaderActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.android.steadywork.R.layout.activity_file_read_pdf);
        // This must run before the title is set, because mTitleView is assigned inside initViews.
        initViews();
        filePath = getIntent().getStringExtra("path");
        fileName = getIntent().getStringExtra("name");
        mTitleView.setText(fileName);
        // The pages are rendered off the main thread, so the page shows and answers meanwhile.
        new Thread(() -> openPDF(filePath)).start();
    }

    private void initViews() {
        StatusBarUtil.INSTANCE.setTranslucent(this);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPDFReaderAdapter = new PDFReaderAdapter(mBitmapList);
        mRecyclerView.setAdapter(mPDFReaderAdapter);
        mTitleView = findViewById(com.android.steadywork.R.id.tvTitle);

        findViewById(com.android.steadywork.R.id.ivBack).setOnClickListener(v -> finish());
        // filePath and fileName are read when the icon is clicked, so the listener sees the values
        // onCreate assigns after initViews.
        findViewById(com.android.steadywork.R.id.ivMore).setOnClickListener(v -> {
            FileUtil.openFile(filePath, fileName);
        });
    }

    /**
     * Runs on the worker thread; a missing file or unreadable PDF is only printed, so the screen
     * shows the title with no pages.
     */
    public void openPDF(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            ParcelFileDescriptor fileDescriptor = null;
            try {
                fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            PdfRenderer pdfRenderer = null;
            try {
                if (fileDescriptor != null) {
                    pdfRenderer = new PdfRenderer(fileDescriptor);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The renderer did not take the descriptor, so it is closed here.
                try {
                    fileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            if (pdfRenderer != null) {
                int count = pdfRenderer.getPageCount();
                // Pages are gathered in a local array first, so the adapter's list is never
                // touched off the main thread.
                Bitmap[] bitmaps = new Bitmap[count];
                WindowManager wm = this.getWindowManager();
                // Screen width in pixels; every bitmap uses it as its width.
                float width = wm.getDefaultDisplay().getWidth();
                float height = wm.getDefaultDisplay().getHeight();
                for (int i = 0; i < count; i++) {
                    PdfRenderer.Page page = pdfRenderer.openPage(i);
                    // scale each page to the screen width, keeping its aspect ratio
                    int trueHeight = (int) (width * page.getHeight() / page.getWidth());
                    Bitmap bitmap = Bitmap.createBitmap((int) width, trueHeight, Bitmap.Config.ARGB_8888);
                    // With a null clip and transform, PdfRenderer scales the page to fill the
                    // whole bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps[i] = bitmap;
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next openPage call.
                    page.close();
                }

                // Closing the renderer also closes the descriptor it took ownership of.
                pdfRenderer.close();

                if (count > 0) {
                    // The adapter was constructed over mBitmapList. The list is filled and the
                    // adapter notified on the UI thread.
                    this.runOnUiThread(() -> {
                        mBitmapList.addAll(Arrays.asList(bitmaps));
                        mPDFReaderAdapter.notifyDataSetChanged();
                    });
                }
            }
        }
    }
}
