-- Backend replacement, area "accounts": job titles, users (doctors and patients, shared by every
-- other area), the SMS codes handed out for registering and resetting. Seed accounts are listed
-- in stubs/README.md ("### accounts"); every seed password is MD5("123456") as the app sends it.

CREATE TABLE job_title (
	jobtitle_id INT AUTO_INCREMENT PRIMARY KEY,
	jobtitle_name VARCHAR(64) NOT NULL
);

INSERT INTO job_title (jobtitle_id, jobtitle_name) VALUES
	(1, '主任医师'),
	(2, '副主任医师'),
	(3, '主治医师'),
	(4, '住院医师');

-- user_type: 1 doctor, 2 patient. sex: 1 male, 2 female. verify: 1 approved, 0 awaiting approval.
-- birthday and login_time in ms. satrap: 1 when the patient is in a guardian's care, else 0.
CREATE TABLE users (
	user_id INT AUTO_INCREMENT PRIMARY KEY,
	user_type INT NOT NULL,
	phone BIGINT NOT NULL,
	password VARCHAR(64) NOT NULL,
	user_name VARCHAR(64),
	sex INT DEFAULT 1 NOT NULL,
	birthday BIGINT DEFAULT 0 NOT NULL,
	email VARCHAR(128),
	code VARCHAR(32),
	job_title_id INT DEFAULT 0 NOT NULL,
	dept_name VARCHAR(64),
	dept_id INT DEFAULT 0 NOT NULL,
	hospital_name VARCHAR(128),
	hospital_id INT DEFAULT 0 NOT NULL,
	introduce VARCHAR(512),
	head_portrait VARCHAR(512),
	verify INT DEFAULT 0 NOT NULL,
	chcode VARCHAR(64),
	login_time BIGINT DEFAULT 0 NOT NULL,
	body_height INT DEFAULT 0 NOT NULL,
	body_weight INT DEFAULT 0 NOT NULL,
	satrap INT DEFAULT 0 NOT NULL,
	device_type INT DEFAULT 0 NOT NULL,
	device_token VARCHAR(128),
	UNIQUE (user_type, phone)
);

INSERT INTO users (user_id, user_type, phone, password, user_name, sex, birthday, email, code, job_title_id,
	dept_name, dept_id, hospital_name, hospital_id, introduce, verify, body_height, body_weight, satrap) VALUES
	(90, 1, 13800000001, 'e10adc3949ba59abbe56e057f20f883e', '张明', 1, 315504000000, 'zhangming@example.com', '100001', 3,
		'心内科', 1, '市第一人民医院', 1, '高血压、冠心病', 1, 0, 0, 0),
	(2, 1, 13800000002, 'e10adc3949ba59abbe56e057f20f883e', '李华', 2, 473356800000, 'lihua@example.com', '100002', 4,
		'内分泌科', 2, '市第一人民医院', 1, '糖尿病', 0, 0, 0, 0),
	(3, 2, 13900000001, 'e10adc3949ba59abbe56e057f20f883e', '王强', 1, -157795200000, NULL, '200001', 0,
		NULL, 0, NULL, 0, NULL, 1, 172, 70, 1),
	(4, 2, 13900000002, 'e10adc3949ba59abbe56e057f20f883e', '赵敏', 2, 157766400000, NULL, '200002', 0,
		NULL, 0, NULL, 0, NULL, 1, 160, 52, 0),
	(5, 2, 13900000003, 'e10adc3949ba59abbe56e057f20f883e', '陈晨', 1, 631152000000, NULL, '200003', 0,
		NULL, 0, NULL, 0, NULL, 1, 178, 75, 0);

ALTER TABLE users ALTER COLUMN user_id RESTART WITH 100;

-- The patients' own diseases (extend_type 2) and allergies (extend_type 1), part of their profile.
CREATE TABLE user_medicine (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL,
	extend_type INT NOT NULL,
	mp_id INT NOT NULL,
	mp_name VARCHAR(64) NOT NULL
);

INSERT INTO user_medicine (user_id, extend_type, mp_id, mp_name) VALUES
	(3, 2, 1, '高血压'),
	(3, 1, 2, '青霉素'),
	(4, 2, 3, '糖尿病');

-- The SMS codes handed out (/register 10001), the latest one per phone.
CREATE TABLE sms_code (
	phone BIGINT PRIMARY KEY,
	code VARCHAR(16) NOT NULL
);
