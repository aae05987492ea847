-- Backend replacement, area "records": a patient's measures, the doctors' advice on records,
-- questionnaires (per disease, given by doctors, answered), treatments with their images,
-- diagnoses, health videos and referral requests. Times in ms. Users are those of account.sql
-- (doctor 90 approved, doctor 2 awaiting approval, patients 3-5); diseases are the mp_ids of
-- user_medicine (1 高血压, 3 糖尿病). Seed data: stubs/README.md "### records".

-- mea_type: 1 blood pressure (value1 diastolic, value2 systolic), 2 blood sugar, 3 axillary,
-- 4 oral, 5 rectal temperature, 6 pulse, 7 body fat, 8 cigarettes a day, 9 weight, 10 height,
-- 11 blood oxygen.
CREATE TABLE measure (
	measure_id INT AUTO_INCREMENT PRIMARY KEY,
	patient_id INT NOT NULL,
	mea_type INT NOT NULL,
	value1 DOUBLE NOT NULL,
	value2 DOUBLE DEFAULT 0 NOT NULL,
	create_time BIGINT NOT NULL
);

-- Patient 3: 25 blood pressure readings, one a day from 2024-01-01 (a second page of 5 at 20 a
-- page), and a few of every other type; patient 4: blood sugar only.
INSERT INTO measure (patient_id, mea_type, value1, value2, create_time)
	SELECT 3, 1, 80 + MOD(X, 7), 125 + MOD(X, 11), 1704067200000 + X * 86400000 FROM SYSTEM_RANGE(0, 24);

INSERT INTO measure (patient_id, mea_type, value1, value2, create_time) VALUES
	(3, 2, 6.26, 0, 1706400000000),
	(3, 2, 5.8, 0, 1706486400000),
	(3, 3, 36.5, 0, 1706400000000),
	(3, 4, 36.8, 0, 1706486400000),
	(3, 5, 37.1, 0, 1706572800000),
	(3, 6, 72, 0, 1706400000000),
	(3, 7, 22.5, 0, 1706400000000),
	(3, 8, 10, 0, 1706400000000),
	(3, 9, 70.456, 0, 1706400000000),
	(3, 10, 172, 0, 1706400000000),
	(3, 11, 98, 0, 1706400000000),
	(4, 2, 7.9, 0, 1706400000000),
	(4, 2, 8.4, 0, 1706486400000);

-- A doctor's advice on a record. type: 0 an answered questionnaire (wj_record), 1 a measure,
-- 2 a treatment; extend_id is that record's id.
CREATE TABLE advice (
	advice_id INT AUTO_INCREMENT PRIMARY KEY,
	patient_id INT NOT NULL,
	doctor_id INT NOT NULL,
	type INT NOT NULL,
	extend_id INT NOT NULL,
	content VARCHAR(512) NOT NULL,
	create_time BIGINT NOT NULL
);

-- The questionnaires, each of one disease (user_medicine's mp_id of a disease).
CREATE TABLE wj_paper (
	paper_id INT AUTO_INCREMENT PRIMARY KEY,
	disease_id INT NOT NULL,
	paper_title VARCHAR(128) NOT NULL,
	paper_desc VARCHAR(512)
);

INSERT INTO wj_paper (paper_id, disease_id, paper_title, paper_desc) VALUES
	(1, 1, '高血压生活方式评估', '了解饮食、运动、睡眠与服药情况'),
	(2, 1, '高血压服药依从性问卷', '评估是否按时按量服药'),
	(3, 3, '糖尿病饮食调查', '了解每日饮食结构与血糖控制');

-- The questionnaires a doctor gave a patient.
CREATE TABLE wj_assign (
	patient_id INT NOT NULL,
	doctor_id INT NOT NULL,
	paper_id INT NOT NULL,
	create_time BIGINT NOT NULL,
	PRIMARY KEY (patient_id, paper_id)
);

INSERT INTO wj_assign (patient_id, doctor_id, paper_id, create_time) VALUES
	(3, 90, 2, 1706400000000);

-- The answered questionnaires (records).
CREATE TABLE wj_record (
	record_id INT AUTO_INCREMENT PRIMARY KEY,
	paper_id INT NOT NULL,
	user_id INT NOT NULL,
	create_time BIGINT NOT NULL
);

INSERT INTO wj_record (record_id, paper_id, user_id, create_time) VALUES
	(1, 1, 3, 1704153600000),
	(2, 1, 3, 1706832000000),
	(3, 2, 3, 1706918400000),
	(4, 3, 4, 1706918400000);

ALTER TABLE wj_record ALTER COLUMN record_id RESTART WITH 100;

-- Treatments: a report with its images (treatment_file, in their order); doctor_id wrote it.
CREATE TABLE treatment (
	treat_id INT AUTO_INCREMENT PRIMARY KEY,
	patient_id INT NOT NULL,
	doctor_id INT NOT NULL,
	content VARCHAR(512) NOT NULL,
	create_time BIGINT NOT NULL
);

-- file_url: an absolute URL (uploaded files), or a path on this server (the seed images under
-- /records/).
CREATE TABLE treatment_file (
	file_id INT AUTO_INCREMENT PRIMARY KEY,
	treat_id INT NOT NULL,
	file_url VARCHAR(512) NOT NULL
);

INSERT INTO treatment (treat_id, patient_id, doctor_id, content, create_time) VALUES
	(1, 3, 90, '心电图检查：窦性心律，未见明显异常。', 1704240000000),
	(2, 3, 90, '动态血压监测：夜间血压偏高，建议调整服药时间。', 1706918400000);

ALTER TABLE treatment ALTER COLUMN treat_id RESTART WITH 100;

INSERT INTO treatment_file (treat_id, file_url) VALUES
	(1, '/records/ecg.png'),
	(2, '/records/abpm.png'),
	(2, '/records/ecg.png');

INSERT INTO advice (patient_id, doctor_id, type, extend_id, content, create_time) VALUES
	(3, 90, 1, 25, '血压控制良好，继续保持', 1706140800000),
	(3, 90, 0, 1, '注意低盐饮食', 1704240000000),
	(3, 90, 2, 2, '降压药改为睡前服用', 1707004800000);

-- A patient's diagnoses: each save is a new one (patient_diagnosis) with its diagnoses from the
-- catalogue (patient_diagnosis_ic); the latest is the current one.
CREATE TABLE patient_diagnosis (
	diagnosis_id INT AUTO_INCREMENT PRIMARY KEY,
	patient_id INT NOT NULL,
	create_time BIGINT NOT NULL
);

CREATE TABLE patient_diagnosis_ic (
	diagnosis_id INT NOT NULL,
	ic_id INT NOT NULL,
	PRIMARY KEY (diagnosis_id, ic_id)
);

INSERT INTO patient_diagnosis (diagnosis_id, patient_id, create_time) VALUES
	(1, 3, 1704240000000);

ALTER TABLE patient_diagnosis ALTER COLUMN diagnosis_id RESTART WITH 100;

INSERT INTO patient_diagnosis_ic (diagnosis_id, ic_id) VALUES
	(1, 1);

-- Health videos, for everyone (disease_id 0) or for the patients of one disease; video_url as
-- treatment_file's file_url.
CREATE TABLE healthy_video (
	video_id INT AUTO_INCREMENT PRIMARY KEY,
	disease_id INT NOT NULL,
	video_title VARCHAR(128) NOT NULL,
	video_desc VARCHAR(512),
	video_url VARCHAR(512) NOT NULL
);

INSERT INTO healthy_video (disease_id, video_title, video_desc, video_url) VALUES
	(0, '正确洗手六步法', '跟着视频学会正确洗手，预防感染。', '/records/handwash.mp4'),
	(1, '居家测量血压', '测量前静坐五分钟，袖带与心脏同高。', '/records/bp.mp4'),
	(3, '胰岛素注射方法', '注射部位轮换，针头一次一换。', '/records/insulin.mp4');

-- Referral requests: user_id asks to be referred to the doctor doctor_id (at hospital_id /
-- dept_id). status: 0 pending, 1 agreed, 2 refused.
CREATE TABLE referral (
	trans_id INT AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL,
	doctor_id INT NOT NULL,
	hospital_id INT NOT NULL,
	dept_id INT NOT NULL,
	reason VARCHAR(512),
	status INT DEFAULT 0 NOT NULL,
	create_time BIGINT NOT NULL
);

INSERT INTO referral (trans_id, user_id, doctor_id, hospital_id, dept_id, reason, status, create_time) VALUES
	(1, 3, 90, 1, 1, '血压控制不佳，希望心内科进一步诊治', 0, 1707004800000),
	(2, 4, 90, 1, 1, '合并心悸，需心内科会诊', 0, 1706918400000),
	(3, 5, 90, 1, 1, '复查', 1, 1706400000000);

ALTER TABLE referral ALTER COLUMN trans_id RESTART WITH 100;
