/*
 * Shows the page named by the "url" argument in a WebView with JavaScript enabled, and puts each
 * page title into the title view. onCreateView increments MainActivity.backStackDepth and sets the
 * shared visible flag, and the back button decrements the counter and pops the back stack.
 * onDestroyView clears the flag and destroys the WebView. The back button starts hidden, and a
 * runnable that shows it is handed to TaskScheduler.DelayedRunnable with a 4000 ms delay.
 */
package com.next.free.ui.vpn.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.next.free.ui.vpn.MainActivity;
import com.next.free.util.RemoteConfig;
import com.next.free.util.TaskScheduler;

import net.chenzo.network.vpn.free.R;

public class WebViewFragment extends Fragment {

  /**
   * Static, so it is shared by all instances. It is true from onCreateView until onDestroyView().
   */
  public static boolean visible;
  LinearLayout rootLayout;
  ImageButton backButton;
  TextView titleView;
  ProgressBar progressBar;
  WebView webView;
  RemoteConfig webHelper;

  @Override
  public void onDestroyView() {
    visible = false;
    // The WebView is destroyed before super.onDestroyView() while this fragment still holds its
    // reference.
    webView.destroy();
    super.onDestroyView();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    visible = true;
    // Entering this screen raises the counter, and the back button below lowers it again.
    MainActivity.backStackDepth++;
    View v = inflater.inflate(R.layout.wbview, container, false);

    progressBar = v.findViewById(R.id.progress_bar_webview);
    progressBar.setVisibility(View.GONE);
    titleView = v.findViewById(R.id.title);
    rootLayout = v.findViewById(R.id.layout_root_webview);
    webHelper = new RemoteConfig();

    Bundle arguments = getArguments();
    // The fragment must be created with arguments, or this line throws a NullPointerException.
    String url = arguments.getString("url");

    webView = v.findViewById(R.id.webview);
    webView.setVisibility(View.VISIBLE);
    webView.getSettings().setJavaScriptEnabled(true);
    WebChromeClient webChromeClient =
        new TitleChromeClient(getActivity());
    webView.setWebChromeClient(webChromeClient);
    webView.setWebViewClient(
        new WebViewClient() {

        });
    webView.setWebChromeClient(new TitleChromeClient(getActivity()));

    backButton = v.findViewById(R.id.backBtn);
    backButton.setOnClickListener(
        (View view) -> {
          MainActivity.backStackDepth--;
          getActivity().getSupportFragmentManager().popBackStack();
        });
    // The button stays hidden until the delayed runnable below makes it visible.
    backButton.setVisibility(View.INVISIBLE);

    webView.loadUrl(url);

    // Show the back button again after a delay
    Runnable runnable = () -> backButton.setVisibility(View.VISIBLE);

    // The instance is not kept, so the scheduled task cannot be cancelled from here.
    new TaskScheduler.DelayedRunnable(runnable, 4000L);

    return v;
  }

  /**
   * An inner class, so it can write to the enclosing fragment's titleView.
   */
  public final class TitleChromeClient extends WebChromeClient {
    private final Activity activity;

    public TitleChromeClient(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      // This runs whenever the WebView reports a new title, so the header follows navigation
      // within the page.
      titleView.setText(title);
      super.onReceivedTitle(view, title);
    }
  }
}
