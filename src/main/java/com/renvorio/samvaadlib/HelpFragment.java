/*
 * Shows the online help page (OyeConstants.getHelpURL) in a WebView that fills the fragment.
 * Links followed from the page stay in the same view.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpFragment extends Fragment {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("HF: ", "onCreateView");
        mWebView = new WebView(getActivity());
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(OyeConstants.getHelpURL());
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        Log.v("HF: ", "onDestroyView");
        mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }
}
