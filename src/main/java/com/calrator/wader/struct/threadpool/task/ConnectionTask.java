/*
 * Performs one HTTP GET, POST or DELETE with the given parameters plus auth parameters from
 * TSAuthUtil. A 200 response is read as JSON and parsed into the bean class or a ResultJson, and
 * the outcome is sent as a message on the handler. The constructor fixes URL, parameters and
 * method, while setBean and setHandler must be called before runTask, which throws when no handler
 * is set. A fresh HttpClient is taken on each run and shut down in finally.
 */
package com.calrator.wader.struct.threadpool.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrarex.LogicMain;
import com.dorrarex.bean.ResultJson;
import com.calrator.wader.struct.diyclasses.FusionCode;
import com.calrator.wader.struct.diyclasses.NetInfoParams;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.TaskObject;
import com.calrator.wader.struct.utils.HttpPostParamsUtil;
import com.calrator.wader.struct.utils.JsonParserUtil;
import com.calrator.wader.struct.utils.TSAuthUtil;
import com.calrator.wader.struct.utils.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * <p>
 * Description: 这是连接任务，将发出http请求并将请求返回的json数据解析为指定的对象
 * 	该类的构建中，请求方式requestType为：
 * 		HTTP_METHOD_GET，HTTP_METHOD_POST或者是HTTP_METHOD_DELETE三种请求方式中
 * 		的一种。请求参数为RequestParams对象。
 * </p>
 * @ClassName: ConnectionTask
 */
public class ConnectionTask extends TaskObject {
    private final String TAG = "ConnectionTask";
    /**
     * Used as the POST content type when the parameters include a file, combined with a boundary
     * in the header.
     */
    private final String MULTIPART_FORM_DATA = "multipart/form-data";
    private Context context;
    private String url;
    /**
     * May be null at construction; runTask replaces null with an empty RequestParams before adding
     * the auth parameters.
     */
    private RequestParams parameters;
    private String requestType;
    private Class<?> bean;
    private Handler handler;

    /**
     *
     * @param context
     * 			请求的上下文
     * @param url
     * 			请求的地址
     * @param parameters
     * 			请求的参数
     * @param requestType
     * 			请求的方式，可为HTTP_METHOD_GET、HTTP_METHOD_POST或HTTP_METHOD_DELETE
     */
    public ConnectionTask(Context context, String url,
                          RequestParams parameters, String requestType) {
        super();
        this.context = context;
        this.url = url;
        this.parameters = parameters;
        this.requestType = requestType;
    }
    
    /**
     * runTask compares requestType with these using equals, so the value must match exactly, case
     * included.
     */
    public final static String HTTP_METHOD_GET = "GET";
    public final static String HTTP_METHOD_POST = "POST";
    public final static String HTTP_METHOD_DELETE = "DELETE";

    /**
     * Runs on a pool thread and reports results through handler messages: REQUEST_SUCCESS with the
     * parsed bean, REQUEST_FAIL with a ResultJson, JSON_PARSE_ERROR when the body cannot be parsed,
     * SERVER_ERROR with the HTTP status, and NETWORK_ERROR when there is no network or the request
     * cannot be made or sent.
     */
    @Override
    public void runTask() throws InterruptedException {
        Log.d(TAG, "runTask");
        // This check comes first and sits outside the try, so a missing handler reaches the caller
        // as an exception rather than as a message.
        if (handler == null){
            throw new NullPointerException("You must regist a handler for request before it getting data!");
        }
        // 判断网络状态
        NetInfoParams netInfo = NetInfoParams.getInstance(LogicMain.currentActivity);
        if(netInfo.isConnected() && netInfo.isAvailable()){

            if (parameters == null){
                parameters = new RequestParams();
            }
            // Auth parameters are added to the same RequestParams object the caller passed, so
            // that object keeps them after the run.
            parameters.addAll(TSAuthUtil.getAuthParams());
            HttpClient client = getHttpClient(context);

            try {
                HttpResponse response = null;
                HttpUriRequest request = null;
                Log.d(TAG, "url: " + url);
                // A null requestType throws NullPointerException here, which the catch below
                // reports as NETWORK_ERROR.
                if (requestType.equals(HTTP_METHOD_GET)) {
                    Log.d(TAG, "requestType: GET");
                    // For GET, every parameter including the auth ones goes into the query string;
                    // the url field is overwritten, so getUrl returns the full URL after the run.
                    String paramsStr = UrlUtil.parameters2String(parameters);
                    url = UrlUtil.constructUrl(url, paramsStr);
                    request = new HttpGet(url);
                } else if (requestType.equals(HTTP_METHOD_POST)) {
                    Log.d(TAG, "requestType: POST");
                    Log.d(TAG, "url: " + url);
                    HttpPost post = new HttpPost(url);
                    ByteArrayOutputStream formEntityContent = new ByteArrayOutputStream(50 * 1024);
                    if (parameters.hasFile()) {
                        Log.d(TAG, "Content-Type: " + MULTIPART_FORM_DATA);
                        // The body written by paramsToUpload must use the same boundary string
                        // named in this header, or the server cannot split the parts.
                        post.setHeader(HTTP.CONTENT_TYPE,
                                MULTIPART_FORM_DATA  + "; boundary=" + HttpPostParamsUtil.BOUNDARY);
                        HttpPostParamsUtil.paramsToUpload(formEntityContent, parameters);
                    } else {
                        Log.d(TAG, "Content-Type: application/x-www-form-urlencoded");
                        post.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
                        String postParam = UrlUtil.parameters2String(parameters);
                        // Without files the body is the same string parameters2String builds for
                        // GET queries, encoded as UTF-8.
                        formEntityContent.write(postParam.getBytes(HTTP.UTF_8));
                    }
                    byte[] body = formEntityContent.toByteArray();
                    formEntityContent.close();
                    ByteArrayEntity entity = new ByteArrayEntity(body);

                    post.setEntity(entity);
                    request = post;
                } else if (requestType.equals(HTTP_METHOD_DELETE)) {
                    Log.d(TAG, "requestType: DELETE");
                    // DELETE sends only the original url; no parameters are attached, auth ones
                    // included.
                    request = new HttpDelete(url);
                }
                response = client.execute(request);

                StatusLine sl = response.getStatusLine();
                int statusCode = sl.getStatusCode();
                Log.d(TAG, "statusCode: " + statusCode);
                // Only status 200 reads the body. Any other status sends SERVER_ERROR with the
                // status code as the object.
                if (statusCode == HttpStatus.SC_OK) {

                    // The body is read inside the inner try, so a failure while reading the stream
                    // is also reported as JSON_PARSE_ERROR. The read finishes before the
                    // connection manager is shut down in finally.
                    InputStream stream = response.getEntity().getContent();
                    try {
                        String jsonResult = JsonParserUtil.parseStreamToString(stream);
                        Log.d(TAG,jsonResult);
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        // optString gives an empty string when code is missing, so such a body
                        // takes the REQUEST_FAIL path; a numeric 200 converts to "200" and counts
                        // as success.
                        String json_code = jsonObject.optString("code");
                        Message msg = null;
                        Log.d(TAG, "code: " + json_code);
                        if (!json_code.equals("200")) {
                            // 返回的code不是200
                            Log.d(TAG, "request fail");
                            // On failure the whole body is parsed as ResultJson whatever bean is
                            // set, so the handler receives that type with REQUEST_FAIL.
                            msg = handler.obtainMessage(FusionCode.REQUEST_FAIL, JsonParserUtil.parseStringToObject(jsonResult, ResultJson.class));
                        } else {
                            Log.d(TAG, "request success");
                            msg = handler.obtainMessage(FusionCode.REQUEST_SUCCESS, JsonParserUtil.parseStringToObject(jsonResult, bean));
                        }
                        if (msg!=null){
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(FusionCode.JSON_PARSE_ERROR);
                        Log.d(TAG, "json parse exception: " + e);
                    }


                }

                else{
                    handler.sendMessage(handler.obtainMessage(FusionCode.SERVER_ERROR, statusCode));
                }
            } catch (NullPointerException e) {
                Log.d(TAG, "param NullPointerException: " + e);
                e.printStackTrace();
                handler.sendEmptyMessage(FusionCode.NETWORK_ERROR);
            } catch (Exception e) {
                handler.sendEmptyMessage(FusionCode.NETWORK_ERROR);
                Log.d(TAG, "net exception: " + e);
            } finally {
                // Runs after every outcome inside the try and releases this run's client
                // connections; the client is not used again.
                client.getConnectionManager().shutdown();
            }
        }
        else{
            handler.sendEmptyMessage(FusionCode.NETWORK_ERROR);
        }
    }

    @Override
    public void cancelTask() {
    }

    @Override
    public void taskResponse(int resultCode) {
        // Forwards the code as an empty message with that what value.
        handler.sendEmptyMessage(resultCode);
    }

    /**
     * Description: 返回请求类型
     *
     * @return requestType
     */
    public String getRequestType() {
        return requestType;
    }

    /**Description: 返回请求地址
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**Description: 返回请求参数对象
     *
     * @return parameters
     */
    public RequestParams getParameters() {
        return parameters;
    }

    /**Description: 返回class对象
     *
     * @return bean
     */
    public Class<?> getBean() {
        return bean;
    }

    /**
     * Description: 设置class对象
     *
     * @param bean
     *
     */
    public void setBean(Class<?> bean) {
        this.bean = bean;
    }

    /**
     * Description: 获得handler对象
     *
     * @return handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Description: 设置handler对象
     *
     * @param handler
     *
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


}
