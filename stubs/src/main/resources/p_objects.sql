-- The objects table that the stand-in server's "sql" ability reads.
CREATE TABLE p_objects (id INT PRIMARY KEY, name VARCHAR(100));
INSERT INTO p_objects VALUES (1, 'home'), (2, 'news'), (3, 'contact');
