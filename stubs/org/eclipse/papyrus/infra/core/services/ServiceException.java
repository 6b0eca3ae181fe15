// Stand-in for the Papyrus modeller (host program).
package org.eclipse.papyrus.infra.core.services;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
