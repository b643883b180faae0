package org.torbelor.core.data.events;

/**
 * Told when a datasource changes.
 */
public interface DatasourceOnChangeListener {

    public void DatasourceOnChange();
}
