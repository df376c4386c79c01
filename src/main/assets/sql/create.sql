CREATE TABLE note (id INTEGER PRIMARY KEY, text TEXT);
INSERT INTO note (text) VALUES ('hello');
