-- Stand-in for the workflow platform's database: the two tables the repoint tool's SQL reads (PostgreSQL).
CREATE TABLE process (
    processid      INTEGER      NOT NULL PRIMARY KEY,
    name           VARCHAR(254) NOT NULL,
    guid           VARCHAR(254) NOT NULL
);

CREATE TABLE process_element_call (
    processid      INTEGER      NOT NULL REFERENCES process (processid),
    guid           VARCHAR(254) NOT NULL,
    calledproc     VARCHAR(254),
    sampleproc     VARCHAR(254),
    assigninshort  VARCHAR(254),
    assigninlong   TEXT,
    assignoutshort VARCHAR(254),
    assignoutlong  TEXT,
    PRIMARY KEY (processid, guid)
);
