/*
 * Implements the dossier operations by filling a WebParam with the call's arguments and sending it
 * through the inherited query on the dossier path, with a separate command number per operation.
 * Each response callback treats state 0 as success. Write operations hand the listener a fixed
 * success text. The three list reads pull a named field out of the JSON body and turn it into a
 * list of beans with fastjson, and getAdvice turns its field into one Advice object. On failure
 * the listener always gets false, the state code and null. The class keeps no state besides its
 * constants.
 */
package com.torviza.measure;

import com.alibaba.fastjson.JSON;
import com.torviza.bean.Advice;
import com.torviza.bean.Diagnostic;
import com.torviza.bean.File;
import com.torviza.bean.Measures;
import com.torviza.bean.Treatments;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.List;

public class MeasureUitl extends Web implements IMeasureUitl {
    private static final String url = "/dossier";
    /**
     * Each command number selects the server operation for one method and is sent with its query
     * as it stands; some have five digits and some six.
     */
    private static final int add_measure_cmd = 90001;
    private static final int get_measure_cmd = 900021;
    private static final int add_treatment_cmd = 900031;
    private static final int get_treatment_cmd = 900041;
    private static final int update_diagonsis_cmd = 90005;
    private static final int get_diagonsis_cmd = 90006;
    private static final int delete_cmd = 90007;
    private static final int get_advice = 90008;
    private static final int add_advice = 90009;
    
    /**
     * Every query from this class goes to the dossier path passed to Web here.
     */
    public MeasureUitl() {
        super(url);
    }

    /**
     * All ten values are sent as given with no range check; the temperatures, height and weight
     * are sent as floats.
     */
    @Override
    public void addMeasure(int patientId, int measureId, int dbp, int sbp, float auxillaryTem, float mouthTem, int pulse, int smokeNum, float height, float weight, final OnResultListener listener) {
        IWebKVParam param = new WebParam();
        param.put("patientId", patientId);
        param.put("measureId", measureId);
        param.put("dbp", dbp);
        param.put("sbp", sbp);
        param.put("auxillaryTem", auxillaryTem);
        param.put("mouthTem", mouthTem);
        param.put("pulse", pulse);
        param.put("smokeNum", smokeNum);
        param.put("height", height);
        param.put("weight", weight);
        // The callback treats state 0 as success; the server's msg and body are ignored in both
        // branches.
        query(add_measure_cmd, param, new CustomRequest.OnRespListener() {
            @Override
            public void onResponse(int cmd, int state, String msg, String body) {
                if (state != 0) {
                    System.out.println("添加测量失败");
                    if (listener != null) {
                        listener.onResult(false, state, null);
                    }
                } else {
                    String str = "添加测量成功";
                    if (listener != null) {
                        listener.onResult(true, state, str);
                    }
                }
            }
        });
    }

    /**
     * page, pageSize and meaType go to the server unchanged, so the meaning of their values is set
     * there.
     */
    @Override
    public void getMeasureList(int patientId, int meaType ,int page, int pageSize, final OnResultListener listener) {
        IWebKVParam param = new WebParam();
        param.put("patientId", patientId);
        param.put("page", page);
        param.put("pageSize", pageSize);
        param.put("meaType", meaType);
        query(get_measure_cmd, param, new CustomRequest.OnRespListener() {
            @Override
            public void onResponse(int cmd, int state, String msg, String body) {
                if (state != 0) {
                    // On failure only a log line and a null result are produced; nothing is
                    // retried.
                    System.out.println("获取测量失败");
                    if (listener != null) {
                        listener.onResult(false, state, null);
                    }
                } else {
                    // The body is parsed once to pull MEASURELIST out as text and again as an
                    // array. For example, a MEASURELIST holding two objects reaches the listener
                    // as a list of two Measures.
                    String s = JSON.parseObject(body).getString("MEASURELIST");
                    List<Measures> list = JSON.parseArray(s, Measures.class);
                    if (listener != null) {
                        listener.onResult(true, state, list);
                    }
                }
            }
        });
    }

    @Override
    public void addTreatment(int patientId, int treatId, String content, List<File> fileList, long timeStmp, final OnResultListener listener) {
        IWebKVParam param = new WebParam();
        param.put("patientId", patientId);
        param.put("treatId",treatId);
        param.put("content", content);
        // The file list is put as the List object itself; nothing here converts it to text.
        param.put("fileList", fileList);
        param.put("timeStmp", timeStmp);
        query(add_treatment_cmd, param, new CustomRequest.OnRespListener() {
            @Override
            public void onResponse(int cmd, int state, String msg, String body) {
                if (state != 0) {
                    System.out.println("添加诊疗信息失败");
                    if (listener != null) {
                        // As in every failure branch here, the listener receives null rather than
                        // the server's msg.
                        listener.onResult(false, state, null);
                    }
                } else {
                    String str = "添加诊疗信息成功";
                    if (listener != null) {
                        listener.onResult(true, state, str);
                    }
                }
            }
        });
    }

    @Override
    public void getTreatmentList(int patientId, int page, int pageSize, final OnResultListener listener) {
        IWebKVParam param = new WebParam();
        param.put("patientId", patientId);
        param.put("page", page);
        param.put("pageSize", pageSize);
        query(get_treatment_cmd, param, new CustomRequest.OnRespListener() {
            @Override
            public void onResponse(int cmd, int state, String msg, String body) {
                if (state != 0) {
                    System.out.println("获取诊疗信息失败");
                    if (listener != null) {
                        listener.onResult(false, state, null);
                    }
                } else {
                    // TREATLIST is read the same way as MEASURELIST above, giving a list of
                    // Treatments.
                    String s = JSON.parseObject(body).getString("TREATLIST");
                    List<Treatments> list = JSON.parseArray(s, Treatments.class);
                    if (listener != null) {
                        listener.onResult(true, state, list);
                    }
                }
            }
        });
    }

    @Override
    public void updateDiagonsis(int patientId,int diagnosisId , String icIds, final OnResultListener listener) {
        IWebKVParam param = new WebParam();
        param.put("patientId", patientId);
        param.put("diagnosisId",diagnosisId);
        // icIds is one string passed through exactly as the caller built it.
        param.put("icIds", icIds);
        query(update_diagonsis_cmd, param, new CustomRequest.OnRespListener() {
            @Override
            public void onResponse(int cmd, int state, String msg, String body) {
                if (state != 0) {
                    System.out.println("添加修改诊断信息失败");
                    if (listener != null) {
                        listener.onResult(false, state, null);
                    }
                } else {
                    // Success reports a fixed text for both adding and changing a diagnosis; no
                    // new ID is read from the body.
                    String str = "添加修改诊断信息成功";
                    if (listener != null) {
                        listener.onResult(true, state, str);
                    }
                }
            }
        });
    }

    @Override
    public void getDiagonsis(int patientId, int page, int pageSize, final OnResultListener listener) {
        IWebKVParam param = new WebParam();
        param.put("patientId", patientId);
        param.put("page", page);
        param.put("pageSize", pageSize);
        query(get_diagonsis_cmd, param, new CustomRequest.OnRespListener() {
            @Override
            public void onResponse(int cmd, int state, String msg, String body) {
                if (state != 0) {
                    System.out.println("获取诊断信息失败");
                    if (listener != null) {
                        listener.onResult(false, state, null);
                    }
                } else {
                    String s = JSON.parseObject(body).getString("DIAGNOSISLIST");
                    // The raw DIAGNOSISLIST text is printed before being parsed into Diagnostic
                    // beans.
                    System.out.println(s);
                    List<Diagnostic> list = JSON.parseArray(s, Diagnostic.class);
                    if (listener != null) {
                        listener.onResult(true, state, list);
                    }
                }
            }
        });
    }

    @Override
    public void delete(int patientId, int type, int recordId, final OnResultListener listener) {
        IWebKVParam param = new WebParam();
        param.put("patientId", patientId);
        param.put("type", type);
        param.put("recordId", recordId);
        query(delete_cmd, param, new CustomRequest.OnRespListener() {
            @Override
            public void onResponse(int cmd, int state, String msg, String body) {
                if (state != 0) {
                    System.out.println("删除记录失败");
                    if (listener != null) {
                        listener.onResult(false, state, null);
                    }
                } else {
                    String str = "删除记录成功";
                    if (listener != null) {
                        listener.onResult(true, state, str);
                    }
                }
            }
        });
    }

    @Override
    public void getAdvice(int patientId, int doctorId, int type, int extedId, final OnResultListener listener) {
        IWebKVParam param = new WebParam();
        param.put("patientId", patientId);
        param.put("doctorId", doctorId);
        param.put("type", type);
        // The extedId parameter is sent under the key extendId; addAdvice uses the same key.
        param.put("extendId", extedId);
        query(get_advice, param, new CustomRequest.OnRespListener() {
            @Override
            public void onResponse(int cmd, int state, String msg, String body) {
                // Unlike the list reads, this one also treats a null body as failure, so parsing
                // is reached only when a body is present.
                if (state != 0 || body == null) {
                    System.out.println("获取建议失败");
                    if (listener != null) {
                        listener.onResult(false, state, null);
                    }
                } else {
                    String s = JSON.parseObject(body).getString("DIAGNOSISLIST");
                    // The field's text is parsed as a single Advice object, so the listener
                    // receives one Advice, not a list.
                    Advice advice = JSON.parseObject(s, Advice.class);
                    if (listener != null) {
                        listener.onResult(true, state, advice);
                    }
                }
            }
        });
    }

    @Override
    public void addAdvice(int patientId, int doctorId, int type, int extedId, String content, final OnResultListener listener) {
        IWebKVParam param = new WebParam();
        // addAdvice sends the same four keys as getAdvice, plus content.
        param.put("patientId", patientId);
        param.put("doctorId", doctorId);
        param.put("type", type);
        param.put("extendId", extedId);
        param.put("content", content);
        query(add_advice, param, new CustomRequest.OnRespListener() {
            @Override
            public void onResponse(int cmd, int state, String msg, String body) {
                if (state != 0) {
                    System.out.println("添加建议失败");
                    if (listener != null) {
                        listener.onResult(false, state, null);
                    }
                } else {
                    // Success returns a fixed text; the created advice is not read back from the
                    // body.
                    String str = "添加建议成功";
                    if (listener != null) {
                        listener.onResult(true, state, str);
                    }
                }
            }
        });
    }
}
