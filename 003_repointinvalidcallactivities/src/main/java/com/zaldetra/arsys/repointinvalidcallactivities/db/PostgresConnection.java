/*
 * Supplies the PostgreSQL driver, URL template and SQL for the repair steps. The backup is a
 * CREATE TABLE ... AS SELECT into _process_element_call_temp_, taking eight columns of the call
 * elements whose process name matches the prefix pattern. Re-point and restore both use UPDATE ...
 * FROM, the first joining process and the second joining the backup table on processid and guid.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.db;

public class PostgresConnection extends AbstractDbConnection {
    private static final String CLASS_NAME = "org.postgresql.Driver";
    private static final String CONNECTION_TEMPLATE = "jdbc:postgresql://<DBHOST>:<DBPORT>/<DBNAME>";
    private static final String BACKUP_SQL = "CREATE TABLE _process_element_call_temp_ AS SELECT pec.guid, pec.calledproc, pec.sampleproc, pec.assigninshort, pec.assigninlong, pec.assignoutshort, pec.assignoutlong, pec.processid FROM process_element_call pec INNER JOIN process p ON p.processid = pec.processid WHERE p.name LIKE 'myit-sb%'";

    /**
     * The join to process is written in the WHERE clause together with the calledproc filters:
     * non-null, non-empty, no '{' and no matching process guid. The name pattern here requires a
     * colon directly after the prefix.
     */
    private static final String REPOINT_CALLED_ACTIVITY_GUID_SQL = "UPDATE process_element_call AS pec  SET calledproc = ?  FROM process p  WHERE pec.calledproc NOT LIKE '%{%'    AND pec.calledproc IS NOT NULL AND pec.calledproc <> ''    AND pec.calledproc NOT IN (SELECT guid FROM process)    AND p.processid = pec.processid AND p.name LIKE 'myit-sb:%'";

    /**
     * Only rows that have a backup row with the same processid and guid are touched, and only
     * calledproc is copied back.
     */
    private static final String RESTORE_CALLED_ACTIVITY_GUID_SQL = "UPDATE process_element_call AS pec SET calledproc = tmp.calledproc FROM _process_element_call_temp_ tmp WHERE pec.processid = tmp.processid AND pec.guid = tmp.guid";

    /**
     * IF EXISTS lets cleanup run safely even if backup never created the table.
     */
    private static final String CLEAN_UP_BACKUP_SQL = "DROP TABLE IF EXISTS _process_element_call_temp_";

    @Override
    public String getJdbcClassName() {
        return CLASS_NAME;
    }

    @Override
    public String getConnectionTemplate() {
        return CONNECTION_TEMPLATE;
    }

    @Override
    public String getBackupStatement() {
        return BACKUP_SQL;
    }

    @Override
    public String getRepointCalledActivityGuidStatement() {
        return REPOINT_CALLED_ACTIVITY_GUID_SQL;
    }

    @Override
    public String getRestoreStatement() {
        return RESTORE_CALLED_ACTIVITY_GUID_SQL;
    }

    @Override
    public String getCleanupStatement() {
        return CLEAN_UP_BACKUP_SQL;
    }
}
