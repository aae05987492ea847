-- Backend replacement, area "news": health news (the app's 资讯 tab), who praised and who
-- favourited which item, and the comments. Times in ms. Seed: 23 news items (news 1 the newest),
-- 21 comments on news 1 by the seed patients, a few praises, and doctor 90's favourites 3 and 5.

CREATE TABLE news (
	info_id INT AUTO_INCREMENT PRIMARY KEY,
	info_title VARCHAR(128) NOT NULL,
	info_intro VARCHAR(512),
	zoom_url VARCHAR(512),
	create_time BIGINT NOT NULL
);

INSERT INTO news (info_id, info_title, info_intro, zoom_url, create_time) VALUES
	(1, '春季高血压患者如何平稳控压', '气温波动大，血压也容易波动，按时服药、监测血压是关键。', NULL, 1714521600000),
	(2, '糖尿病患者的饮食“三要三不要”', '控制总热量，粗细搭配，少量多餐。', NULL, 1714435200000),
	(3, '冠心病二级预防要点', '戒烟限酒、规律运动、坚持服药，降低再发风险。', NULL, 1714348800000),
	(4, '夏季中暑的识别与急救', '高温天气出现头晕、乏力、大汗，应立即转移到阴凉处。', NULL, 1714262400000),
	(5, '每天走多少步最健康', '适量步行有益心肺，循序渐进更安全。', NULL, 1714176000000),
	(6, '儿童发热什么时候需要就医', '精神差、持续高热或伴抽搐时应及时就诊。', NULL, 1714089600000),
	(7, '老年人防跌倒的五个建议', '居家防滑、合理用药、增强下肢力量。', NULL, 1714003200000),
	(8, '秋冬季流感疫苗接种指南', '老人、儿童和慢病患者是重点接种人群。', NULL, 1713916800000),
	(9, '科学认识胆固醇', '低密度脂蛋白升高是动脉粥样硬化的重要危险因素。', NULL, 1713830400000),
	(10, '失眠的自我调节方法', '固定作息、睡前少看手机、避免咖啡因。', NULL, 1713744000000),
	(11, '颈椎病的日常预防', '避免长时间低头，工作间隙活动颈肩。', NULL, 1713657600000),
	(12, '体检报告里的“箭头”怎么看', '指标轻度偏离不必惊慌，结合医生意见判断。', NULL, 1713571200000),
	(13, '高尿酸血症与痛风', '多饮水、少吃高嘌呤食物，必要时规范降尿酸。', NULL, 1713484800000),
	(14, '脑卒中的早期识别', '口角歪斜、一侧肢体无力、言语不清，立即拨打急救电话。', NULL, 1713398400000),
	(15, '慢性胃炎的饮食调理', '规律进餐，少吃辛辣刺激和过烫食物。', NULL, 1713312000000),
	(16, '吸烟对心血管的危害', '戒烟任何时候都不晚，越早获益越大。', NULL, 1713225600000),
	(17, '正确测量血压的方法', '安静休息五分钟后测量，袖带与心脏同高。', NULL, 1713139200000),
	(18, '骨质疏松的预防', '补充钙和维生素D，多晒太阳，适量负重运动。', NULL, 1713052800000),
	(19, '过敏性鼻炎的季节防护', '花粉季外出戴口罩，回家及时清洗鼻腔。', NULL, 1712966400000),
	(20, '肥胖与慢性病的关系', '减重5%就能明显改善血压、血糖和血脂。', NULL, 1712880000000),
	(21, '家庭常备药品清单', '按家庭成员情况准备，注意有效期。', NULL, 1712793600000),
	(22, '心理健康也是健康', '长期情绪低落应寻求专业帮助。', NULL, 1712707200000),
	(23, '护眼小常识', '用眼20分钟，远眺20秒，减少视疲劳。', NULL, 1712620800000);

ALTER TABLE news ALTER COLUMN info_id RESTART WITH 100;

-- One praise per user and item; a praise can't be taken back.
CREATE TABLE praises (
	info_id INT NOT NULL,
	user_id INT NOT NULL,
	create_time BIGINT NOT NULL,
	PRIMARY KEY (info_id, user_id)
);

INSERT INTO praises (info_id, user_id, create_time) VALUES
	(1, 3, 1714528800000),
	(1, 4, 1714528900000),
	(2, 3, 1714529000000);

CREATE TABLE favourites (
	info_id INT NOT NULL,
	user_id INT NOT NULL,
	create_time BIGINT NOT NULL,
	PRIMARY KEY (info_id, user_id)
);

INSERT INTO favourites (info_id, user_id, create_time) VALUES
	(3, 90, 1714529600000),
	(5, 90, 1714530600000);

CREATE TABLE comments (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	info_id INT NOT NULL,
	user_id INT NOT NULL,
	content VARCHAR(1024) NOT NULL,
	create_time BIGINT NOT NULL
);

INSERT INTO comments (info_id, user_id, content, create_time) VALUES
	(1, 3, '说得很对，受益匪浅', 1714525200000),
	(1, 4, '已转发给家人', 1714525260000),
	(1, 5, '请问需要每天测几次？', 1714525320000),
	(1, 3, '很实用的科普', 1714525380000),
	(1, 4, '感谢医生分享', 1714525440000),
	(1, 5, '家里老人正好用得上', 1714525500000),
	(1, 3, '收藏了', 1714525560000),
	(1, 4, '学习了', 1714525620000),
	(1, 5, '写得通俗易懂', 1714525680000),
	(1, 3, '希望多发这类文章', 1714525740000),
	(1, 4, '说得很对，受益匪浅', 1714525800000),
	(1, 5, '已转发给家人', 1714525860000),
	(1, 3, '请问需要每天测几次？', 1714525920000),
	(1, 4, '很实用的科普', 1714525980000),
	(1, 5, '感谢医生分享', 1714526040000),
	(1, 3, '家里老人正好用得上', 1714526100000),
	(1, 4, '收藏了', 1714526160000),
	(1, 5, '学习了', 1714526220000),
	(1, 3, '写得通俗易懂', 1714526280000),
	(1, 4, '希望多发这类文章', 1714526340000),
	(1, 5, '说得很对，受益匪浅', 1714526400000);
