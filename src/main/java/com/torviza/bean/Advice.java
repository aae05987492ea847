/*
 * Data holder for one advice record that links a doctor and a patient. It keeps an id, code, name,
 * gender and head-picture value for each side, plus the advice text and a creation time. With a
 * no-argument constructor and a getter and setter for every field, it has the shape that
 * bean-style JSON mapping needs.
 */
package com.torviza.bean;

import com.torviza.web.util.IWebBeanParam;

/**
 * Implements IWebBeanParam so it can be handed to the web layer as a request or result bean. Every
 * field starts as 0 or null until it is set.
 */
public class Advice implements IWebBeanParam{
	private int adviceid;
	private int doctorid;
	private String doctorcode;
	private String doctorname;
	private int doctorgender;
	private String doctorhead;
	private int patientid;
	private String patientcode;
	private String patientname;
	private int patientgender;
	private String patienthead;
	/**
	 * Held as an int, unlike the long creation times in Diagnostic and Measures, so only values
	 * that fit in 32 bits survive.
	 */
	private int createtime;
	private String advicecontent;

	/**
	 * The only constructor, so callers and mappers fill the object through the setters.
	 */
	public Advice() {
		super();
	}

	public int getAdviceid() {
		return adviceid;
	}

	public void setAdviceid(int adviceid) {
		this.adviceid = adviceid;
	}

	public int getDoctorid() {
		return doctorid;
	}

	public void setDoctorid(int doctorid) {
		this.doctorid = doctorid;
	}

	public String getDoctorcode() {
		return doctorcode;
	}

	public void setDoctorcode(String doctorcode) {
		this.doctorcode = doctorcode;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public void setDoctorname(String doctorname) {
		this.doctorname = doctorname;
	}

	public int getDoctorgender() {
		return doctorgender;
	}

	public void setDoctorgender(int doctorgender) {
		this.doctorgender = doctorgender;
	}

	public String getDoctorhead() {
		return doctorhead;
	}

	public void setDoctorhead(String doctorhead) {
		this.doctorhead = doctorhead;
	}

	public int getPatientid() {
		return patientid;
	}

	public void setPatientid(int patientid) {
		this.patientid = patientid;
	}

	public String getPatientcode() {
		return patientcode;
	}

	public void setPatientcode(String patientcode) {
		this.patientcode = patientcode;
	}

	public String getPatientname() {
		return patientname;
	}

	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}

	public int getPatientgender() {
		return patientgender;
	}

	public void setPatientgender(int patientgender) {
		this.patientgender = patientgender;
	}

	public String getPatienthead() {
		return patienthead;
	}

	public void setPatienthead(String patienthead) {
		this.patienthead = patienthead;
	}

	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public String getAdvicecontent() {
		return advicecontent;
	}

	public void setAdvicecontent(String advicecontent) {
		this.advicecontent = advicecontent;
	}

	

	
}
