-- Backend replacement, area "contacts": groups, friends, friend and guardian applications,
-- guardians, supervising doctors, remarks, customer service and outpatient hours. Users are the
-- shared users table of account.sql; see stubs/README.md ("### contacts").

-- The customer service account (user_type 3), the "卫医生" every user sees, and an approved doctor
-- who isn't a friend of anyone yet.
INSERT INTO users (user_id, user_type, phone, password, user_name, sex, code, job_title_id, dept_name, hospital_name,
	introduce, verify) VALUES
	(1, 3, 13700000000, 'e10adc3949ba59abbe56e057f20f883e', '卫医生', 1, '900001', 0, NULL, NULL,
		'云康客服，为您解答使用中的问题', 1),
	(91, 1, 13800000091, 'e10adc3949ba59abbe56e057f20f883e', '刘伟', 1, '100091', 2, '神经内科', '市第二人民医院',
		'头痛、眩晕', 1);

CREATE TABLE customer_service (
	id INT AUTO_INCREMENT PRIMARY KEY,
	manage_user_id INT NOT NULL,
	descr VARCHAR(256)
);

INSERT INTO customer_service (id, manage_user_id, descr) VALUES (1, 1, '云康客服，为您解答使用中的问题');

-- owner_id 0: the fixed groups every user has, which can't be deleted. grouptype: 1 doctors,
-- 2 patients, 4 my guardians, 5 those I guard. Group 2 holds every doctor friend and group 3
-- every patient friend; a user's own groups (of type 1 or 2) hold some of them besides.
CREATE TABLE contact_group (
	group_id INT AUTO_INCREMENT PRIMARY KEY,
	owner_id INT NOT NULL,
	grouptype INT NOT NULL,
	group_name VARCHAR(64) NOT NULL
);

INSERT INTO contact_group (group_id, owner_id, grouptype, group_name) VALUES
	(-3, 0, 4, '我的监护人'),
	(-2, 0, 5, '我监护的人'),
	(2, 0, 1, '医生分组'),
	(3, 0, 2, '健康小伙伴'),
	(10, 90, 2, '高血压患者');

ALTER TABLE contact_group ALTER COLUMN group_id RESTART WITH 100;

-- One row per friend and group of the owner; a friendship has rows on both sides.
CREATE TABLE friend (
	owner_id INT NOT NULL,
	friend_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (owner_id, friend_id, group_id)
);

INSERT INTO friend (owner_id, friend_id, group_id) VALUES
	(90, 2, 2), (2, 90, 2),
	(90, 3, 3), (90, 3, 10), (3, 90, 2),
	(90, 4, 3), (4, 90, 2);

-- opreate_status: 0 pending, 1 agreed, 2 refused. group_id: the applicant's group for the friend.
CREATE TABLE friend_apply (
	record_id INT AUTO_INCREMENT PRIMARY KEY,
	operate_id INT NOT NULL,
	objective_id INT NOT NULL,
	group_id INT NOT NULL,
	memo VARCHAR(256),
	opreate_status INT DEFAULT 0 NOT NULL,
	rej_memo VARCHAR(256)
);

INSERT INTO friend_apply (record_id, operate_id, objective_id, group_id, memo) VALUES
	(1, 5, 90, 2, '张医生您好，我是陈晨');

ALTER TABLE friend_apply ALTER COLUMN record_id RESTART WITH 100;

CREATE TABLE guardian (
	guardian_id INT NOT NULL,
	ward_id INT NOT NULL,
	relation VARCHAR(32),
	PRIMARY KEY (guardian_id, ward_id)
);

INSERT INTO guardian (guardian_id, ward_id, relation) VALUES (90, 3, '其他');

-- operate_id asks to become the guardian of objective_id.
CREATE TABLE guardian_apply (
	record_id INT AUTO_INCREMENT PRIMARY KEY,
	operate_id INT NOT NULL,
	objective_id INT NOT NULL,
	relation VARCHAR(32),
	memo VARCHAR(256),
	opreate_status INT DEFAULT 0 NOT NULL
);

-- A patient's supervising doctor.
CREATE TABLE supervisor (
	patient_id INT PRIMARY KEY,
	doctor_id INT NOT NULL
);

INSERT INTO supervisor (patient_id, doctor_id) VALUES (3, 90);

-- A user's remark on another user.
CREATE TABLE remark (
	user_id INT NOT NULL,
	to_id INT NOT NULL,
	content VARCHAR(256),
	PRIMARY KEY (user_id, to_id)
);

INSERT INTO remark (user_id, to_id, content) VALUES (90, 3, '高血压，每周复诊');

-- A doctor's outpatient hours.
CREATE TABLE outpatient_time (
	user_id INT PRIMARY KEY,
	content VARCHAR(256)
);

INSERT INTO outpatient_time (user_id, content) VALUES (90, '周一至周五 上午8:00-12:00');
