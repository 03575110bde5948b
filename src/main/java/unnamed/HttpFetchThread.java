/*
 * Runs one HTTP request per thread. run waits for a slot under a limit shared by all instances,
 * then fetch sends the request described by a NetRequest and writes the status code and response
 * body back into it, and close releases the connection. activeCount is static and guarded by the
 * class lock: each run adds one before waiting, and close removes one. Cancellation is a flag, set
 * by cancel or abort, that fetch checks between its network steps, returning 0 whenever it sees
 * it. Callers poll isFinished and then read getResult.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Http 获取线程
 * 
 *
 */
public final class HttpFetchThread extends Thread {
    /** 活动线程数 */
    private static int activeCount = 0;
    /** 最大连接数 */
    private static int maxThreads = Config.threadLimit;

    /** 客户端名称 */
    private static String userAgent = "SnsClient/2.0";

    /**
     * The request being served; fetch reads url, postData, requestCode and boundary from it and
     * writes statusCode and data back into it.
     */
    private NetRequest request = null;

    /**
     * Set after the first Content-Type check that finds no WAP type, so that check is skipped if
     * fetch runs again on this instance.
     */
    private boolean headerChecked = false;

    /**
     * The connection and its streams are opened by fetch and released only by close, which drops
     * the references.
     */
    private HttpConnection connection = null;
    /**
     * When true, fetch sends the request to a fixed proxy host and carries the real host in an
     * X-online-Host header.
     */
    private boolean useProxy = false;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    /** 是否被取消 */
    private boolean cancelled = false;

    /** 是否完成 */
    private boolean finished = false;

    /** 请求处理结果：0 未处理或已取消，1 完成，2 WAP 页面，4 网络错误 */
    private byte result;

    /** 释放过资源 */
    private boolean closed = false;

    /**
     * 构造 Http 获取线程
     * 
     * @param req
     *            请求内容
     */
    public HttpFetchThread(final NetRequest req, final int retry) {
        request = req;
    }

    public final NetRequest getRequest() {
        return request;
    }

    /**
     * 设置是否使用代理
     * 
     * @param isUseProxy
     *            true 使用代理
     */
    public final void setUseProxy(final boolean isUseProxy) {
        useProxy = isUseProxy;
    }

    public final void run() {
        // 活动线程数加一
        adjustActiveCount(true);
        // finished and result are reset here, so isFinished stays false until the finally block
        // below.
        finished = false;
        result = 0;
        // 如果活动线程数（含本线程）大于最大限制，直到不大于最大限制前一直等待
        while (getActiveCount() > maxThreads) {
            // This thread was already counted before the loop. With a limit of 2 and two threads
            // running, a third sees 3 and sleeps 200 ms per pass until one of the others closes. A
            // cancel ends the wait, the fetch below is skipped, and result stays 0.
            try {
                if (!cancelled) {
                    Thread.sleep(200);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps checking the count.
                e.printStackTrace();
            }
        }
        try {
            // 处理请求
            if (!cancelled) {
                result = fetch(request);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error:").append(
                    e.toString()).toString());
            // An exception that arrives after a cancel is reported as 0 rather than as network
            // error 4.
            result = (byte) (cancelled ? 0 : 4);
        } finally {
            finished = true;
            // close decrements the active count exactly once, guarded by closed, so the increment
            // made at the top of run is always balanced.
            close();
        }
    }

    /**
     * 获取活动线程数
     * 
     * @return 线程数
     */
    private static synchronized int getActiveCount() {
        // Reading under the class lock gives the latest count written by adjustActiveCount from
        // other threads.
        return activeCount;
    }

    /**
     * 活动线程数加一或减一
     * 
     * @param increaseOne
     *            true为加一，false为减一
     */
    private static synchronized void adjustActiveCount(
            final boolean increaseOne) {
        // Static and synchronized on the class, so increments and decrements from all instances
        // never interleave.
        if (increaseOne) {
            activeCount++;
        } else {
            activeCount--;
        }
    }

    /**
     * 判断请求处理是否完成
     * 
     * @return true 完成
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * 取得请求处理结果
     * 
     * @return 结果
     */
    public final byte getResult() {
        return result;
    }

    /**
     * 开启背景线程中止请求
     * 
     * @param req
     *            要中止的请求
     */
    protected final void abort(final NetRequest req) {
        // abort acts only when req is the very same object as this thread's request, compared by
        // identity, and does nothing when either one is null.
        if (req == null || request == null) {
            return;
        }
        // cancelled is set before the extra thread starts, so fetch's checks see it even if that
        // thread has not run yet.
        if (request == req) {
            // 标志为已取消
            cancelled = true;
            // 暗中运行线程中止此请求
            new WorkerThread(this).start();
        }
    }

    /**
     * 取消请求
     */
    protected final void cancel() {
        // Setting the flag first marks the request as cancelled even when request is null and
        // abort returns early.
        cancelled = true;
        abort(request);
    }

    /**
     * 判断请求是否被取消
     * 
     * @return true 被取消
     */
    protected final boolean isCancelled() {
        return cancelled;
    }

    /**
     * 处理数据请求
     * 
     * @param input
     *            请求
     * @return 处理结果
     */
    private byte fetch(final NetRequest input) throws IOException {
        // With no request or no url, nothing is opened and 0 is returned, the same code a cancel
        // gives.
        if (input != null && input.url != null) {
            int errorCount = 0;
            int len = 0;

            // 代理协议 HEADER 项
            String head = "";

            // 处理url
            String urlString = "";
            if (useProxy) {
                String tempUrl = input.url;
                String startSplit = "http://";
                String split = "/";

                int index = tempUrl.indexOf(startSplit);
                if (index == -1) {
                    tempUrl = "";
                } else {
                    int startIndex = index + startSplit.length();
                    int endIndex = tempUrl.indexOf(split, startIndex + 1);
                    if (endIndex == -1) {
                        endIndex = tempUrl.length();
                    }
                    tempUrl = tempUrl.substring(startIndex, endIndex);
                }
                // 设置HEADER中的X-Online-Host
                head = tempUrl;
                if (head.indexOf(":") < 0) {
                    head = new StringBuffer().append(head).append(":80")
                            .toString();
                }

                StringBuffer temp = new StringBuffer("http://");
                temp.append("10.0.0.172:80");
                temp.append("/");

                tempUrl = input.url;
                String split2 = "/";
                // 去除URL的xxx.xxx.xxx.xxx:xxxx部分
                int index2 = tempUrl.indexOf(split2, 10);
                if (index2 == -1) {
                    index2 = 0;
                }
                tempUrl = tempUrl.substring(index2 + 1);

                temp.append(tempUrl);
                urlString = temp.toString();
            } else {
                urlString = input.url;
            }

            // 中止判断
            if (cancelled) {
                // Each cancelled check before a blocking step lets a cancel that arrives
                // mid-request end fetch with 0. run's finally block then calls close to release
                // whatever was opened.
                return 0;
            }

            // 打开连接
            connection = (HttpConnection) Connector
                    .open(urlString, Connector.READ_WRITE, false);
            // 中止判断
            if (cancelled) {
                return 0;
            }

            // 设置请求 HEADER
            // User-Agent
            connection.setRequestProperty("User-Agent",
                    userAgent);

            // 当前是否使用代理
            if (useProxy) {
                connection.setRequestProperty("X-online-Host", head);
                connection.setRequestProperty("Accept", "*/*");
            }

            // 发送 POST 请求数据
            if (input.postData != null && input.postData.length > 0) {
                // 设置请求方式为POST
                connection.setRequestMethod(HttpConnection.POST);

                // 设置 Content-Type
                switch (input.requestCode) {
                // For these request codes, the body is multipart with the request's boundary.
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 208: {
                    connection
                            .setRequestProperty(
                                    "Content-Type",
                                    new StringBuffer()
                                            .append(
                                                    "multipart/form-data")
                                            .append("; boundary=").append(
                                                    input.boundary)
                                            .toString());
                    connection.setRequestProperty("Charset", "UTF-8");
                    break;
                }
                default: {
                    // Any request code outside 201 to 208 sends its body as raw octet-stream
                    // bytes.
                    connection.setRequestProperty(
                            "Content-Type",
                            "application/octet-stream");
                    break;
                }
                }

                // 设置 Content-Length
                connection.setRequestProperty(
                        "Content-Length", Integer
                                .toString(input.postData.length));
            }
            // 发送 GET 请求
            else {
                // Without post data (null or empty), the request goes out as GET with no body.
                connection.setRequestMethod(HttpConnection.GET);
            }

            // 向网络发送数据
            if (input.postData != null && input.postData.length > 0) {
                // 中止判断
                if (cancelled) {
                    return 0;
                }

                // 获取输出流
                try {
                    outputStream = connection
                            .openOutputStream();
                } catch (Exception e) {
                    // If the output stream cannot be opened, fetch ends with 4, or with 0 if a
                    // cancel came in meanwhile.
                    return (byte) (cancelled ? 0 : 4);
                }

                // 发送网络数据
                len = 0;
                while (!cancelled) {
                    // Data is written in 2048-byte chunks while more than 2048 bytes remain. 5000
                    // bytes go out as 2048, 2048 and 904. Exactly 4096 bytes go out as two chunks
                    // of 2048, the second through the else branch. A cancel stops the loop between
                    // chunks.
                    if (2048 + len < input.postData.length) {
                        // 每次输出 2048
                        outputStream.write(input.postData, len, 2048);
                        len += 2048;
                        outputStream.flush();
                    } else {
                        // 输出剩余数据并退出循环
                        outputStream.write(input.postData, len, input.postData.length
                                - len);
                        outputStream.flush();
                        break;
                    }
                }
            }

            // 如果被取消
            if (cancelled) {
                return 0;
            }

            // 取回回馈的状态代码
            int responseCode = 0;
            try {
                // Reading the response code can block until the reply arrives; any failure here is
                // reported as 4, or as 0 if cancelled.
                responseCode = connection.getResponseCode();
            } catch (Exception e) {
                return (byte) (cancelled ? 0 : 4);
            }

            // 处理 http 应答，只接受 200 和 404
            if (responseCode != HttpConnection.HTTP_OK
                    && responseCode != HttpConnection.HTTP_NOT_FOUND) {
                // Only 200 and 404 go further. Any other status ends with 4 and leaves
                // input.statusCode unchanged.
                return (byte) (cancelled ? 0 : 4);
            }

            // 如果被取消
            if (cancelled) {
                return 0;
            }

            // 处理应答代码
            input.statusCode = responseCode;

            // 接收 Http 应答数据
            if (input.statusCode == HttpConnection.HTTP_OK) {
                // 如果被取消
                if (cancelled) {
                    return 0;
                }

                // 获取输入字节流
                inputStream = connection
                        .openInputStream();

                // 如果被取消
                if (cancelled) {
                    return 0;
                }

                // 连接类型检查，返回 WAP 页面时结束
                try {
                    // A WML or WMLC Content-Type returns 2 before any body is read. A missing
                    // header, or an exception from the lookup, lets reading continue.
                    if (!headerChecked) {
                        String contentType = connection
                                .getHeaderField("Content-Type");
                        if (contentType != null
                                && (contentType
                                        .startsWith("text/vnd.wap.wml") || contentType
                                        .startsWith("application/vnd.wap.wmlc"))) {
                            return 2;
                        }
                        headerChecked = true;
                    }
                } catch (Exception e) {
                }

                // 如果被取消
                if (cancelled) {
                    return 0;
                }

                // 接收返回数据
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int readLen = 0;
                // 不断将缓冲区数据输出，直到数据全部输出
                while ((readLen = inputStream.read(buf)) != -1) {
                    // 如果被取消
                    if (cancelled) {
                        // A cancel during reading drops the partial body, and input.data keeps its
                        // earlier value.
                        return 0;
                    }
                    // Each chunk's length is also added to RequestQueue.bytesReceived, a running
                    // total held in that class.
                    bos.write(buf, 0, readLen);
                    bos.flush();
                    // 累计接收的字节数
                    RequestQueue.bytesReceived += readLen;
                }

                // 如果被取消
                if (cancelled) {
                    return 0;
                }

                // data is set only after the whole body has arrived and no cancel has been seen.
                input.data = bos.toByteArray();

                bos.close();

                return 1;
            }
            // 应答错误，返回错误原因
            else {
                // Only a 404 reaches this branch, and its status was stored above. It returns
                // errorCount, which stays 0 in this method.
                return (byte) errorCount;
            }
        } else {
            return 0;
        }
    }

    /**
     * 关闭连接以释放资源
     */
    public final synchronized void close() {
        // 如果已经释放过资源的话，直接返回
        if (closed) {
            // Repeat calls return here, so the streams are closed and the count is lowered at most
            // once per instance.
            return;
        }
        closed = true;

        // The input stream, the output stream and the connection are each closed in their own try,
        // so one failing close does not stop the others.
        if (connection != null) {
            // 关闭输入流
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                inputStream = null;
            } catch (Exception e) {
            }
            // 关闭输出流
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
                outputStream = null;
            }
            // 关闭Http连接
            try {
                if (connection != null) {
                    connection.close();
                }
                connection = null;
            } catch (Exception e) {
            }
        }

        // The active count is lowered even when nothing was opened, for example when fetch
        // returned before connecting.
        inputStream = null;
        connection = null;

        // 退出线程数减一
        adjustActiveCount(false);
    }
}
