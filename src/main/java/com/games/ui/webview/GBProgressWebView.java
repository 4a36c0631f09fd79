/*
 * Web view for the SDK's pages. It has a thin progress bar pinned to its top, back and forward
 * icons refreshed on each finished page, and a JavaScript bridge installed through
 * ProgressChromeClient. A file input on a page opens the system picker for images. As a global
 * layout listener it measures how much of the window the soft keyboard covers: while the keyboard
 * is up it hides the bottom navigation bar and drops the bottom margin, and afterwards it restores
 * the bar and a 36 dp margin. In fullscreen windows it also starts the shared SoftKeyboardHelper,
 * and release() detaches both listeners.
 */
package com.games.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.games.a.R;
import com.games.ui.webview.jsjava.RT20181121Float;
import com.games.ui.webview.jsjava.UploadConstants;

public class GBProgressWebView extends WebView implements ViewTreeObserver.OnGlobalLayoutListener {
    private ProgressBar progressBar;

    private ImageButton backButton;
    private ImageButton forwardButton;
    private RelativeLayout bottomBar;


    /**
     * Returning false from both overloads lets the WebView load each link inside this same view.
     */
    private WebViewClient navClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Icons are only updated after setNavigationViews has supplied them.
            if (backButton == null || forwardButton == null) {
                return;
            }

            // Each button gets one drawable while navigation in its direction is possible and the
            // other drawable when it is not.
            if (view.canGoBack()) {
                backButton.setImageResource(R.drawable.gb_web_left_ffffff);
            } else {
                backButton.setImageResource(R.drawable.gb_web_left_8a8a8a);
            }
            if (view.canGoForward()) {
                forwardButton.setImageResource(R.drawable.gb_web_right_ffffff);
            } else {
                forwardButton.setImageResource(R.drawable.gb_web_right_8a8a8a);
            }
        }
    };

    /**
     * A page's file input picks an image the way the SDK's upload does; the game forwards the
     * result to RT20181121_onActivityResult, which hands it to the waiting page.
     */
    private JsWebChromeClient.FileChooserCallback fileChooser = new JsWebChromeClient.FileChooserCallback() {
        @Override
        public void onResult(ValueCallback<Uri[]> filePathCallback, String fileName) {
            // The page's callback is parked in a static field so the later activity result can
            // reach it; a new chooser replaces any callback still waiting.
            UploadConstants.filePathCallback = filePathCallback;
            Intent pickPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickPhotoIntent.setType("image/*");
            ((Activity) getContext()).startActivityForResult(pickPhotoIntent, UploadConstants.requestCode);
        }
    };

    public GBProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //进度条
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 4 dp high: at density 3, dpToPx gives (int)(4 * 3 + 0.5) = 12 px.
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 4)));
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.gb_web_progress_bar_states));
        // The bar becomes a child of the web view itself, which converts its params to
        // AbsoluteLayout.LayoutParams; onScrollChanged depends on that type.
        addView(progressBar);

        // Default bridge name is GBFloat, backed by RT20181121Float; setJsBridge replaces this
        // whole chrome client.
        setWebChromeClient(new ProgressChromeClient("GBFloat", RT20181121Float.class));
        setWebViewClient(navClient);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Activity activity = (Activity) this.getContext();
        // The keyboard helper is created only for fullscreen windows.
        if (this.isFullscreen(activity)) {
            SoftKeyboardHelper.getInstance(activity.findViewById(android.R.id.content));
        }
    }

    public int dpToPx(Context context, float dip) {
        float d = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 2.75 gives
        // 3.25, hence 3 px.
        return (int) (dip * d + 0.5f);
    }

    public void release() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // getInstance returns the existing helper; when none exists, as in a non-fullscreen
        // window, this call creates one and detaches it right away.
        SoftKeyboardHelper.getInstance(((Activity) getContext()).findViewById(android.R.id.content)).detach();
    }

    public void setNavigationViews(RelativeLayout bottomBar,ImageButton backButton, ImageButton forwardButton) {
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.bottomBar = bottomBar;
    }

    /**
     * Replaces the chrome client; the new one is also wired to the image chooser by its
     * constructor.
     */
    public void setJsBridge(String jsName, Class cls) {
        setWebChromeClient(new ProgressChromeClient(jsName, cls));
    }

    /**
     * 判断当前activity是否是全屏
     */
    public boolean isFullscreen(Activity activity){
        int flag = activity.getWindow().getAttributes().flags;
        // FLAG_FULLSCREEN is 0x400, that is 1024, so the masked value equals 1024 only when the
        // flag is set.
        return (flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 1024 ;
    }

    @Override
    public void onGlobalLayout() {
        Activity activity = (Activity) this.getContext();

        Rect r = new Rect();
        //获取当前界面可视部分
        this.getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = getRootView().getHeight();
        //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
        int heightDifference = screenHeight - (r.bottom - r.top);
        // A difference above 100 px counts as the keyboard being shown; smaller gaps, such as a
        // system bar, count as hidden.
        if(heightDifference > 100){

            if(bottomBar!=null) {
                //如果之前已经被顶起，则不进行处理
                if (bottomBar.getVisibility() == View.GONE) {
                    return;
                }
                bottomBar.setVisibility(View.GONE);
                // The parent must be a FrameLayout, or this cast throws.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
                // A zero margin lets the page take the space the hidden bar left.
                params.bottomMargin = 0;
                this.setLayoutParams(params);
            }
        } else {
            if(bottomBar!=null) {
                //如果之前已经被顶起，则不进行处理
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                bottomBar.setVisibility(View.VISIBLE);

                //控制内容整体上移
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                float scaleDensity = dm.density;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
                // 36 dp: at density 2.75 the margin is 99 px.
                params.bottomMargin = (int) (36 * scaleDensity);
                this.setLayoutParams(params);

            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // update ProgressBar coordinates to adjust page scrolling (and zoom)
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // The page's scroll offsets become the bar's position, so it stays at the visible top
        // instead of scrolling away with the content.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Inner class so it can reach the enclosing view's progressBar and fileChooser.
     */
    public class ProgressChromeClient extends JsWebChromeClient {
        ProgressChromeClient(String jsName, Class cls){
            super(jsName,cls);
            setUploadCallback(fileChooser);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Small values are raised so a just-started load still shows a sliver: 3 is drawn as
            // 10.
            if (newProgress < 10) {
                newProgress = 10;
            }
            // At 100 the bar is hidden with its old value; the next load below 100 makes it
            // visible again.
            if(newProgress == 100){
                progressBar.setVisibility(GONE);
            }else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
