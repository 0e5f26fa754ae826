package com.google.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.dravotor.fire.utils.AgreementUtil;

/**
 * The game's glue to its activity. The launcher activity hands itself over through setActivity;
 * the dialogs below are shown on it.
 */
public class GameHelper {

    private static GameHelper instance;
    private Activity activity;

    public static GameHelper getInstance()
    {
        if (instance == null)
        {
            instance = new GameHelper();
        }
        return instance;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    // An in-app dialog titled title whose WebView loads url.
    public void openDialogWebView(String url, String title, String extra)
    {
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        new AlertDialog.Builder(activity).setTitle(title).setView(webView).show();
    }

    // Index 1 of AgreementUtil's texts is the user agreement.
    public void openUserAgreement()
    {
        AgreementUtil.ShowDialog(activity, 1);
    }
}
