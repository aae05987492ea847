/*
 * Declares the asynchronous patient dossier operations for measurements, treatments, diagnoses,
 * advice and record deletion; none returns a value, and each reports its outcome through the
 * OnResultListener it is given.
 */
package com.torviza.measure;

import com.torviza.bean.File;
import com.torviza.web.util.OnResultListener;

import java.util.List;

public interface IMeasureUitl {
    void addMeasure(int patientId ,int measureId, int dbp, int sbp, float auxillaryTem, float mouthTem, int pulse, int smokeNum, float height, float weight, OnResultListener listener);
    /**
     * page and pageSize are sent to the server as given; no paging is done on the client.
     */
    void getMeasureList(int patientId, int meaType, int page, int pageSize, OnResultListener listener);
    void addTreatment(int patientId, int treatId, String content, List<File> fileList, long timeStmp, OnResultListener listener);
    void getTreatmentList(int patientId, int page, int pageSize, OnResultListener listener);
    void updateDiagonsis(int patientId, int diagnosisId, String icIds, OnResultListener listener);
    void getDiagonsis(int patientId, int page, int pageSize, OnResultListener listener);
    void delete(int patientId, int type, int recordId, OnResultListener listener);
    void getAdvice(int patientId, int doctorId, int type, int extedId, OnResultListener listener);
    void addAdvice(int patientId, int doctorId, int type, int extedId, String content, OnResultListener listener);

}
