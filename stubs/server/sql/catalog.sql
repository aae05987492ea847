-- Backend replacement, area "catalog": the catalogues the app downloads into its reference
-- database (/other 60001, 60002). mp_type: 0 medicines, 1 allergies, 2 diseases; mp_ids 1-3 are
-- those of account.sql's user_medicine. Diagnoses: ICD-10 codes. See stubs/README.md "### catalog".
CREATE TABLE medicine (
	mp_id INT AUTO_INCREMENT PRIMARY KEY,
	mp_type INT NOT NULL,
	mp_name VARCHAR(64) NOT NULL,
	mp_desc VARCHAR(256),
	pinyin VARCHAR(64) NOT NULL
);

INSERT INTO medicine (mp_id, mp_type, mp_name, mp_desc, pinyin) VALUES
	(1, 2, '高血压', '血压持续高于140/90mmHg', 'gaoxueya'),
	(2, 1, '青霉素', '青霉素类抗生素过敏', 'qingmeisu'),
	(3, 2, '糖尿病', '血糖持续偏高', 'tangniaobing'),
	(10, 0, '阿司匹林', '解热镇痛，抗血小板聚集', 'asipilin'),
	(11, 0, '二甲双胍', '口服降糖药', 'erjiashuanggua'),
	(12, 0, '硝苯地平', '钙通道阻滞剂，降压', 'xiaobendiping'),
	(13, 1, '头孢', '头孢菌素类抗生素过敏', 'toubao'),
	(14, 1, '花粉', '季节性花粉过敏', 'huafen'),
	(15, 2, '冠心病', '冠状动脉粥样硬化性心脏病', 'guanxinbing');

CREATE TABLE diagnosis (
	ic_id INT AUTO_INCREMENT PRIMARY KEY,
	ic_code VARCHAR(16) NOT NULL,
	ic_name VARCHAR(64) NOT NULL,
	ic_desc VARCHAR(256),
	pinyin VARCHAR(64) NOT NULL
);

INSERT INTO diagnosis (ic_id, ic_code, ic_name, ic_desc, pinyin) VALUES
	(1, 'I10', '原发性高血压', '病因不明的高血压', 'yuanfaxinggaoxueya'),
	(2, 'E11', '2型糖尿病', '非胰岛素依赖型糖尿病', 'erxingtangniaobing'),
	(3, 'I25', '慢性缺血性心脏病', '冠状动脉供血不足', 'manxingquexuexingxinzangbing'),
	(4, 'J45', '哮喘', '气道慢性炎症', 'xiaochuan'),
	(5, 'K29', '胃炎', '胃黏膜炎症', 'weiyan');
