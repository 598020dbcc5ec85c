// Stand-in for okhttputils' GetBuilder (com.zhy.http.okhttp.builder): a GET with its query parameters.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.HttpUrl;

public class GetBuilder {
    private HttpUrl.Builder url;

    public GetBuilder url(String url) {
        this.url = HttpUrl.get(url).newBuilder();
        return this;
    }

    /**
     * Here addParams needs url() to have been called first. okhttputils keeps the parameters and
     * adds them to the URL in build().
     */
    public GetBuilder addParams(String key, String value) {
        url.addQueryParameter(key, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url.build());
    }
}
