package org.torbelor.core.data.events;

/**
 * Told that a list it shows was modified from elsewhere.
 */
public interface ExternalModificationListener {

    public void externalModificationOccurred();
}
