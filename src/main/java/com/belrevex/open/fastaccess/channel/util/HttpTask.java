/*
 * Runs one HTTP request as an AsyncTask on a shared five-thread pool, with an optional progress
 * dialog. Callers chain the setters and then execute. doInBackground checks the URL, signs headers
 * and parameters into a sign header, and either reads the body as text or streams it to a file,
 * retrying failures up to retryTimes. onPostExecute closes the dialog and then passes the
 * resulting status and message to the caller's callback, wrapped in DefaultHttpResponse.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.MyProgressDialog;
import com.belrevex.open.fastaccess.channel.callback.DefaultHttpResponse;
import com.belrevex.sdk.common.RStrings;
import com.quaberia.ugpay.utils.crypto.Md5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpTask extends AsyncTask<Void, Void, HttpTaskResult> {
    private int readTimeout = 10000;
    private int connectTimeout = 15000;
    //失败重试次数
    private int retryTimes = 0;
    /**
     * Starts as a new HashMap filled from AccessHttpService.getHeaders(); every entry is sent as a
     * request header, including the sign entry added by sign().
     */
    private Map<String, String> headers = new HashMap<String, String>(AccessHttpService.getHeaders());
    /**
     * Request body text; when the URL has no query string it is also what gets signed.
     */
    private String params;
    private AsyncHttpResponse iResponse;
    private Activity activity;
    private MyProgressDialog dialog;
    private String method = "GET";
    private String url;
    private boolean isShowProgressDialog = true;
    private String filePath;
    private static AtomicInteger taskIdGenerator = new AtomicInteger(1);

    public HttpTask(Activity context, AsyncHttpResponse iResponse) {
        this.activity = context;
        this.iResponse = new DefaultHttpResponse(context, iResponse);
    }

    /**
     * 超时时间单位毫秒
     *
     * @param readTimeout    读超时
     * @param connectTimeout 连接超时
     */
    public HttpTask setTimeout(int readTimeout, int connectTimeout) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpTask setParams(String params) {
        this.params = params;
        return this;
    }

    public HttpTask setParams(Map<String, String> params) {
        return setParams(mapToString(params, true));
    }

    public HttpTask setPost(boolean isPost) {
        if (isPost) {
            this.method = "POST";
        }
        return this;
    }

    public HttpTask setPut() {
        this.method = "PUT";
        return this;
    }

    public HttpTask setDELETE() {
        this.method = "DELETE";
        return this;
    }

    @Deprecated
    public HttpTask setDomain(String https) {
        return this;
    }

    @Deprecated
    public HttpTask setHttps(boolean https) {
        return this;
    }

    public HttpTask setShowProgressDialog(boolean isShowProgressDialog) {
        this.isShowProgressDialog = isShowProgressDialog;
        return this;
    }


    /**
     * 添加后台校验所需的header，已有header时合并
     *
     * @param headers 要添加的header
     */
    public HttpTask setHeaders(Map<String, String> headers) {
        if (this.headers == null) {
            this.headers = headers;
        } else {
            this.headers.putAll(headers);
        }
        return this;
    }

    /**
     * Number of extra attempts after a failed one; e.g. 2 allows up to three attempts, still
     * capped by the loop limit in doInBackground.
     */
    public HttpTask setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    /**
     * A non-empty path makes doInBackground save the response body to that file and report the
     * path instead of the text.
     */
    public HttpTask setDownloadFile(String path) {
        filePath = path;
        return this;
    }

    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog) {
            try {
                dialog = new MyProgressDialog(activity, RStrings.get("Key_Request_Network"));
                dialog.show();
            } catch (Exception e) {
                LogUtil.e("fastaccess", "onPreExecute", e);
            }

        }
    }

    /**
     * Status codes: 1 success, 2 ConnectException, 3 SocketTimeoutException, 4 other exceptions, 5
     * BelrevexException; on success the message is the body text or saved file path.
     */
    @Override
    protected HttpTaskResult doInBackground(Void... params) {
        HttpTaskResult task = new HttpTaskResult();
        int count = 0;
        while (true) {
            count++;
            try {
                // The tenth pass stops before trying, so at most nine attempts happen; the task
                // then returns without a status set here.
                if (count >= 10) {
                    break;
                }
                UrlUtil.checkUrl(url);//检测url是否非法
                // Signs on every attempt, after the URL check; sign() drops the previous sign
                // header before hashing, so a retry with unchanged headers produces the same
                // digest.
                sign();
                if (TextUtils.isEmpty(filePath)) {
                    task.setMsg(doHttp(url));
                } else {
                    task.setMsg(doDownload(url));
                }

                task.setStatus(1);
                break;
            } catch (SocketTimeoutException e) {
                // Each retryable failure uses up one retry; once the counter reaches -1 the error
                // is reported, so with retryTimes 0 the first failure is final.
                retryTimes--;
                if (retryTimes >= 0) {
                    continue;
                }
                task.setMsg("read timeout,url:" + url + ",msg:" + e.getMessage());
                task.setStatus(3);
                break;
            } catch (BelrevexException e) {
                task.setMsg("host illegal,url:" + url + ",msg:" + e.getMessage());
                task.setStatus(5);
                break;
            } catch (ConnectException e) {
                retryTimes--;
                if (retryTimes >= 0) {
                    continue;
                }
                task.setMsg("connect timeot,url:" + url + ",msg:" + e.getMessage());
                task.setStatus(2);
                break;
            } catch (Exception e) {
                retryTimes--;
                if (retryTimes >= 0) {
                    continue;
                }
                task.setMsg("other errors,url:" + url + ",msg:" + e.getMessage());
                task.setStatus(4);
                break;
            }
        }
        return task;
    }

    private String doDownload(String url) throws Exception {
        // doOutput is turned on only when params has non-blank text, which is also the only case
        // where writeMsg sends a body.
        HttpURLConnection conn = HttpUtil.createHttpConn(url, method, readTimeout, connectTimeout, isNotEmpty(params), headers);
        writeMsg(conn, params);
        return downloadFile(conn);
    }

    private String downloadFile(HttpURLConnection connection) throws Exception {

        BufferedInputStream bis = null;
        FileOutputStream fileOutputStream = null;
        try {
            int status = connection.getResponseCode();
            // Only 200 counts; any other code, including other 2xx codes, throws and is handled by
            // doInBackground as a retryable failure with status 4.
            if (status == HttpURLConnection.HTTP_OK) {
                bis = new BufferedInputStream(connection.getInputStream());
                File file = new File(filePath);
                // Creates any missing parent directories before opening the file; an existing file
                // at the path is overwritten.
                file.getParentFile().mkdirs();
                fileOutputStream = new FileOutputStream(filePath);
                byte buff[] = new byte[2048];
                int read = 0;
                while ((read = bis.read(buff)) != -1) {
                    fileOutputStream.write(buff, 0, read);
                    fileOutputStream.flush();
                }
                return filePath;
            } else {
                throw new RuntimeException("responseCode not 200");
            }
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * 签名，把参数和头部统一加密为一个 sign 头部
     */
    private void sign() {
        //把 params 和 header.params 各保存为Map
        //合并，转String, 拼接md5Key, md5, put sign header
        Map<String, String> signParams = new TreeMap<String, String>(headers);
        // The TreeMap sorts keys so the signed text doesn't depend on HashMap order; an earlier
        // attempt's sign entry is removed before hashing.
        signParams.remove("sign");
        int index = url.indexOf("?");
        // The URL query is used only when '?' is present and not the last character; e.g. a URL
        // ending in '?' falls back to params.
        if (index != -1 && index != url.length() - 1) {
            // Query pairs are added after headers, so a query key overrides a header with the same
            // name.
            signParams.putAll(stringToMap(this.url.substring(index + 1)));
            if (!TextUtils.isEmpty(params)) {
                LogUtil.w("URL和Map都带参数了");
            }
        } else {
            signParams.putAll(stringToMap(params));
        }
        // Joined unencoded in sorted key order; e.g. header b=2 with body a=1 gives a=1&b=2, and
        // stringToMap decoded the values, so a%20b is hashed as 'a b'.
        String signText = mapToString(signParams, false);
        signText += "|" + "12345";

        String sign = Md5Utils.md5(signText);
        // The digest replaces any previous sign header and is sent by the connection built right
        // after this call.
        headers.put("sign", sign);
    }

    @Override
    protected void onPostExecute(HttpTaskResult task) {
        super.onPostExecute(task);
        if (isShowProgressDialog && dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtil.e("fastaccess", "onPostExecute", e);
            }

        }
        iResponse.getMsg(task.getStatus(), task.getMsg());
    }

    private String doHttp(String url) throws Exception {
        HttpURLConnection conn = HttpUtil.createHttpConn(url, method, readTimeout, connectTimeout, isNotEmpty(params), headers);
        writeMsg(conn, params);
        return readMsg(conn);
    }

    private String readMsg(HttpURLConnection conn) throws Exception {
        BufferedReader reader = null;
        try {
            int status = conn.getResponseCode();
            // Codes 200–399 read the normal stream; others read the error body if present, so a
            // server error page still returns with status 1.
            if (status >= 200 && status < 400) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            } else if (conn.getErrorStream() != null) {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
            } else {
                throw new RuntimeException("responseCode " + status);
            }
            String line;
            StringBuilder response = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    private void writeMsg(HttpURLConnection conn, String params) throws IOException {
        if (!isNotEmpty(params)) {
            return;
        }
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        out.write(params.getBytes());
        out.flush();
        out.close();
    }


    private String mapToString(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry entry : map.entrySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            // Entries are raw Map.Entry, so key and value are appended via toString; a null value
            // appears as the text null.
            sb.append(entry.getKey()).append("=").append(encode ? Uri.encode(String.valueOf(entry.getValue())) : entry.getValue());
        }
        return sb.toString();
    }

    private Map<String, String> stringToMap(String str) {
        Map<String, String> map = new TreeMap<String, String>();
        if (TextUtils.isEmpty(str)) {
            return map;
        }
        String[] params = str.split("&");
        for (String p : params) {
            String[] kvs = p.split("=");
            // split drops trailing empty strings, so both 'k' and 'k=' land here with an empty
            // value.
            if (kvs.length == 1) {
                map.put(kvs[0].trim(), "");
            } else {
                //处理k=&k=&k=&k=,这样的字符串
                StringBuilder sb = new StringBuilder("");
                // Trailing '=' characters are peeled off and kept, so padded values survive; e.g.
                // 'k=v==' ends as key k, value 'v=='.
                while (true) {
                    if (p.endsWith("=")) {
                        p = p.substring(0, p.length() - 1);
                        sb.append("=");
                    } else {
                        break;
                    }
                }
                // Limit 2 keeps inner '=' in the value, so 'a=b=c' gives key a and value 'b=c'
                // before decoding.
                kvs = p.split("=", 2);
                map.put(kvs[0].trim(), Uri.decode(kvs[1].trim() + sb.toString()));
            }
        }
        return map;
    }

    private boolean isNotEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }

    private static final Executor executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("belrevex_http_task_" + taskIdGenerator.getAndIncrement());
            return thread;
        }
    });

    public void executeOnHttpTaskExecutor() {
        executeOnExecutor(executor);
    }

    /**
     * This no-argument overload is picked over AsyncTask's varargs execute, so a plain execute()
     * call runs on the shared pool rather than AsyncTask's default executor.
     */
    public void execute() {
        executeOnExecutor(executor);
    }


}
