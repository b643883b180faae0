/*
 * Supplies the SQL Server driver, URL template and T-SQL for the repair steps. The backup uses
 * SELECT ... INTO to create _process_element_call_temp_, which holds eight columns of each call
 * element whose process name matches the prefix pattern. Re-point and restore both use UPDATE ...
 * FROM with a join, the first against process and the second against the backup table on processid
 * and guid.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.db;

public class MsSqlConnection extends AbstractDbConnection {
    private static final String CLASS_NAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    private static final String CONNECTION_TEMPLATE = "jdbc:sqlserver://<DBHOST>:<DBPORT>;database=<DBNAME>";
    private static final String BACKUP_SQL = "SELECT pec.guid, pec.calledproc, pec.sampleproc, pec.assigninshort, pec.assigninlong, pec.assignoutshort, pec.assignoutlong, pec.processid INTO _process_element_call_temp_ FROM process_element_call pec INNER JOIN process p ON p.processid = pec.processid WHERE p.name LIKE 'myit-sb%'";

    /**
     * Only rewrites calledproc when it is non-null, non-empty, contains no '{' and equals no guid
     * in process. For example, "abc" with no such process guid is replaced by the bound guid,
     * while "{abc}" stays as it is.
     */
    private static final String REPOINT_CALLED_ACTIVITY_GUID_SQL = "UPDATE process_element_call SET calledproc = ? FROM process_element_call pec INNER JOIN process p ON p.processid = pec.processid WHERE p.name LIKE 'myit-sb%' AND pec.calledproc NOT LIKE '%{%' AND pec.calledproc IS NOT NULL AND pec.calledproc <> '' AND pec.calledproc NOT IN (SELECT guid FROM process)";
    /**
     * Only calledproc is restored, although the backup also keeps sampleproc and the assign
     * columns.
     */
    private static final String RESTORE_CALLED_ACTIVITY_GUID_SQL = "UPDATE process_element_call SET calledproc = tmp.calledproc FROM process_element_call pec INNER JOIN _process_element_call_temp_ tmp ON pec.processid = tmp.processid AND pec.guid = tmp.guid";

    /**
     * IF EXISTS keeps cleanup from failing when no backup table is present.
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
