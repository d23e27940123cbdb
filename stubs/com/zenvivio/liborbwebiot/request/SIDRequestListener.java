// Stand-in for the relay library (com.zenvivio.liborbwebiot.request.SIDRequestListener): a relay API answer.
package com.zenvivio.liborbwebiot.request;

public interface SIDRequestListener {
    void onRequestResponse(Object url, Object body, int statusCode);
}
