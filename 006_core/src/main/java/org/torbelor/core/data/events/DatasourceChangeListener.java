package org.torbelor.core.data.events;

/**
 * Told that a datasource changed.
 */
public interface DatasourceChangeListener {

    /**
     * @param childtriggered true when the change came from a child and is only passed on to the host
     */
    public void DatasourceChanged(boolean childtriggered);
}
