// Stand-in for the web container host's bridge result: the result code and message a bridge function answers the page with.
package com.kwai.yoda.function;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FunctionResultParams implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("result")
    public int mResult;

    @SerializedName("message")
    public String mMessage;
}
