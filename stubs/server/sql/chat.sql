-- Backend replacement, area "chat": what the chat relay (ChatRelay) passes on, kept for history and
-- for the offline counts of /chat 30001; the conversations users deleted (30002); the weather
-- service's forecasts by area id (GET /weather).

-- create_time in ms. delivered: 1 once handed to the receiver (by the relay, or by 30003 to the
-- receiver), 0 while it is an offline message.
CREATE TABLE chat_msg (
	msg_id INT AUTO_INCREMENT PRIMARY KEY,
	from_id INT NOT NULL,
	from_type INT NOT NULL,
	to_id INT NOT NULL,
	to_type INT NOT NULL,
	msg_type INT DEFAULT 0 NOT NULL,
	content VARCHAR(2000),
	file_size INT DEFAULT 0 NOT NULL,
	time_len INT DEFAULT 0 NOT NULL,
	create_time BIGINT NOT NULL,
	delivered INT DEFAULT 0 NOT NULL
);

-- A history between the doctor 张明 (90) and the patient 赵敏 (4), longer than one page of 20.
INSERT INTO chat_msg (msg_id, from_id, from_type, to_id, to_type, msg_type, content, file_size, time_len,
	create_time, delivered) VALUES
	(1, 4, 2, 90, 1, 0, '医生您好，我今天血糖6。', 0, 0, 1704067260000, 1),
	(2, 90, 1, 4, 2, 0, '收到，第2次记录已看，按时用药。', 0, 0, 1704067320000, 1),
	(3, 4, 2, 90, 1, 0, '医生您好，我今天血糖8。', 0, 0, 1704067380000, 1),
	(4, 90, 1, 4, 2, 0, '收到，第4次记录已看，按时用药。', 0, 0, 1704067440000, 1),
	(5, 4, 2, 90, 1, 0, '医生您好，我今天血糖6。', 0, 0, 1704067500000, 1),
	(6, 90, 1, 4, 2, 0, '收到，第6次记录已看，按时用药。', 0, 0, 1704067560000, 1),
	(7, 4, 2, 90, 1, 0, '医生您好，我今天血糖8。', 0, 0, 1704067620000, 1),
	(8, 90, 1, 4, 2, 0, '收到，第8次记录已看，按时用药。', 0, 0, 1704067680000, 1),
	(9, 4, 2, 90, 1, 0, '医生您好，我今天血糖6。', 0, 0, 1704067740000, 1),
	(10, 90, 1, 4, 2, 0, '收到，第10次记录已看，按时用药。', 0, 0, 1704067800000, 1),
	(11, 4, 2, 90, 1, 0, '医生您好，我今天血糖8。', 0, 0, 1704067860000, 1),
	(12, 90, 1, 4, 2, 0, '收到，第12次记录已看，按时用药。', 0, 0, 1704067920000, 1),
	(13, 4, 2, 90, 1, 0, '医生您好，我今天血糖6。', 0, 0, 1704067980000, 1),
	(14, 90, 1, 4, 2, 0, '收到，第14次记录已看，按时用药。', 0, 0, 1704068040000, 1),
	(15, 4, 2, 90, 1, 0, '医生您好，我今天血糖8。', 0, 0, 1704068100000, 1),
	(16, 90, 1, 4, 2, 0, '收到，第16次记录已看，按时用药。', 0, 0, 1704068160000, 1),
	(17, 4, 2, 90, 1, 0, '医生您好，我今天血糖6。', 0, 0, 1704068220000, 1),
	(18, 90, 1, 4, 2, 0, '收到，第18次记录已看，按时用药。', 0, 0, 1704068280000, 1),
	(19, 4, 2, 90, 1, 0, '医生您好，我今天血糖8。', 0, 0, 1704068340000, 1),
	(20, 90, 1, 4, 2, 0, '收到，第20次记录已看，按时用药。', 0, 0, 1704068400000, 1),
	(21, 4, 2, 90, 1, 0, '医生您好，我今天血糖6。', 0, 0, 1704068460000, 1),
	(22, 90, 1, 4, 2, 0, '收到，第22次记录已看，按时用药。', 0, 0, 1704068520000, 1),
	(23, 4, 2, 90, 1, 0, '医生您好，我今天血糖8。', 0, 0, 1704068580000, 1),
	(24, 90, 1, 4, 2, 0, '收到，第24次记录已看，按时用药。', 0, 0, 1704068640000, 1),
	(25, 4, 2, 90, 1, 0, '医生您好，我今天血糖6。', 0, 0, 1704068700000, 1);

ALTER TABLE chat_msg ALTER COLUMN msg_id RESTART WITH 100;

-- A conversation user_id deleted from the list, up to its message msg_id.
CREATE TABLE chat_session_del (
	user_id INT NOT NULL,
	other_id INT NOT NULL,
	msg_id INT NOT NULL,
	PRIMARY KEY (user_id, other_id)
);

-- The forecast by area id (the weather ids of the reference database), day_no 0 today: fa/fb the
-- day/night phenomenon codes (R.array.tianqi index, two digits), fc/fd the day/night temperatures.
CREATE TABLE weather (
	areaid VARCHAR(16) NOT NULL,
	day_no INT NOT NULL,
	fa VARCHAR(2),
	fb VARCHAR(2),
	fc VARCHAR(4),
	fd VARCHAR(4),
	PRIMARY KEY (areaid, day_no)
);

INSERT INTO weather (areaid, day_no, fa, fb, fc, fd) VALUES
	('101010100', 0, '00', '01', '12', '2'),
	('101010100', 1, '01', '01', '10', '1'),
	('101010100', 2, '07', '02', '8', '0'),
	('101020100', 0, '01', '07', '18', '11'),
	('101020100', 1, '07', '07', '16', '10'),
	('101020100', 2, '00', '00', '19', '9');
