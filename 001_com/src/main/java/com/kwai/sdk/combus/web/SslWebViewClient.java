/*
 * Asks the user what to do when WebView reports an SSL error, and remembers one accepted error so
 * that an identical error later proceeds without a prompt.
 */
package com.kwai.sdk.combus.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwai.sdk.combus.util.ResourceLookup;

public abstract class SslWebViewClient extends WebViewClient {
    /**
     * Set when the user proceeds and cleared when the user cancels; it only takes effect together
     * with a matching trustedError.
     */
    private boolean sslTrusted;
    /** The error the user accepted: only the same error proceeds without asking again. */
    private String trustedError;

    private void showSslErrorDialog(Context context, final SslErrorHandler handler, final SslError error) {
        // Errors are compared by their string form, so any error whose text differs from the
        // accepted one prompts again.
        if (this.sslTrusted && String.valueOf(error).equals(this.trustedError)) {
            handler.proceed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(ResourceLookup.getString(context, "kwai_sdk_ssl_error_tip_tile"));
            builder.setMessage(ResourceLookup.getString(context, "kwai_sdk_ssl_error_tip_content"));
            builder.setPositiveButton(ResourceLookup.getString(context, "kwai_sdk_ssl_error_positive_text"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SslWebViewClient.this.sslTrusted = true;
                    SslWebViewClient.this.trustedError = String.valueOf(error);
                    handler.proceed();
                }
            });
            builder.setNegativeButton(ResourceLookup.getString(context, "kwai_sdk_ssl_error_negative_text"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling drops trust, so the next error always prompts even if it matches
                    // the earlier accepted one.
                    SslWebViewClient.this.sslTrusted = false;
                    handler.cancel();
                }
            });
            builder.show();
        }

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // If the dialog cannot be built or shown, for example from a context that cannot host a
        // window, the load is cancelled instead.
        try {
            this.showSslErrorDialog(view.getContext(), handler, error);
        } catch (Exception e) {
            e.printStackTrace();
            handler.cancel();
        }

    }
}
