/*
 * Displays the page named by the "url" extra in a WebView with JavaScript enabled, and keeps link
 * navigation inside that view. findViews creates the runnable that hides the loading view and
 * looks up the views, and addListeners then installs a WebViewClient that uses them, so findViews
 * must run first. When a page finishes loading, the runnable is posted with a 2000 ms delay; a
 * load error shows a toast. If the extra is missing, nothing is loaded and the loading view stays
 * visible.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.controls.MobileHeader;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends BaseActivity {
    private MobileHeader header;
    private WebView wvw_news;
    private static final String Actvitity_TAG = "AppInfoActivity";
    LoadingView loadingView;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to that
     * thread's Looper and the delayed runnable may touch views.
     */
    Handler handler = new Handler();
    private Runnable showdDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        initBar();
        findViews();
        addListeners();
        if (getIntent().hasExtra("url")) {
            String url = getIntent().getStringExtra("url");
            wvw_news.getSettings().setJavaScriptEnabled(true);
            wvw_news.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initHeader() {
        header = (MobileHeader) findViewById(R.id.groupheader);
        header.setTitleText(R.string.news);
        header.setLeftButtonText(R.string.back);
        header.setDisplayAsUpEnabled(true);
        header.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
    }

    private void initBar() {
        hideAllItem();
        actionBar.setTitle(R.string.news);
        setHomeSelected(new MethodBuilder() {
            @Override
            public void startMethod() {
                finish();
            }
        });
    }

    private void findViews() {
        // Built before addListeners installs the client, so onPageFinished never posts a null
        // runnable.
        showdDialog = new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        };
        wvw_news = (WebView) findViewById(R.id.wvw_news);
        loadingView = (LoadingView) findViewById(R.id.orderloading);
    }

    private void addListeners() {
        wvw_news.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page, including every step of a redirect chain, posts the runnable
                // again; repeated runs only set GONE again.
                handler.postDelayed(showdDialog, 2000);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showToast("加载失败");
            }
        });

    }

}
