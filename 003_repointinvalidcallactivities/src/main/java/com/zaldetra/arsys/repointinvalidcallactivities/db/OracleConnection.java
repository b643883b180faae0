/*
 * Supplies the Oracle thin-driver settings, using a //host:port/name URL, and the Oracle SQL for
 * the repair steps. Unlike the other dialects, the backup table is named
 * process_element_call_temp_ with no leading underscore, and it is created by CREATE TABLE ... AS
 * SELECT. Oracle's UPDATE has no FROM join, so re-point and restore both express the join as
 * correlated subqueries.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.db;

public class OracleConnection extends AbstractDbConnection {
    private static final String CLASS_NAME = "oracle.jdbc.OracleDriver";
    private static final String CONNECTION_TEMPLATE = "jdbc:oracle:thin:@//<DBHOST>:<DBPORT>/<DBNAME>";
    private static final String BACKUP_SQL = "CREATE TABLE process_element_call_temp_ AS SELECT pec.guid, pec.calledproc, pec.sampleproc, pec.assigninshort, pec.assigninlong, pec.assignoutshort, pec.assignoutlong, pec.processid FROM process_element_call pec INNER JOIN process p ON p.processid = pec.processid WHERE p.name LIKE 'myit-sb%'";

    /**
     * The process join and all of the calledproc filters sit inside EXISTS. A row changes only
     * when its own process matches the name pattern and its calledproc is non-empty, has no '{'
     * and equals no process guid.
     */
    private static final String REPOINT_CALLED_ACTIVITY_GUID_SQL = "UPDATE process_element_call pec SET pec.calledproc = ? WHERE EXISTS (SELECT 1 FROM process p WHERE p.processid = pec.processid AND p.name LIKE 'myit-sb%' AND pec.calledproc NOT LIKE '%{%' AND pec.calledproc IS NOT NULL AND pec.calledproc <> '' AND pec.calledproc NOT IN (SELECT guid FROM process) )";

    /**
     * The outer EXISTS limits the update to rows present in the backup. Without it, the scalar
     * subquery would set calledproc to NULL on every other row.
     */
    private static final String RESTORE_CALLED_ACTIVITY_GUID_SQL = "UPDATE PROCESS_ELEMENT_CALL pec SET (calledproc) = ( SELECT tmp.calledproc FROM process_element_call_temp_ tmp WHERE pec.guid = tmp.guid AND pec.processid = tmp.processid) WHERE EXISTS (SELECT 1 FROM process_element_call_temp_ WHERE guid = pec.guid AND processid = pec.processid)";

    /**
     * This statement has no IF EXISTS, so cleanup throws when the backup table is absent.
     */
    private static final String CLEAN_UP_BACKUP_SQL = "DROP TABLE process_element_call_temp_";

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
