/*
 * Holds a phone string that callers set and read; it is null until setPhone is called, since no
 * default is given.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class ExistMobileResponse extends HttpResponse
{
    private static final long serialVersionUID = 1L;

    private String mPhone;

    public void setPhone(String phone)
    {
        mPhone = phone;
    }

    public String getPhone()
    {
        return mPhone;
    }
}
