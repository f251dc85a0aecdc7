// Box client stand-in: a request that is carried out by send().
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;

public interface BoxRequest<T> {
    T send() throws BoxException;
}
