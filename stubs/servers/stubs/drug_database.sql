-- Seed of the drug database served by UpdateServer, a small working replacement of the update
-- server for the tests and the start example. The server builds a real SQLite file from it.

-- settings read by DataBase and DB: data_version (unix time), list_date, extra_text, show_admod
CREATE TABLE cfg (key TEXT PRIMARY KEY, val TEXT);
INSERT INTO cfg (key, val) VALUES ('data_version', '1735689600');
INSERT INTO cfg (key, val) VALUES ('list_date', '2025-01-01');
INSERT INTO cfg (key, val) VALUES ('extra_text', 'Baza testowa leków');
INSERT INTO cfg (key, val) VALUES ('show_admod', '0');

-- drugs (g), their presentations (v) and dosage texts per presentation (vd)
CREATE TABLE g (gid INTEGER PRIMARY KEY, name TEXT NOT NULL);
INSERT INTO g (gid, name) VALUES (1, 'Paracetamol');
INSERT INTO g (gid, name) VALUES (2, 'Ibuprofen');
INSERT INTO g (gid, name) VALUES (3, 'Metformina');
INSERT INTO g (gid, name) VALUES (4, 'Amlodypina');
INSERT INTO g (gid, name) VALUES (5, 'Omeprazol');

CREATE TABLE v (vid INTEGER PRIMARY KEY, gid INTEGER NOT NULL, name TEXT NOT NULL, kind TEXT NOT NULL, dose TEXT NOT NULL, box TEXT NOT NULL);
INSERT INTO v (vid, gid, name, kind, dose, box) VALUES (11, 1, 'Paracetamol', 'tabletki', '500 mg', '12 szt.');
INSERT INTO v (vid, gid, name, kind, dose, box) VALUES (12, 1, 'Paracetamol', 'tabletki musujące', '500 mg', '20 szt.');
INSERT INTO v (vid, gid, name, kind, dose, box) VALUES (21, 2, 'Ibuprofen', 'tabletki powlekane', '200 mg', '20 szt.');
INSERT INTO v (vid, gid, name, kind, dose, box) VALUES (22, 2, 'Ibuprofen', 'tabletki powlekane', '400 mg', '10 szt.');
INSERT INTO v (vid, gid, name, kind, dose, box) VALUES (31, 3, 'Metformina', 'tabletki powlekane', '500 mg', '60 szt.');
INSERT INTO v (vid, gid, name, kind, dose, box) VALUES (32, 3, 'Metformina', 'tabletki powlekane', '850 mg', '60 szt.');
INSERT INTO v (vid, gid, name, kind, dose, box) VALUES (41, 4, 'Amlodypina', 'tabletki', '5 mg', '30 szt.');
INSERT INTO v (vid, gid, name, kind, dose, box) VALUES (42, 4, 'Amlodypina', 'tabletki', '10 mg', '30 szt.');
INSERT INTO v (vid, gid, name, kind, dose, box) VALUES (51, 5, 'Omeprazol', 'kapsułki dojelitowe', '20 mg', '28 szt.');

CREATE TABLE vd (vid INTEGER PRIMARY KEY, dosage_long TEXT, dosage_short TEXT);
INSERT INTO vd (vid, dosage_long, dosage_short) VALUES (11, 'Dorośli i młodzież od 12 lat: 500-1000 mg co 4-6 godzin. Nie więcej niż 4 g na dobę.', '1-2 tabl. do 4 razy na dobę');
INSERT INTO vd (vid, dosage_long, dosage_short) VALUES (12, 'Dorośli i młodzież od 12 lat: 500-1000 mg co 4-6 godzin. Tabletkę rozpuścić w szklance wody.', '1-2 tabl. do 4 razy na dobę');
INSERT INTO vd (vid, dosage_long, dosage_short) VALUES (21, 'Dorośli i młodzież od 12 lat: 200-400 mg co 4-6 godzin, po posiłku. Bez porady lekarza nie więcej niż 1200 mg na dobę.', '1-2 tabl. do 3 razy na dobę');
INSERT INTO vd (vid, dosage_long, dosage_short) VALUES (22, 'Dorośli i młodzież od 12 lat: 400 mg co 6-8 godzin, po posiłku. Bez porady lekarza nie więcej niż 1200 mg na dobę.', '1 tabl. do 3 razy na dobę');
INSERT INTO vd (vid, dosage_long, dosage_short) VALUES (31, 'Dawkę ustala lekarz. Zwykle na początku 500 mg 2-3 razy na dobę, w trakcie posiłku lub po nim.', '1 tabl. 2-3 razy na dobę');
INSERT INTO vd (vid, dosage_long, dosage_short) VALUES (32, 'Dawkę ustala lekarz. Zwykle 850 mg 2 razy na dobę, w trakcie posiłku lub po nim.', '1 tabl. 2 razy na dobę');
INSERT INTO vd (vid, dosage_long, dosage_short) VALUES (41, 'Zwykle 5 mg raz na dobę, o stałej porze. Lekarz może zwiększyć dawkę do 10 mg.', '1 tabl. raz na dobę');
INSERT INTO vd (vid, dosage_long, dosage_short) VALUES (42, 'Zwykle 10 mg raz na dobę, o stałej porze, gdy lekarz zwiększył dawkę.', '1 tabl. raz na dobę');
INSERT INTO vd (vid, dosage_long, dosage_short) VALUES (51, 'Zwykle 20 mg raz na dobę, rano przed posiłkiem. Kapsułkę połykać w całości.', '1 kaps. raz na dobę');

-- adverts: o holds the Base64 PNG, gb links an advert to a drug, o_url to an address
CREATE TABLE o (id INTEGER PRIMARY KEY, xkey TEXT NOT NULL, xvalue TEXT NOT NULL);
INSERT INTO o (id, xkey, xvalue) VALUES (1, 'banner', 'iVBORw0KGgoAAAANSUhEUgAAAUAAAAAyCAIAAACib5WDAAAAh0lEQVR42u3TQQkAAAgEwUvkw352t4bCwCRY2NQ08FQkAAMDBgYMDAYGDAwYGDAwGBgwMGBgMDBgYMDAgIHBwICBAQMDBgYDAwYGDAwGBgwMGBgwMBgYMDBgYMDAYGDAwICBwcCAgQEDAwYGAwMGBgwMBlYBDAwYGDAwGBgwMGBgwMBgYOCCBUTr95wDb4UFAAAAAElFTkSuQmCC');
INSERT INTO o (id, xkey, xvalue) VALUES (2, 'big_banner', 'iVBORw0KGgoAAAANSUhEUgAAAPAAAAFACAIAAAANimYEAAACaUlEQVR42u3SAQkAAAgEsS9hRHsazRiCDJbguFQPvBEJMDQYGgwNhsbQYGgwNBgaDI2hwdBgaDA0GBpDg6HB0GBoMDSGBkODocHQYGgMDYYGQ4OhwdAYGgwNhgZDg6ExNBgaDA2GxtBgaDA0GBoMjaHB0GBoMDQYGkODocHQYGgwNIYGQ4OhwdBgaAwNhgZDg6HB0BgaDA2GBkODoTE0GBoMDYYGQ2NoMDQYGgyNocHQYGgwNBgaQ4OhwdBgaDA0hgZDg6HB0GBoDA2GBkODocHQGBoMDYYGQ4OhMTQYGgwNhgZDY2gwNBgaDI2hVcDQYGgwNBgaQ4OhwdBgaDA0hgZDg6HB0GBoDA2GBkODocHQGBoMDYYGQ4OhMTQYGgwNhgZDY2gwNBgaDA2GxtBgaDA0GBpDg6HB0GBoMDSGBkODocHQYGgMDYYGQ4OhwdAYGgwNhgZDg6ExNBgaDA2GBkNjaDA0GBoMDYbG0GBoMDQYGkOrgKHB0GBoMDSGBkODocHQYGgMDYYGQ4OhwdAYGgwNhgZDg6ExNBgaDA2GBkNjaDA0GBoMDYbG0GBoMDQYGgyNocHQYGgwNIYGQ4OhwdBgaAwNhgZDg6HB0BgaDA2GBkODoTE0GBoMDYYGQ2NoMDQYGgwNhsbQYGgwNBgaDI2hwdBgaDA0hpYAQ4OhwdBgaAwNhgZDg6HB0BgaDA2GBkODoTE0GBoMDYYGQ2NoMDQYGgwNhsbQYGgwNBgaDI2hwdBgaDA0GBpDg6HB0GBoDA2GBkODocHQGBoMDYYGQ4OhMTQYGgwNhgZDY2gwNBgaDA2GxtBgaLiyFeQNkUsbC1sAAAAASUVORK5CYII=');

CREATE TABLE gb (oid INTEGER NOT NULL, gid INTEGER NOT NULL);
INSERT INTO gb (oid, gid) VALUES (1, 1);

CREATE TABLE o_url (oid INTEGER NOT NULL, url TEXT NOT NULL);
INSERT INTO o_url (oid, url) VALUES (2, 'https://www.example.com/reklama');
-- the same pictures for the doctor audience (userType "1"), each with an address
INSERT INTO o (id, xkey, xvalue) SELECT 3, 'doctor_banner', xvalue FROM o WHERE id = 1;
INSERT INTO o (id, xkey, xvalue) SELECT 4, 'doctor_big_banner', xvalue FROM o WHERE id = 2;
INSERT INTO o_url (oid, url) VALUES (3, 'www.example.com/lekarz'), (4, 'https://www.example.com/dla-lekarzy');

-- explanations: payment levels (xs, names as in PaymentsLevel) and indications (xp)
CREATE TABLE xs (id INTEGER PRIMARY KEY, name TEXT NOT NULL, descr TEXT NOT NULL);
INSERT INTO xs (id, name, descr) VALUES (1, 'B', 'Lek wydawany bezpłatnie');
INSERT INTO xs (id, name, descr) VALUES (2, 'R', 'Opłata ryczałtowa');
INSERT INTO xs (id, name, descr) VALUES (3, '30%', 'Odpłatność 30% ceny');
INSERT INTO xs (id, name, descr) VALUES (4, '50%', 'Odpłatność 50% ceny');

CREATE TABLE xp (id INTEGER PRIMARY KEY, name TEXT NOT NULL, descr TEXT NOT NULL);
INSERT INTO xp (id, name, descr) VALUES (10, 'We wszystkich wskazaniach', 'Refundowany we wszystkich zarejestrowanych wskazaniach');
INSERT INTO xp (id, name, descr) VALUES (17, 'We wskazaniach z decyzji', 'Refundowany tylko we wskazaniach podanych w decyzji o refundacji');
INSERT INTO xp (id, name, descr) VALUES (18, 'Poza wskazaniami', 'Refundowany także poza zarejestrowanymi wskazaniami');
