/*
 * Callback receiving bytes read, total length and a completion flag.
 */
package com.selnelia.histor.ui.view.GlideProgress;

public interface ProgressListener {

    //参数bytesRead是已读取的字节数,contentLength是响应体总字节数,done代表是否读取完毕

    void progress(long bytesRead, long contentLength, boolean done);
}
