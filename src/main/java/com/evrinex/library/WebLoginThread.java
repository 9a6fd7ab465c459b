package com.evrinex.library;

import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the page that ends a web login off the UI thread, with the web view's cookies, and hands
 * its body to WebLoginFinishRunnable on the UI thread.
 */
class WebLoginThread extends Thread {

    final BrowserWebViewClient client;
    private final String url;

    WebLoginThread(BrowserWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void run() {
        StringBuilder body = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            // the caller gets an empty body and treats it as a failed login
            e.printStackTrace();
        }
        client.activity.runOnUiThread(new WebLoginFinishRunnable(this, body, url));
    }
}
