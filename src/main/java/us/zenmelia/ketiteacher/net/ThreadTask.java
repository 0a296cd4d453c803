/*
 * A Runnable that posts form parameters and file parameters to a URL through HttpUtil.postFile and
 * reports back through a Handler using three message codes chosen by the caller. A blank reply, or
 * any exception, sends the EMPTY code with no object. Otherwise the reply is parsed with Gson into
 * the given type. It sends OK when the status is "success", and FAIL for anything else, with the
 * parsed model attached as msg.obj.
 */
package us.zenmelia.ketiteacher.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

import us.zenmelia.ketiteacher.obj.BaseModel;

/**
 * 任务类
 */
public class ThreadTask implements Runnable {
    private Handler handler;
    private String url;
    private HashMap<String, String> params;
    private HashMap<String, String> fileParams;
    private Type type;
    private int OK;
    private int FAIL;
    private int EMPTY;

    public ThreadTask(String url, HashMap<String, String> params, HashMap<String, String> fileParams, Type type, Handler handler, int OK, int FAIL, int EMPTY) {
        this.url = url;
        this.params = params;
        this.fileParams = fileParams;
        this.type = type;
        this.handler = handler;
        this.OK = OK;
        this.FAIL = FAIL;
        this.EMPTY = EMPTY;
    }

    @Override
    public void run() {
        try {
            String result = HttpUtil.postFile(url, params, fileParams);
            // Obtained before the blank check but sent only in the parsed branch, where what and
            // obj are set.
            Message msg = Message.obtain();
            // 空数据异常处理
            if (TextUtils.isEmpty(result)) {
                handler.sendEmptyMessage(EMPTY);
            } else {
                // The caller's type decides what getData returns later, so it must describe a
                // BaseModel.
                BaseModel res = new Gson().fromJson(result, type);

                // Written with the constant first, so a null status gives FAIL instead of
                // throwing.
                if ("success".equals(res.getStatus())) {
                    msg.what = OK;
                } else {
                    msg.what = FAIL;
                }
                msg.obj = res;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(EMPTY);
            e.printStackTrace();
        }
    }
}
