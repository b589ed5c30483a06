/*
 * Callback that receives a response's raw JSON text before it is parsed.
 */
package com.calvotro.imoney.net;

public interface RawJsonListener {
    public void success(String response);
}
