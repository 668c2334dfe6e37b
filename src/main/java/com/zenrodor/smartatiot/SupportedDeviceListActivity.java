/*
 * Shows a grid of supported devices from the "dev_list" extra. Tapping one swaps the grid for a
 * WebView with that device's help page. A background thread downloads each device picture into its
 * SupportedDevice, then posts HANDLE_DEV_PIC_FETCHED to the main-thread Handler, which refreshes
 * the grid and dismisses the loading dialog. When a page finishes loading, the title is shown and
 * the Handler injects a script. The script wires the page's btn element to the confirmButton
 * bridge, whose click() closes the activity.
 */
package com.zenrodor.smartatiot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SupportedDeviceListActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener {
    private static final String TAG = "SupportedDeviceList";

    /**
     * Message codes for mHandler: one from the picture thread, one from onPageFinished.
     */
    private static final int HANDLE_DEV_PIC_FETCHED = 1;
    private static final int HANDLE_WEB_PAGE_FINISHED = 2;

    private DevListAdapter mListAdapter;
    private GridView mGridView;
    private WebView mWebView;
    private TextView mTitleView;
    private List<SupportedDevice> mDevList;
    private Handler mHandler;
    private AlertDialog mLoadingDlg;
    private ConfirmButton mConfirmBtn;

    /**
     * Waits for the custom "onPageFinished" event, then attaches a click handler to the page's btn
     * element. The element is reached through the global name the browser gives elements with an
     * id. The handler recolors the element and calls the Java bridge.
     */
    private static final String mScript = "document.addEventListener(\"onPageFinished\",function(e){" +
    "btn.addEventListener(\"click\",function(){" +
        "document.getElementById(\"btn\").style.backgroundColor=\"#993600\";" +
        "confirmButton.click();" +
    "});" +
"}, false);";

    /**
     * Serializable so the list can travel as an intent extra. pic starts null and is filled in
     * later by fetchDevicePicture.
     */
    public static class SupportedDevice implements Serializable {
        String name;
        String pid;
        String picUrl;
        String helpUrl;
        Bitmap pic;

        SupportedDevice(String name) {
            this.name = name;
        }
    }

    public static class ConfirmButton {
        Activity mActivity;
        public ConfirmButton(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void click() {
            Log.i(TAG, "Confirm button be clicked!!");
            // Bridge calls come on a WebView thread, not the main thread.
            mActivity.finish();
        }
    }

    public static class DevListAdapter extends BaseAdapter {
        Context mContext;
        List<SupportedDevice> mList;

        public DevListAdapter(Context c, List<SupportedDevice> list) {
            mContext = c;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            // onItemClick relies on this returning the SupportedDevice itself.
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (null == view) {
                view = LayoutInflater.from(mContext).
                        inflate(R.layout.layout_gridview_dev_item, null);
            }
            SupportedDevice device = mList.get(i);
            ImageView iv = view.findViewById(R.id.iv_dev_pic);
            TextView tv = view.findViewById(R.id.tv_dev_name);
            tv.setText(device.name);
            // pic is null until its download finishes, so the image stays empty until
            // notifyDataSetChanged redraws the grid.
            iv.setImageBitmap(mList.get(i).pic);
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        mTitleView = findViewById(R.id.tv_title);
        // Dismissed only once the picture thread has finished with the whole list.
        mLoadingDlg = Utils.showWaitingProgress(this, R.string.loading);

        Intent intent = getIntent();
        // The adapter and the picture thread share this same list.
        mDevList = (ArrayList<SupportedDevice>)
                intent.getSerializableExtra("dev_list");

        mGridView = findViewById(R.id.gv_dev_list);
        mListAdapter = new DevListAdapter(this, mDevList);
        mGridView.setAdapter(mListAdapter);
        mGridView.setOnItemClickListener(this);

        /* 创建webview以显示设备帮助页面 */
        mWebView = findViewById(R.id.wv_help_content);
        // JavaScript is needed for both the injected script and the confirmButton bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mConfirmBtn = new ConfirmButton(this);
        mWebView.addJavascriptInterface(mConfirmBtn, "confirmButton");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.setText(view.getTitle());
                mHandler.sendEmptyMessage(HANDLE_WEB_PAGE_FINISHED);
            }
        });
        // Created before any page can load, since loads start only from onItemClick, and before
        // the picture thread starts. Both senders therefore find it non-null.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case HANDLE_DEV_PIC_FETCHED:
                        mListAdapter.notifyDataSetChanged();
                        if (mLoadingDlg != null)
                            mLoadingDlg.dismiss();
                        break;
                    case HANDLE_WEB_PAGE_FINISHED:
                        // Three steps in order: attach the listener, create evt, dispatch it. The
                        // listener must exist before the event fires.
                        mWebView.evaluateJavascript(mScript, null);
                        // Declared with var so evt is global and visible to the next
                        // evaluateJavascript call.
                        mWebView.evaluateJavascript("var evt=new Event(\"onPageFinished\");", null);
                        mWebView.evaluateJavascript("document.dispatchEvent(evt);", null);
                }
                return true;
            }
        });

        // fetch the device pictures in the background
        fetchDevicePicture(mDevList);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid is hidden; nothing in this code shows it again.
        mGridView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        SupportedDevice device = (SupportedDevice)mListAdapter.getItem(position);
        mWebView.loadUrl(device.helpUrl);
    }

    /**
     * A single thread downloads the pictures one after another. A failed URL, stream or decode is
     * logged, leaves that pic null, and the loop moves on. The finished message is sent even if
     * every download fails.
     */
    private void fetchDevicePicture(final List<SupportedDevice> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (SupportedDevice device : list) {
                    try {
                        URL url = new URL(device.picUrl);
                        InputStream is = url.openStream();
                        device.pic = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
                mHandler.sendEmptyMessage(HANDLE_DEV_PIC_FETCHED);
            }
        }).start();
    }
}
