/*
 * Loads one web address in a WebView that is built in code and added to the screen's
 * ConstraintLayout, covering a progress bar until the page finishes. The address comes from the
 * launching intent's "WEBSITE_ADDRESS" extra, or from saved state after recreation. When a page
 * finishes, the WebViewClient posts message 2 to MyHandler, which swaps the two views with slide
 * animations. MyHandler holds the activity weakly and maps codes 1 to 4 to hide, show, rebuild and
 * reload. goToResponse passes a payment result on to PaymentResponseActivity, and onDestroy stops
 * and destroys the WebView.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.util.CfCallback;
import cl.torvitro.moteles.util.CheckUtil;

import java.lang.ref.WeakReference;

public class WebViewActivity extends AppCompatActivity {

    public String WEBSITE_ADDRESS = "";
    private MyHandler mHandler;

    private WebView mWebView;
    private Animation mShowAnim;
    private Animation mHideAnim;
    private ProgressBar mProgressBar;
    private ConstraintLayout mLayout;
    private CheckUtil mCheckUtil;

    private String mUser_agent = "Mozilla/5.0 (Linux; Android 11; sdk_gphone_arm64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.104 Mobile Safari/537.36";
    private CfCallback mListener;
    private boolean isOnBackpress = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Saved state is checked first so that recreation keeps the address. On a first launch the
        // intent must carry extras, or getExtras() returns null and this line throws.
        if (null != savedInstanceState) {
            WEBSITE_ADDRESS = savedInstanceState.getString("WEBSITE_ADDRESS");
        } else {
            WEBSITE_ADDRESS = getIntent().getExtras().getString("WEBSITE_ADDRESS");
        }
        // The handler must exist before initWebView runs, because onPageFinished posts to it. It
        // keeps its own copy of the address for message 3.
        mHandler = new MyHandler(this,WEBSITE_ADDRESS);
        mShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left_enter);
        mHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right_exit);
        mProgressBar = findViewById(R.id.progress);
        // mLayout must be looked up before initWebView, which adds the WebView to it.
        mLayout = findViewById(R.id.parent);

        initWebView(WEBSITE_ADDRESS);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key matches the one onCreate reads back, so a recreated activity reloads the same
        // address.
        outState.putString("WEBSITE_ADDRESS",WEBSITE_ADDRESS);
        super.onSaveInstanceState(outState);
    }

    private void initWebView(String url) {
        mWebView = new WebView(getApplicationContext());
        // MATCH_PARENT plus all four edges constrained to the parent make the WebView fill the
        // layout.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        mWebView.setLayoutParams(lp);
        mWebView.setId(R.id.webview);
        // It starts invisible so the progress bar shows until message 2 reveals the page.
        mWebView.setVisibility(View.INVISIBLE);
        // Index -1 appends the view as the last child, so it is drawn above the views already in
        // the layout.
        mLayout.addView(mWebView,-1);
        // Shown (message 2) once the page has loaded.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                mHandler.sendEmptyMessage(2);
            }
        });
        // With a wide viewport and overview mode, scale 1 lets the page open zoomed out to fit the
        // screen width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setSavePassword(true);
        mWebView.getSettings().setSaveFormData(true);
        // Loading starts only after the client is attached, so onPageFinished is seen for this
        // first load.
        mWebView.loadUrl(url);
    }

    /**
     * With a payment id, all three values plus the web address go to PaymentResponseActivity.
     * finish() removes this screen from the back stack. A null payment id just closes the screen,
     * and the status or booking code may still be null when forwarded.
     */
    public void goToResponse(String booking_code, String mp_order_status, String mp_order_payment_id) {
        Log.e("WEBVIEWACTIVITY",booking_code+" == "+mp_order_status+" == "+mp_order_payment_id);
        if(mp_order_payment_id != null) {
            Intent intent = new Intent(this,PaymentResponseActivity.class);
            intent.putExtra("booking_code",booking_code);
            intent.putExtra("mp_order_status",mp_order_status);
            intent.putExtra("mp_order_payment_id",mp_order_payment_id);
            intent.putExtra("WEBSITE_ADDRESS",WEBSITE_ADDRESS);

            startActivity(intent);
            finish();

        }else
            finish();
    }

    /**
     * Stops any load in progress and clears the cache, including disk files because of true,
     * before reloading, so the page is fetched again. Message 4 triggers this.
     */
    private void reload() {
        mWebView.stopLoading();
        mWebView.clearCache(true);
        mWebView.reload();
    }

    private void showWebView() {
        setViewVisibility(mWebView, View.VISIBLE);
        setViewVisibility(mProgressBar, View.INVISIBLE);
    }

    private void hideWebView() {
        setViewVisibility(mWebView, View.INVISIBLE);
        setViewVisibility(mProgressBar, View.VISIBLE);
    }

    /**
     * Null views and views already in the requested state return early, so an animation never
     * replays. For example, showWebView on a visible page does nothing to the WebView. VISIBLE
     * uses the enter animation and any other value uses the exit one.
     */
    private void setViewVisibility(final View v, int visibility) {
        if(v == null || v.getVisibility() == visibility) {
            return;
        }

        Animation anim = visibility == View.VISIBLE ? mShowAnim : mHideAnim;
        v.setVisibility(visibility);
        v.startAnimation(anim);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // mCheckUtil is cancelled only when it has been set.
        if(mCheckUtil!=null)
            mCheckUtil.cancel();

        // Teardown order is stop loading, clear history, drop child views, then destroy.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * The class is static and holds a weak reference, so queued messages do not keep a closed
     * activity alive. Messages that arrive after the activity is collected are dropped, and
     * unknown codes are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WebViewActivity> mDialogWeakReference;
        private String URL_WEBSITE = "";

        MyHandler(WebViewActivity activity,String website) {
            mDialogWeakReference = new WeakReference<>(activity);
            URL_WEBSITE = website;
        }

        @Override
        public void handleMessage(Message msg) {
            WebViewActivity dialogFragment = mDialogWeakReference.get();
            super.handleMessage(msg);
            if (dialogFragment != null) {
                switch (msg.what) {
                    case 1:
                        dialogFragment.hideWebView();
                        break;
                    case 2:
                        dialogFragment.showWebView();
                        break;
                    case 3:
                        // Builds and adds another WebView for the address captured at
                        // construction, and mWebView now points to the new one.
                        dialogFragment.initWebView(URL_WEBSITE);
                        break;
                    case 4:
                        dialogFragment.reload();
                        break;
                }
            }
        }
    }
}
